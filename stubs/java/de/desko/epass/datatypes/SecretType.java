/*
 * Stand-in for the chip-reader library and the reader device: simulated chips are read from folders
 * (see README.md). Only the members that Sample calls are here.
 */
package de.desko.epass.datatypes;

/** What the secret given to authenticate is. */
public enum SecretType
{
	Mrz
}
