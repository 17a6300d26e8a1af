package com.ms.security;

/**
 * Stand-in for the Microsoft VM's security policy engine: outside its
 * browser there is no permission to assert, so it does nothing.
 */
public class PolicyEngine
{
	public static void assertPermission(PermissionID id)
	{
	}
}
