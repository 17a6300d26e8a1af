package com.ms.security;

/**
 * Stand-in for the Microsoft VM's permission identifiers, passed to
 * the PolicyEngine stand-in.
 */
public class PermissionID
{
	public static final PermissionID FILEIO = new PermissionID();
	public static final PermissionID PROPERTY = new PermissionID();
}
