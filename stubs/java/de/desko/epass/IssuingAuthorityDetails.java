/*
 * Stand-in for the chip-reader library and the reader device: simulated chips are read from folders
 * (see README.md). Only the members that Sample calls are here.
 */
package de.desko.epass;

import java.util.Properties;

/**
 * The optional issuing-authority details of a licence, read from its DG3. Each getter gives
 * its entry, or null where the chip lacks it.
 */
public class IssuingAuthorityDetails
{
	private final Properties entries;

	IssuingAuthorityDetails(Properties entries)
	{
		this.entries = entries;
	}

	public String getAdministrativeNumber()
	{
		return entries.getProperty("administrativeNumber");
	}

	public String getDocumentDiscriminator()
	{
		return entries.getProperty("documentDiscriminator");
	}

	public String getDataDiscriminator()
	{
		return entries.getProperty("dataDiscriminator");
	}

	public String getIssuerIDNumber()
	{
		return entries.getProperty("issuerIDNumber");
	}
}
