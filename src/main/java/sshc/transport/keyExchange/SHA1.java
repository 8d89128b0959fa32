/*
 * Wraps SHA-1 in two ways. Each instance keeps its own digest for incremental update and digest
 * calls. The static digest shares one synchronized engine and resets it before each one-shot hash.
 */
package sshc.transport.keyExchange;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Wrapper for calculating SHA-1 hashes */

public class SHA1 {
	private MessageDigest md;

	private static MessageDigest mdStatic;

	static {
		// If SHA-1 is unavailable, the exception is swallowed and the digest stays null.
		try {
			mdStatic = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
		}
	}

	public SHA1() {
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
		}
	}

	public void update(byte[] input, int start, int len) {
		md.update(input, start, len);
	}

	public void update(byte[] input) {
		md.update(input);
	}

	public byte[] digest() {
		return md.digest();
	}

	public static synchronized byte[] digest(byte[] input) {
		mdStatic.reset();
		mdStatic.update(input);
		return mdStatic.digest();
	}
}
