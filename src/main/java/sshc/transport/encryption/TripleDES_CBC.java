/*
 * Sets up a Triple DES cipher in CBC mode with no padding from raw key and IV bytes. The transform
 * method on SSHCipher reuses this one Cipher, so the CBC chaining carries across calls.
 */
package sshc.transport.encryption;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** Implementation of Triple Des CBC cipher mode. */

public class TripleDES_CBC extends SSHCipher {
	private static final int KEY_SIZE = 24;

	public void init(int mode, byte[] key, byte[] iv) {
		try {
			cipher = Cipher.getInstance("DESede/CBC/NoPadding");

			byte[] key_ = new byte[KEY_SIZE];
			// Only the first 24 bytes of key are used. A shorter key or an IV under 8 bytes
			// throws, and the exception is only printed.
			System.arraycopy(key, 0, key_, 0, KEY_SIZE);

			KeySpec keySpec = new DESedeKeySpec(key_);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory
					.getInstance("DESede");
			SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
			IvParameterSpec ivParamSpec = new IvParameterSpec(iv, 0, 8);
			cipher.init(mode, secretKey, ivParamSpec);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
