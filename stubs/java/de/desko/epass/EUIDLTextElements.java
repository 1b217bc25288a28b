/*
 * Stand-in for the chip-reader library and the reader device: simulated chips are read from folders
 * (see README.md). Only the members that Sample calls are here.
 */
package de.desko.epass;

import java.util.Properties;

/**
 * The text elements of an EU licence, read from its DG1. Each getter gives
 * its entry, or null where the chip lacks it.
 */
public class EUIDLTextElements
{
	private final Properties entries;

	EUIDLTextElements(Properties entries)
	{
		this.entries = entries;
	}

	public String getTypeApprovalNumber()
	{
		return entries.getProperty("typeApprovalNumber");
	}

	public String getIssuingMemberState()
	{
		return entries.getProperty("issuingMemberState");
	}

	public String getSurname()
	{
		return entries.getProperty("surname");
	}

	public String getOtherNames()
	{
		return entries.getProperty("otherNames");
	}

	public String getDateOfBirth()
	{
		return entries.getProperty("dateOfBirth");
	}

	public String getPlaceOfBirth()
	{
		return entries.getProperty("placeOfBirth");
	}

	public String getNationality()
	{
		return entries.getProperty("nationality");
	}

	public String getGender()
	{
		return entries.getProperty("gender");
	}

	public String getDateOfIssue()
	{
		return entries.getProperty("dateOfIssue");
	}

	public String getDateOfExpiry()
	{
		return entries.getProperty("dateOfExpiry");
	}

	public String getIssuingAuthority()
	{
		return entries.getProperty("issuingAuthority");
	}

	public String getAdministrativeNumber()
	{
		return entries.getProperty("administrativeNumber");
	}

	public String getDocumentNumber()
	{
		return entries.getProperty("documentNumber");
	}

	public String getPlaceOfResidence()
	{
		return entries.getProperty("placeOfResidence");
	}
}
