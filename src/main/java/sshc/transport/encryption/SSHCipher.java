package sshc.transport.encryption;

import javax.crypto.Cipher;

/**
 * Common interface for ciphers (ciphers used to encrypt while transmitting packets etc).
 */

public abstract class SSHCipher {
	/**
	 * Kept equal to the javax.crypto mode constants so a mode can be passed straight to
	 * Cipher.init.
	 */
	public static int ENCRYPT_MODE = Cipher.ENCRYPT_MODE;
	public static int DECRYPT_MODE = Cipher.DECRYPT_MODE;
	protected Cipher cipher;
	
	public abstract void init(int mode, byte[] key, byte[] iv);
	
	/**
	 * The cipher keeps its CBC chaining state between calls, so blocks must be passed in stream
	 * order.
	 */
	public byte[] transform(byte[] block) {
		return cipher.update(block);
	}
}
