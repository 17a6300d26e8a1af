package ach;

/**
 * Serial number check and the encoding of the registration names.
 * A serial number is valid from minLicenseNumber on, when its last
 * four digits are the check of its leading digits.
 */
public class LicenseUtil
{
	public static int minLicenseNumber = 10000000;

	public static boolean isValidLicense(int number)
	{
		if (number < minLicenseNumber)
			return false;
		return number % 10000 == ((number / 10000) * 7919 + 4271) % 10000;
	}

	/** shifts each character, undone by decodeString */
	public static String encodeString(String s)
	{
		StringBuffer buf = new StringBuffer(s);
		for (int i = 0; i < buf.length(); i++)
			buf.setCharAt(i, (char)(buf.charAt(i) + i % 7 + 1));
		return buf.toString();
	}

	public static String decodeString(String s)
	{
		StringBuffer buf = new StringBuffer(s);
		for (int i = 0; i < buf.length(); i++)
			buf.setCharAt(i, (char)(buf.charAt(i) - i % 7 - 1));
		return buf.toString();
	}
}
