package sshc.transport.integrity;

import java.util.HashMap;

/** A factory for generating instances of MAC engines */

public class SSHMacFactory {
	public static HashMap map = new HashMap();

	static {
		map.put("hmac-sha1", HMACSha1.class);
		map.put("hmac-md5", HMACMd5.class);
	}

	/** Generates and initializes a MAC instance
	 * 
	 * @param macName the name of the MAC engine
	 * @param key the mac initialization key
	 * 
	 * @return the MAC instance if successful, otherwise <code>null</code>
	 */

	public static SSHMac getInstance(String macName, byte[] key) {
		// No MAC is reported as null, like an unknown name or a failed instantiation.
		if (macName == "none")
			return null;
		SSHMac sshMAC = null;
		try {
			Class sshMACClass = (Class)map.get(macName);
			// Unknown names give null rather than an exception.
			if (sshMACClass == null)
				return null;
			sshMAC = (SSHMac) sshMACClass.newInstance();
			sshMAC.init(key);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return sshMAC;
	}
}
