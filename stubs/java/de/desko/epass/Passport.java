/*
 * Stand-in for the chip-reader library and the reader device: simulated chips are read from folders
 * (see README.md). Only the members that Sample calls are here.
 */
package de.desko.epass;

import de.desko.epass.datatypes.AuthenticationType;
import de.desko.epass.datatypes.BiometricImage;
import de.desko.epass.datatypes.SecretType;
import de.desko.epass.datatypes.ShareMode;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * A document on a simulated reader. Its folder holds DG<n>: a file of key=value lines for a text
 * datagroup, or a folder of image files. Reads need authenticate to succeed after initialize.
 */
public class Passport
{
	private final File folder;
	private boolean opened;
	private boolean authenticated;

	Passport(File folder)
	{
		this.folder = folder;
	}

	public String getIdentifier()
	{
		return folder.getName();
	}

	@Override
	public String toString()
	{
		return getIdentifier();
	}

	/** Opens the chip, locked until authenticate succeeds. */
	public void initialize(ShareMode mode) throws EPassException
	{
		if (!folder.isDirectory())
		{
			throw new EPassException("Document is no longer on the reader: " + getIdentifier());
		}
		opened = true;
		authenticated = false;
	}

	/**
	 * Unlocks the opened chip when the MRZ equals the mrz entry of its DG1 and the type fits it: BAP
	 * for a licence, whose MRZ starts with D, BAC for any other document. Else the chip stays locked.
	 */
	public void authenticate(AuthenticationType type, String mrz, SecretType secretType) throws EPassException
	{
		authenticated = false;
		if (!opened)
		{
			throw new EPassException("Chip is not initialized");
		}
		String own = entries(new File(folder, "DG1")).getProperty("mrz");
		if (!mrz.equals(own) || (type == AuthenticationType.Bap) != own.startsWith("D"))
		{
			throw new EPassException("Authentication failed: " + type + " with this MRZ is refused");
		}
		authenticated = true;
	}

	/** Checks both licence profiles alike. */
	public void authenticate(AuthenticationType type, String mrz, SecretType secretType, boolean euIDL) throws EPassException
	{
		authenticate(type, mrz, secretType);
	}

	public String getMrz(int datagroup) throws EPassException
	{
		return entries(datagroup(datagroup)).getProperty("mrz");
	}

	/** One image a file of the datagroup, in name order, bytes as stored. */
	public BiometricImage[] getImages(int datagroup) throws EPassException
	{
		File[] files = Framework.list(datagroup(datagroup), File::isFile);
		if (files == null)
		{
			throw new EPassException("Datagroup " + datagroup + " holds no images");
		}
		BiometricImage[] images = new BiometricImage[files.length];
		try
		{
			for (int i = 0; i < files.length; i++)
			{
				images[i] = new BiometricImage(Files.readAllBytes(files[i].toPath()));
			}
		}
		catch (IOException e)
		{
			throw new EPassException("Datagroup " + datagroup + " cannot be read: " + e.getMessage());
		}
		return images;
	}

	public BiometricImage[] getIDLImages(int datagroup) throws EPassException
	{
		return getImages(datagroup);
	}

	public EUIDLTextElements getEUIDLTextElements() throws EPassException
	{
		return new EUIDLTextElements(entries(datagroup(1)));
	}

	public IDLTextElements getIDLMandatoryTextElements() throws EPassException
	{
		return new IDLTextElements(entries(datagroup(1)));
	}

	public LicenseHolderDetails getIDLOptionalLicenseHolderDetails() throws EPassException
	{
		return new LicenseHolderDetails(entries(datagroup(2)));
	}

	public IssuingAuthorityDetails getIDLOptionalIssuingAuthorityDetails() throws EPassException
	{
		return new IssuingAuthorityDetails(entries(datagroup(3)));
	}

	/** Closes the chip: reads need initialize and authenticate again. */
	@Override
	public void finalize()
	{
		opened = false;
		authenticated = false;
	}

	/** The file or folder of a datagroup, once the chip is authenticated. */
	private File datagroup(int datagroup) throws EPassException
	{
		if (!authenticated)
		{
			throw new EPassException("Chip is not authenticated");
		}
		File file = new File(folder, "DG" + datagroup);
		if (!file.exists())
		{
			throw new EPassException("Datagroup " + datagroup + " is not on the chip");
		}
		return file;
	}

	/** The key=value entries of a text datagroup. */
	private Properties entries(File file) throws EPassException
	{
		Properties entries = new Properties();
		try (Reader reader = new FileReader(file, StandardCharsets.UTF_8))
		{
			entries.load(reader);
		}
		catch (IOException e)
		{
			throw new EPassException("Datagroup " + file.getName() + " holds no text: " + e.getMessage());
		}
		return entries;
	}
}
