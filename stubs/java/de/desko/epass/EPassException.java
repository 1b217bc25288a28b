/*
 * Stand-in for the chip-reader library and the reader device: simulated chips are read from folders
 * (see README.md). Only the members that Sample calls are here.
 */
package de.desko.epass;

/** A failure of the reader or the chip, with a message saying which. */
public class EPassException extends Exception
{
	public EPassException(String message)
	{
		super(message);
	}
}
