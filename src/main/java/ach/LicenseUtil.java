package ach;

/**
 * Serial number check and the encoding of the registration names.
 */
public class LicenseUtil
{
	public static int minLicenseNumber = 10000000;

	/**
	 * The rule that makes the product's serial numbers is not part of
	 * this source, so no number is valid.
	 */
	public static boolean isValidLicense(int number)
	{
		return false;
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
