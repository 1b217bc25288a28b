/*
 * Stand-in for the chip-reader library and the reader device: simulated chips are read from folders
 * (see README.md). Only the members that Sample calls are here.
 */
package de.desko.epass.datatypes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** An image read from a chip, with its bytes as stored. */
public class BiometricImage
{
	private final byte[] bytes;

	public BiometricImage(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	/** Writes the bytes to the file path + extension. */
	public void saveToFile(String path, String extension) throws IOException
	{
		Files.write(Paths.get(path + extension), bytes);
	}
}
