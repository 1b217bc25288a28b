/*
 * Stand-in for the chip-reader library and the reader device: simulated chips are read from folders
 * (see README.md). Only the members that Sample calls are here.
 */
package de.desko.epass;

import de.desko.epass.datatypes.BiometricImage;
import de.desko.epass.datatypes.ImageFormat;
import de.desko.epass.datatypes.ShareMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.ImageIO;

/** The one entry point: lists the reader folders and the document folders on each. */
public class Framework
{
	private static final Framework instance = new Framework();

	private File readers;

	public static Framework getInstance()
	{
		return instance;
	}

	/** Takes the readers folder from the system property epass.readers, default stubs/readers. */
	public void initialize()
	{
		readers = new File(System.getProperty("epass.readers", "stubs/readers"));
	}

	/** The names of the reader folders, sorted; empty when there are none. */
	public String[] getReaderList()
	{
		File[] folders = list(readers, File::isDirectory);
		if (folders == null)
		{
			return new String[0];
		}
		return Arrays.stream(folders).map(File::getName).toArray(String[]::new);
	}

	/** One document a document folder of the reader, sorted by name; the flag changes nothing here. */
	public Passport[] getPassports(String reader, ShareMode mode, boolean flag) throws EPassException
	{
		File[] folders = list(new File(readers, reader), File::isDirectory);
		if (folders == null)
		{
			throw new EPassException("Unknown reader: " + reader);
		}
		return Arrays.stream(folders).map(Passport::new).toArray(Passport[]::new);
	}

	/** Decodes the image and encodes it again in the given format. */
	public BiometricImage ConvertImage(BiometricImage image, ImageFormat format) throws EPassException
	{
		try
		{
			BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image.getBytes()));
			if (decoded == null)
			{
				throw new EPassException("Image cannot be decoded");
			}
			ByteArrayOutputStream encoded = new ByteArrayOutputStream();
			ImageIO.write(decoded, format.name().toLowerCase(), encoded);
			return new BiometricImage(encoded.toByteArray());
		}
		catch (IOException e)
		{
			throw new EPassException("Image cannot be converted: " + e.getMessage());
		}
	}

	/** The entries of the folder that pass the filter, sorted by name; null when it is no folder. */
	static File[] list(File folder, FileFilter filter)
	{
		File[] files = folder.listFiles(filter);
		if (files != null)
		{
			Arrays.sort(files);
		}
		return files;
	}
}
