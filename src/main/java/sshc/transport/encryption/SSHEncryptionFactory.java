package sshc.transport.encryption;

import java.util.HashMap;

/** A factory for generating instances of cipher engines */

public class SSHEncryptionFactory {
	public static HashMap map = new HashMap();
	public static int ENCRYPT_MODE = SSHCipher.ENCRYPT_MODE;
	public static int DECRYPT_MODE = SSHCipher.DECRYPT_MODE;

	static {
		map.put("3des-cbc", TripleDES_CBC.class);
	}

	/** Generates and initializes a cipher instance
	 * 
	 * @param cipherName the name of the cipher
	 * @param mode the cipher mode, either encrypt or decrypt
	 * @param key the cipher key
	 * @param iv the initial value
	 * 
	 * @return the cipher instance if successful, otherwise <code>null</code>
	 */
	
	public static SSHCipher getInstance(String cipherName, int mode, byte[] key, byte[] iv) {
		// No encryption is reported as null, the same value returned when creating the cipher
		// fails.
		if ("none".equals(cipherName))
			return null;
		try {
			// An unknown name yields a null class here, and the next line throws
			// NullPointerException, which is not caught.
			Class cipherClass = (Class) map.get(cipherName);
			SSHCipher cipher = (SSHCipher) cipherClass.newInstance();
			// Errors inside init are only printed by the cipher itself, so an instance is returned
			// even if its setup failed.
			cipher.init(mode, key, iv);
			return cipher;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
}
