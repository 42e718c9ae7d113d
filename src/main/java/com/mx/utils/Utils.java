/*
 * Small string helpers.
 */
package com.mx.utils;

public class Utils {
	/**
	 * Makes a value safe inside a single-quoted SQL literal by doubling its quotes; null stays
	 * null.
	 */
	public static String sqliteEscape(String value) {
		// E.g. it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}
}
