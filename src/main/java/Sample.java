/*
 * A console program that drives a passport and driving-licence chip reader through a text menu. It
 * first initializes the Framework singleton. The user then picks a reader and a document on it,
 * and works on that document through a second menu: opening and authenticating it, reading MRZ
 * text, reading images and printing licence fields. The chosen reader list and document are kept
 * in static fields, so later trips through the main menu reuse them. Errors from the chip library
 * are printed as stack traces and the menus keep running.
 */
import de.desko.epass.EPassException;
import de.desko.epass.EUIDLTextElements;
import de.desko.epass.Framework;
import de.desko.epass.IDLTextElements;
import de.desko.epass.IssuingAuthorityDetails;
import de.desko.epass.LicenseHolderDetails;
import de.desko.epass.Passport;
import de.desko.epass.datatypes.AuthenticationType;
import de.desko.epass.datatypes.BiometricImage;
import de.desko.epass.datatypes.ImageFormat;
import de.desko.epass.datatypes.SecretType;
import de.desko.epass.datatypes.ShareMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Scanner;

public class Sample {
	
	/**
	 * Never assigned or read here; workWithPassports builds its own local map instead.
	 */
	static HashMap<Integer, Passport> availablePassports = null;
	/**
	 * The document the passport menu works on; it is finalized before a new one is fetched, so
	 * only one stays open at a time.
	 */
	static Passport currentPassport = null;
	/**
	 * Fetched only on the first call to workWithPassports and reused afterwards, so readers
	 * attached later are not listed.
	 */
	static String[] currentReaders = null;

	public static void main(String[] args) throws Throwable {
		System.out.println("*****************************");
		System.out.println("   DESKO ePassApi2 Sample    ");
		System.out.println("*****************************");
		System.out.println("");
		// The framework is initialized once, before any menu can ask it for readers or documents.
		Framework.getInstance().initialize();
		// Runs until showMenu returns false, which happens for 0 and for any unlisted number.
		while (showMenu()){}
	}
	
	public static boolean showMenu() throws Throwable{
		System.out.println("*****************************");
		System.out.println("* 0 - exit sample");
		System.out.println("* 1 - work with passports");
		System.out.println("");
		// A non-numeric entry makes nextInt throw, and main lets that end the program.
		switch (new Scanner(System.in).nextInt())
		{
			case 0:
				return false;
			case 1:
				workWithPassports();
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Asks for a reader and then a document on it, and runs the passport menu on that document
	 * until the user leaves it.
	 */
	public static void workWithPassports() throws Throwable{
		
		// Keys run from 0 to n-1 in the order getPassports returned them, matching the numbers
		// printed beside each entry.
		HashMap<Integer, Passport> tempPassports = new HashMap<Integer, Passport>();
		int tempInt = 0;
		
		// Get the available readers
		if (currentReaders == null){
			currentReaders = Framework.getInstance().getReaderList();
		}
		if (currentReaders.length == 0)
		{
			System.out.println("No readers available...");
			return;
		}
		else
		{
			System.out.println("Select a reader to use...\r\n");
			for (int i = 0; i < currentReaders.length; i++)
			{
				System.out.println("[ " + i + " ] \t" + currentReaders[i]);
			}
			tempInt = new Scanner(System.in).nextInt();
			// Rejects out-of-range picks; with two readers only 0 and 1 get past this check.
			if (tempInt >= currentReaders.length || tempInt < 0)
			{
				return;
			}
			
			int counter = 0;
			// Get the available passports from current reader
			
			try 
			{
				// Releases the previously selected document before another one is fetched, since
				// the static field is about to be replaced.
				if (currentPassport != null)
				{
					currentPassport.finalize();
				}
				
				Passport[] passports = Framework.getInstance().getPassports(currentReaders[tempInt], ShareMode.Shared, true);
				System.out.println("Reader '" + currentReaders[tempInt] + "' - Number of available passports: " + passports.length);
				
				for (Passport item : passports)
				{
					System.out.println("[ " + counter + " ] \t" + item.toString());
					tempPassports.put(counter++, item);
				}
			} 
			catch (EPassException e) 
			{
				// On failure the map stays empty, so any number entered next looks up null and the
				// method returns.
				e.printStackTrace();
			}
			System.out.println("Select a passport: ");
			// A number with no entry in the map gives null, which the next check treats as cancel.
			currentPassport = tempPassports.get(new Scanner(System.in).nextInt());
			// Releases the documents that were not chosen; all of them when none was.
			for (Passport item : tempPassports.values())
			{
				if (item != currentPassport)
				{
					item.finalize();
				}
			}
			
			if (currentPassport == null)
			{
				return;
			}
			
			while (showPassportMenu(currentPassport)){}
		}
	}
	
	/**
	 * The parameter hides the static field of the same name, so every call below acts on the
	 * document passed in. Each case returns true to show the menu again, and false to go back to
	 * the main menu.
	 */
	public static boolean showPassportMenu(Passport currentPassport) throws Throwable{
		System.out.println("***********************");
		System.out.println("* 0 - back to main menu");
		System.out.println("* 1 - initialize passport");
		System.out.println("* 2 - read MRZ");
		System.out.println("* 3 - read images");
		System.out.println("* 9 - initialize EU IDL");
		System.out.println("* 10 - initialize non EU IDL");
		System.out.println("* 11 - read IDL images");
		System.out.println("* 12 - print EU IDL text elements");
		System.out.println("* 13 - print IDL text elements");
		System.out.println("* 14 - print IDL issuing authority details");
		System.out.println("* 15 - print IDL license holder details");
		System.out.println("");
		
		Scanner scanner = new Scanner(System.in);
		
		switch (scanner.nextInt())
		{
			case 0: // Back to main
				// After this the document object has released its resources; workWithPassports
				// fetches a fresh one the next time it runs.
				currentPassport.finalize(); // Important call to free internal resources
				return false;
				
			case 1: // Initialize passport
				System.out.print("Enter secret/mrz for passport: ");
				// scanner.next reads one whitespace-delimited token, so an MRZ typed with spaces
				// is cut at the first space.
				initializePassport(currentPassport, scanner.next());
				return true;
				
			case 2: // Read MRZ
				System.out.print("Enter number of datagroup: ");
				readMRZ(currentPassport, scanner.nextInt());
				return true;
				
			case 3: // Read Passport Images
				System.out.print("Enter number of datagroup: ");
				readImage(currentPassport, scanner.nextInt());
				return true;
				
			case 9:
				System.out.print("Enter mrz for EU IDL: ");
				initializeIDL(currentPassport, scanner.next(), true);
				return true;
				
			case 10:
				System.out.print("Enter mrz for IDL: ");
				initializeIDL(currentPassport, scanner.next(), false);
				return true;
				
			case 11:
				System.out.print("Enter number of datagroup: ");
				readIDLImage(currentPassport, scanner.nextInt());
				return true;
			case 12:
				printEUIDLTextElements(currentPassport);
				return true;
			case 13:
				printIDLTextElements(currentPassport);
				return true;
			case 14:
				printIDLIssuingAuthorityDetails(currentPassport);
				return true;
			case 15:
				printIDLLicenseHolderDetails(currentPassport);
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Opens the chip in shared mode and then runs BAC with the typed MRZ as the secret. Every
	 * exception is caught and printed, so a failed step just stops the sequence and the menu keeps
	 * running.
	 */
	public static void initializePassport(Passport currentPassport, String mrz) throws EPassException{
		try 
		{
			System.out.println();
			System.out.println("Initialize passport '" + currentPassport + "' ... ");
			// Opening comes first; if it throws, authentication is skipped and "OK" is not
			// printed.
			currentPassport.initialize(ShareMode.Shared);
			System.out.println("OK");
			System.out.print("Authenticate passport ...");
			currentPassport.authenticate(AuthenticationType.Bac, mrz, SecretType.Mrz);
			System.out.println("OK");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Does the same open-then-authenticate sequence as initializePassport, but uses BAP and passes
	 * euIDL through: menu 9 sends true and menu 10 sends false.
	 */
	public static void initializeIDL(Passport currentPassport, String mrz, boolean euIDL) throws EPassException{
		try 
		{
			System.out.println();
			System.out.println("Initialize passport '" + currentPassport + "' ... ");
			currentPassport.initialize(ShareMode.Shared);
			System.out.println("OK");
			System.out.print("Authenticate passport ...");
			currentPassport.authenticate(AuthenticationType.Bap, mrz, SecretType.Mrz, euIDL);
			System.out.println("OK");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void printEUIDLTextElements(Passport currentPassport)
	{
		try 
		{
			// All fields come from one EUIDLTextElements object fetched here; if the fetch throws,
			// nothing below is printed.
			EUIDLTextElements elements = currentPassport.getEUIDLTextElements();
			System.out.println("## EU IDL text elements:");
			System.out.println("Type approval number:\t" + elements.getTypeApprovalNumber());
			System.out.println("Issuing member state:\t" + elements.getIssuingMemberState());
			System.out.println("Surname:\t" + elements.getSurname());
			System.out.println("Other names:\t" + elements.getOtherNames());
			System.out.println("Date of birth:\t" + elements.getDateOfBirth());
			System.out.println("Place of birth:\t" + elements.getPlaceOfBirth());
			System.out.println("Nationality:\t" + elements.getNationality());
			System.out.println("Gender:\t" + elements.getGender());
			System.out.println("Date of issue:\t" + elements.getDateOfIssue());
			System.out.println("Date of expiry:\t" + elements.getDateOfExpiry());
			System.out.println("Issuing authority:\t" + elements.getIssuingAuthority());
			System.out.println("Administrative number:\t" + elements.getAdministrativeNumber());
			System.out.println("Document number:\t" + elements.getDocumentNumber());
			System.out.println("Place of residence:\t" + elements.getPlaceOfResidence());
		} 
		catch (EPassException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void printIDLTextElements(Passport currentPassport)
	{
		try 
		{
			// Fetches the mandatory licence fields in one call; a failure skips all the printing
			// below.
			IDLTextElements elements = currentPassport.getIDLMandatoryTextElements();
			System.out.println("## IDL mandatory text elements:");
			System.out.println("Family name:\t" + elements.getFamilyName());
			System.out.println("Given names:\t" + elements.getGivenNames());
			System.out.println("Date of Birth:\t" + elements.getDateOfBirth());
			System.out.println("Date of Issue:\t" + elements.getDateOfIssue());
			System.out.println("Date of Expiry:\t" + elements.getDateOfExpiry());
			System.out.println("Issuing country:\t" + elements.getIssuingCountry());
			System.out.println("Issuing authority:\t" + elements.getIssuingAuthority());
			System.out.println("License number:\t" + elements.getLicenseNumber());
		} 
		catch (EPassException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void printIDLLicenseHolderDetails(Passport currentPassport)
	{
		try 
		{
			// Optional holder details; the getter results are printed as they come back, with no
			// null handling.
			LicenseHolderDetails details = currentPassport.getIDLOptionalLicenseHolderDetails();
			System.out.println("## Optional license holder details:");
			System.out.println("Gender:\t" + details.getGender());
			System.out.println("Height:\t" + details.getHeight());
			System.out.println("Weight:\t" + details.getWeight());
			System.out.println("Eyecolor:\t" + details.getEyeColor());
			System.out.println("Haircolor:\t" + details.getHairColor());
			System.out.println("Normal place of residence:\t" + details.getNormalPlaceOfResidence());
		} 
		catch (EPassException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void printIDLIssuingAuthorityDetails(Passport currentPassport)
	{
		try 
		{
			// Fetches the optional issuing-authority block in one call; a failure prints a stack
			// trace and no fields.
			IssuingAuthorityDetails details = currentPassport.getIDLOptionalIssuingAuthorityDetails();
			System.out.println("## Issuing Authority Details:");
			System.out.println("Administrative number:\t" + details.getAdministrativeNumber());
			System.out.println("Document discriminator:\t" + details.getDocumentDiscriminator());
			System.out.println("Data discriminator:\t" + details.getDataDiscriminator());
			System.out.println("Issuer ID number:\t" + details.getIssuerIDNumber());
		} 
		catch (EPassException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads every image in the given licence datagroup, converts each to PNG and saves it under a
	 * name built from the document identifier, the datagroup and the image index.
	 */
	public static void readIDLImage(Passport currentPassport, int datagroup){
		
		try 
		{
			System.out.print("Read Image on chip (datagroup " + datagroup + ") ...");
			BiometricImage[] images = currentPassport.getIDLImages(datagroup);
			System.out.println("OK - Available images in datagroup: " + images.length);
			
			for (int i = 0; i < images.length; i++) 
			{
				// The name has no directory part, unlike readImage; for datagroup 6, image 1 it
				// ends in "_images_DG6_1".
				Framework.getInstance().ConvertImage(images[i], ImageFormat.Png).saveToFile(currentPassport.getIdentifier() + "_images_DG" + datagroup + "_" + i, "");
			}	
		} 
		catch (EPassException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads the MRZ text from the given datagroup and prints it between quotes; a library error
	 * prints a stack trace instead.
	 */
	public static void readMRZ(Passport currentPassport, int datagroup)
	{
		try 
		{
			System.out.print("Read MRZ on chip (datagroup: " + datagroup + ") ...");
			String mrz = currentPassport.getMrz(datagroup);
			System.out.println("OK - MRZ: '" + mrz + "'");
		} 
		catch (EPassException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves every image of a passport datagroup as it is stored on the chip, with no conversion,
	 * into the JVM temp directory.
	 */
	public static void readImage(Passport currentPassport, int datagroup){
		
		try 
		{
			System.out.print("Read Image on chip (datagroup " + datagroup + ") ...");
			BiometricImage[] images = currentPassport.getImages(datagroup);
			System.out.println("OK - Available images in datagroup: " + images.length);
			
			String tempPath = System.getProperty("java.io.tmpdir");
			for (int i = 0; i < images.length; i++) {
				// The path joins the temp directory with the platform's separator; for datagroup 2,
				// image 0 the name is tmpdir/<identifier>_images_DG2_0 on Linux.
				images[i].saveToFile(tempPath + File.separator + currentPassport.getIdentifier() + "_images_DG" + datagroup + "_" + i, "");
			}	
		} 
		catch (EPassException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates or overwrites the file and writes the whole array to it.
	 */
	public static void saveBytesToFile(String filename, byte[] bytes) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(filename);
		fos.write(bytes);
		fos.close();
	}
	
	public static byte[] readBytesFromFile(String filename) throws IOException
	{
		File f = new File(filename);
		FileInputStream fis = new FileInputStream(f);
		// The buffer is sized to the file length, so a 1024-byte file gives a 1024-byte array.
		byte[] bytes = new byte[(int)f.length()];
		fis.read(bytes);
		fis.close();
		return bytes;
	}
}
