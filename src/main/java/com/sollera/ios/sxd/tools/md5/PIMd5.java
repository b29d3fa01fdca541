/*
 * Computes a file's MD5 as a 32-character hex string by streaming the file in 8 KB chunks. Any
 * failure, including a missing file, gives an empty string.
 */
package com.sollera.ios.sxd.tools.md5;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class PIMd5 {

	/**
	 * Hex MD5 of the file's bytes, or "" when the file can't be read.
	 */
	public static String generateMd5(String path, boolean upperCase) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				digest.update(buffer, 0, count);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x applied to a Byte prints negative values as unsigned, so -1 becomes ff and
				// every byte takes exactly two characters.
				sb.append(String.format(upperCase ? "%02X" : "%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
