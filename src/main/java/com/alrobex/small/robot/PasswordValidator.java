/*
 * A single stateless check that scans every character and returns true at the first one outside
 * the allowed range.
 */
package com.alrobex.small.robot;

/**
 * Passwords are sent as bytes whose count must equal the text's length, so only printable ASCII
 * without the space ('!' to '~') is allowed.
 */
public class PasswordValidator {

	public static boolean containsIllegalChars(String pwd) {
		// An empty string has no characters to scan and returns false.
		for (char ch : pwd.toCharArray()) {
			if (ch < '!' || ch > '~') {
				return true;
			}
		}
		return false;
	}
}
