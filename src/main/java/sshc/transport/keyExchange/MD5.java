/*
 * Returns the MD5 digest of a byte array, or null when the runtime offers no MD5 implementation.
 */
package sshc.transport.keyExchange;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Wrapper for calculating MD5 hashes */

public class MD5 {
	public static byte[] digest(byte[] input) {
		try {
			return MessageDigest.getInstance("MD5").digest(input);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
