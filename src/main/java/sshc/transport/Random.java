package sshc.transport;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Supplies random bytes and integers from a single shared SHA1PRNG SecureRandom created when the
 * class loads. The Packet class uses it for padding.
 */
public class Random {
	private static SecureRandom randomSecurity;

	static {
		try {
			randomSecurity = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {}
	}

	public static byte[] getBytes(int length) {
		byte[] bytes = new byte[length];
		randomSecurity.nextBytes(bytes);

		return bytes;
	}

	/**
	 * Overwrites length bytes of data starting at startPos, for example the padding region after a
	 * payload.
	 */
	public static void fill(byte[] data, int startPos, int length) {
		byte[] bytes = getBytes(length);
		System.arraycopy(bytes, 0, data, startPos, length);
	}

	/**
	 * Returns a non-negative value below 2^numBits.
	 */
	public static BigInteger getBigInteger(int numBits) {
		return new BigInteger(numBits, randomSecurity);

	}
}
