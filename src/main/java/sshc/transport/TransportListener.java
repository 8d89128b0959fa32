/*
 * Callback by which the transport layer hands each received packet to registered listeners.
 */
package sshc.transport;

import java.io.IOException;

public interface TransportListener {
	/**
	 * An IOException thrown here ends the transport layer's read loop and connection.
	 */
	public void transportPerformed(SSHTransportEvent e) throws IOException;
}
