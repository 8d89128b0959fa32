/*
 * Sets up HMAC-SHA1 for SSHMac.generate, which yields 20-byte tags.
 */
package sshc.transport.integrity;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** An implementation of HMAC-SHA1 */

class HMACSha1 extends SSHMac {
	private static int MAC_SIZE = 20;

	public void init(byte[] key) {
		try {
			mac = Mac.getInstance("HmacSha1");
			byte[] key_ = new byte[MAC_SIZE];
			// Only the first 20 bytes of key are kept, so MAC_SIZE also sets the key length; a
			// shorter key throws, which is only printed.
			System.arraycopy(key, 0, key_, 0, MAC_SIZE);
			mac.init(new SecretKeySpec(key_, "HmacSha1"));
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public int getMACSize() {
		return MAC_SIZE;
	}
}
