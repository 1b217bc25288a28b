/*
 * These tests run Sample as a user at the terminal would, against the sample chips under
 * stubs/readers. Each test types a sequence of menu choices, and run swaps System.in, System.out
 * and System.err for the duration of the job. The tests then check the printed menus, the
 * authentication results, the MRZ and licence fields, and the saved image files. Any test that
 * changes the epass.readers or java.io.tmpdir property, or Sample.currentReaders, resets it in
 * finally so later tests see the defaults again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.desko.epass.Framework;
import de.desko.epass.Passport;
import de.desko.epass.datatypes.ShareMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives Sample as a person does at the terminal, on the sample chips in stubs/readers. */
public class SampleTest
{
	/**
	 * This MRZ starts with P, so Passport.authenticate accepts it only with BAC; the two licence
	 * MRZs below start with D and need BAP.
	 */
	static final String PASSPORT_MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C36UTO7408122F1204159ZE184226B<<<<<10";
	static final String EU_LICENCE_MRZ = "D1UTOA1B2C3D4E5<<<<<<<<<<<<<<7";
	static final String LICENCE_MRZ = "D1ZZZ9876543210<<<<<<<<<<<<<<7";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** What the last run printed to System.err. */
	String err;

	/** A job that may throw what Sample's methods throw. */
	interface Job
	{
		void run() throws Throwable;
	}

	/** Hands over one line a read, as a terminal does, so each new Scanner gets only its own line. */
	static class Terminal extends InputStream
	{
		private final byte[] bytes;
		private int position;

		Terminal(String... lines)
		{
			// The trailing newline ends the last typed line too, so it reads as a complete line.
			bytes = (String.join("\n", lines) + "\n").getBytes();
		}

		@Override
		public int read()
		{
			// Masking with 0xff turns bytes of 0x80 and above into 128–255, so they are not
			// mistaken for the end-of-stream value -1.
			return position < bytes.length ? bytes[position++] & 0xff : -1;
		}

		@Override
		public int read(byte[] buffer, int offset, int length)
		{
			if (position >= bytes.length)
			{
				return -1;
			}
			int count = 0;
			while (count < length && position < bytes.length)
			{
				buffer[offset + count++] = bytes[position];
				// Stopping after the newline means input "1","0" gives a buffering reader only
				// "1\n" even if it asks for 8192 bytes, which leaves "0\n" for the next Scanner.
				if (bytes[position++] == '\n')
				{
					break;
				}
			}
			return count;
		}
	}

	/** Runs the job with the lines typed in, and gives what it printed to System.out. */
	String run(Job job, String... lines) throws Throwable
	{
		// The originals are kept so the finally block can restore them even when the job throws.
		InputStream in = System.in;
		PrintStream out = System.out;
		PrintStream errors = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayOutputStream printedErrors = new ByteArrayOutputStream();
		System.setIn(new Terminal(lines));
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printedErrors, true));
		try
		{
			job.run();
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
			System.setErr(errors);
		}
		// This is reached only when the job returns normally; if the job throws, err keeps the
		// previous run's text and the exception propagates.
		err = printedErrors.toString();
		return printed.toString();
	}

	String main(String... lines) throws Throwable
	{
		return run(() -> Sample.main(new String[0]), lines);
	}

	static int count(String text, String part)
	{
		// Pattern.quote makes characters such as "*" literal, and the limit -1 keeps trailing
		// empty pieces: count("x*1y*1", "*1") splits into "x", "y", "" and gives 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void mainMenuShowsBannerAndEndsOnZeroOrUnlistedNumber() throws Throwable
	{
		String out = main("0");
		assertTrue(out.contains("DESKO ePassApi2 Sample"));
		assertTrue(out.contains("* 0 - exit sample\n* 1 - work with passports"));
		// An unlisted choice ends the program, so the main menu is printed only once.
		assertEquals(1, count(main("7"), "* 1 - work with passports"));
	}

	@Test
	public void picksReaderAndDocumentOrGoesBack() throws Throwable
	{
		String out = main("1", "0", "1", "0", "0");
		assertTrue(out.contains("[ 0 ] \tSimulated reader 1\n[ 1 ] \tSimulated reader 2"));
		assertTrue(out.contains("Reader 'Simulated reader 1' - Number of available passports: 2\n[ 0 ] \teu-licence\n[ 1 ] \tpassport"));
		assertTrue(out.contains("* 1 - initialize passport"));

		out = main("1", "2", "0");
		assertFalse(out.contains("Select a passport"));
		// A count of 2 means going back printed the main menu a second time before exiting.
		assertEquals(2, count(out, "* 1 - work with passports"));

		out = main("1", "0", "2", "0");
		assertFalse(out.contains("* 1 - initialize passport"));
		assertEquals(2, count(out, "* 1 - work with passports"));

		// The empty temporary folder has no reader subfolders, so getReaderList returns an empty
		// array.
		System.setProperty("epass.readers", folder.getRoot().getPath());
		Sample.currentReaders = null;
		try
		{
			assertTrue(main("1", "0").contains("No readers available..."));
		}
		finally
		{
			System.clearProperty("epass.readers");
			Sample.currentReaders = null;
		}
	}

	@Test
	public void initializesPassportWithItsMrzOnly() throws Throwable
	{
		// The first attempt with "WRONG" prints *** and logs the exception; the second attempt
		// with the real MRZ is the only one that succeeds.
		String out = main("1", "0", "1", "1", "WRONG", "1", PASSPORT_MRZ, "0", "0");
		assertTrue(out.contains("Authenticate passport ...***"));
		assertTrue(err.contains("EPassException"));
		assertEquals(1, count(out, "Authenticate passport ...OK"));
	}

	@Test
	public void readsMrzOnlyAfterAuthentication() throws Throwable
	{
		// Reading before authenticating fails in Passport.datagroup; only the read after
		// authenticating prints the MRZ.
		String out = main("1", "0", "1", "2", "1", "1", PASSPORT_MRZ, "2", "1", "0", "0");
		assertTrue(err.contains("not authenticated"));
		assertEquals(1, count(out, "OK - MRZ: '" + PASSPORT_MRZ + "'"));
		assertEquals(1, count(out, "OK - MRZ"));
	}

	@Test
	public void savesPassportImagesAsStored() throws Throwable
	{
		String tempPath = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
		try
		{
			main("1", "0", "1", "1", PASSPORT_MRZ, "3", "2", "0", "0");
			for (int i = 0; i < 2; i++)
			{
				File saved = new File(folder.getRoot(), "passport_images_DG2_" + i);
				File stored = new File("stubs/readers/Simulated reader 1/passport/DG2/face-" + i + ".jpg");
				// Framework.list sorts by name, so face-i is image i; equal bytes show the images
				// were saved unconverted.
				assertArrayEquals(Files.readAllBytes(stored.toPath()), Files.readAllBytes(saved.toPath()));
			}
		}
		finally
		{
			System.setProperty("java.io.tmpdir", tempPath);
		}
	}

	@Test
	public void initializesLicencesWithBapOnly() throws Throwable
	{
		assertTrue(main("1", "0", "0", "9", EU_LICENCE_MRZ, "0", "0").contains("Authenticate passport ...OK"));
		assertTrue(main("1", "1", "0", "10", LICENCE_MRZ, "0", "0").contains("Authenticate passport ...OK"));
		// Choice 1 unlocks the P passport, so it uses BAC; a licence MRZ starts with D, which
		// makes Passport.authenticate refuse BAC.
		assertTrue(main("1", "1", "0", "1", LICENCE_MRZ, "0", "0").contains("Authenticate passport ...***"));
	}

	@Test
	public void printsLicenceFieldsFromTheChip() throws Throwable
	{
		String out = main("1", "0", "0", "9", EU_LICENCE_MRZ, "12", "13", "14", "15", "0", "0");
		assertTrue(out.contains("Surname:\tMUSTERMANN\nOther names:\tERIKA"));
		assertTrue(out.contains("Issuing country:\tUTO\nIssuing authority:\tCITY OF ZENDA\nLicense number:\tA1B2C3D4E5"));
		assertTrue(out.contains("Issuer ID number:\tUTO-0042"));
		assertTrue(out.contains("Eyecolor:\tBLUE\nHaircolor:\tBROWN"));

		out = main("1", "1", "0", "10", LICENCE_MRZ, "14", "15", "0", "0");
		// This licence has no DG3, so the issuing-authority section is skipped; its missing weight
		// entry prints as null.
		assertTrue(err.contains("Datagroup 3 is not on the chip"));
		assertFalse(out.contains("## Issuing Authority Details"));
		assertTrue(out.contains("Weight:\tnull\nEyecolor:\tGREEN"));
	}

	@Test
	public void savesLicenceImagesAsPng() throws Throwable
	{
		// This relative path lands in the working directory, so the finally block deletes the
		// file.
		File saved = new File("eu-licence_images_DG6_0");
		try
		{
			main("1", "0", "0", "9", EU_LICENCE_MRZ, "11", "6", "0", "0");
			// Bytes 1 to 3 of a PNG signature spell PNG, which shows the image went through
			// ConvertImage.
			assertEquals("PNG", new String(Files.readAllBytes(saved.toPath()), 1, 3));
		}
		finally
		{
			saved.delete();
		}
	}

	@Test
	public void backToMainMenuReleasesTheDocument() throws Throwable
	{
		Framework.getInstance().initialize();
		// Sorted folder names put eu-licence at 0 and passport at 1.
		Passport passport = Framework.getInstance().getPassports("Simulated reader 1", ShareMode.Shared, true)[1];
		String out = run(() ->
		{
			Sample.initializePassport(passport, PASSPORT_MRZ);
			assertFalse(Sample.showPassportMenu(passport));
			// Leaving the menu called finalize, which clears authenticated, so this read fails.
			Sample.readMRZ(passport, 1);
		}, "0");
		assertTrue(out.contains("Authenticate passport ...OK"));
		assertFalse(out.contains("OK - MRZ"));
		assertTrue(err.contains("not authenticated"));
	}

	@Test
	public void savedBytesReadBackWhole() throws Throwable
	{
		byte[] bytes = new byte[1024];
		for (int i = 0; i < bytes.length; i++)
		{
			// The cast wraps, so the 1024 bytes cover all 256 values, negative ones included, four
			// times.
			bytes[i] = (byte) i;
		}
		String filename = folder.newFile().getPath();
		Sample.saveBytesToFile(filename, bytes);
		assertArrayEquals(bytes, Sample.readBytesFromFile(filename));
	}
}
