package netscape.security;

/**
 * Stand-in for the Netscape browser's security manager: outside a
 * browser there is no privilege to ask for, so it grants nothing and
 * does nothing.
 */
public class PrivilegeManager
{
	public static void enablePrivilege(String target)
	{
	}
}
