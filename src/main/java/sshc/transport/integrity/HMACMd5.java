/*
 * Sets up HMAC-MD5 for SSHMac.generate, which yields 16-byte tags.
 */
package sshc.transport.integrity;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** An implementation of HMAC-MD5 */

class HMACMd5 extends SSHMac {
	private static int MAC_SIZE = 16;

	public void init(byte[] key) {
		try {
			byte[] key_ = new byte[MAC_SIZE];
			// Only the first 16 bytes of key are kept, so MAC_SIZE also sets the key length; a
			// shorter key throws, which is only printed.
			System.arraycopy(key, 0, key_, 0, MAC_SIZE);

			mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key_, "HmacMD5"));
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public int getMACSize() {
		return MAC_SIZE;
	}
}
