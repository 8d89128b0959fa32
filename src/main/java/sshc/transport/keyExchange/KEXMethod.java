package sshc.transport.keyExchange;

import sshc.transport.TransportListener;

/**
 * Common interface for classes that perfoms dh-like key exchanges (also includes methods that
 * has been replaced by dh). This includes dh, dh-group-exchange, etc.
 *
 */

public interface KEXMethod extends TransportListener {
	/**
	 * @return the shared secret K
	 */
	public byte[] getK();

	/**
	 * @return the message digest of key exchange communication
	 */
	public byte[] getH();
	
	/**
	 * Returns the server public key.
	 * 
	 * @return the server public key
	 */
	public byte[] getServerKey();
}
