package sshc.transport.integrity;

import javax.crypto.Mac;

/** Common interface for generating message authentication codes */

public abstract class SSHMac {
	protected Mac mac;

	/** Calculates a MAC
	 * 
	 * @param number the packet sequence number
	 * @param block the packet including the padding & the length field
	 * 
	 * @return the MAC 
	 */
	
	public synchronized byte[] generate(int number, byte[] block) {
		// The sequence number goes first as 4 big-endian bytes, so the MAC covers sequence number
		// then packet.
		byte[] n = new byte[4];
		n[0] = (byte) (number >> 24);
		n[1] = (byte) (number >> 16);
		n[2] = (byte) (number >> 8);
		n[3] = (byte) number;
		mac.update(n);
		mac.update(block);
		// doFinal also resets the Mac, so the same instance serves the next packet; synchronized
		// keeps the two updates and doFinal from interleaving.
		return mac.doFinal();
	}

	/** Initializes the MAC
	 * 
	 * @param key the key
	 */
	
	public abstract void init(byte[] key);
	
	/** Returns the digest size of the MAC algorithm
	 * 
	 * @return size of the MAC digest in bytes 
	 */
	
	public abstract int getMACSize();
}
