/*
 * Stand-in for the chip-reader library and the reader device: simulated chips are read from folders
 * (see README.md). Only the members that Sample calls are here.
 */
package de.desko.epass;

import java.util.Properties;

/**
 * The optional holder details of a licence, read from its DG2. Each getter gives
 * its entry, or null where the chip lacks it.
 */
public class LicenseHolderDetails
{
	private final Properties entries;

	LicenseHolderDetails(Properties entries)
	{
		this.entries = entries;
	}

	public String getGender()
	{
		return entries.getProperty("gender");
	}

	public String getHeight()
	{
		return entries.getProperty("height");
	}

	public String getWeight()
	{
		return entries.getProperty("weight");
	}

	public String getEyeColor()
	{
		return entries.getProperty("eyeColor");
	}

	public String getHairColor()
	{
		return entries.getProperty("hairColor");
	}

	public String getNormalPlaceOfResidence()
	{
		return entries.getProperty("normalPlaceOfResidence");
	}
}
