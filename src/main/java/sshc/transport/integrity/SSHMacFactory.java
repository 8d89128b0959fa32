package sshc.transport.integrity;

import java.util.HashMap;

/** A factory for generating instances of MAC engines */

public class SSHMacFactory {
	public static HashMap map = new HashMap();

	static Class hmacSha1Class;
	static Class hmacMd5Class;

	static {
		map.put("hmac-sha1", hmacSha1Class == null
				? (hmacSha1Class = _class("sshc.transport.integrity.HMACSha1"))
				: hmacSha1Class);
		map.put("hmac-md5", hmacMd5Class == null
				? (hmacMd5Class = _class("sshc.transport.integrity.HMACMd5"))
				: hmacMd5Class);
	}

	/** Loads a class by name, failing with NoClassDefFoundError if it is missing */

	private static Class _class(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** Generates and initializes a MAC instance
	 * 
	 * @param macName the name of the MAC engine
	 * @param key the mac initialization key
	 * 
	 * @return the MAC instance if successful, otherwise <code>null</code>
	 */

	public static SSHMac getInstance(String macName, byte[] key) {
		if (macName == "none")
			return null;
		SSHMac sshMAC = null;
		try {
			Class sshMACClass = (Class)map.get(macName);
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
