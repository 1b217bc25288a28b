/*
 * Stand-in for the chip-reader library and the reader device: simulated chips are read from folders
 * (see README.md). Only the members that Sample calls are here.
 */
package de.desko.epass;

import java.util.Properties;

/**
 * The mandatory text elements of a licence, read from its DG1. Each getter gives
 * its entry, or null where the chip lacks it.
 */
public class IDLTextElements
{
	private final Properties entries;

	IDLTextElements(Properties entries)
	{
		this.entries = entries;
	}

	public String getFamilyName()
	{
		return entries.getProperty("familyName");
	}

	public String getGivenNames()
	{
		return entries.getProperty("givenNames");
	}

	public String getDateOfBirth()
	{
		return entries.getProperty("dateOfBirth");
	}

	public String getDateOfIssue()
	{
		return entries.getProperty("dateOfIssue");
	}

	public String getDateOfExpiry()
	{
		return entries.getProperty("dateOfExpiry");
	}

	public String getIssuingCountry()
	{
		return entries.getProperty("issuingCountry");
	}

	public String getIssuingAuthority()
	{
		return entries.getProperty("issuingAuthority");
	}

	public String getLicenseNumber()
	{
		return entries.getProperty("licenseNumber");
	}
}
