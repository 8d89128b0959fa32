/*
 * Drives password login over the transport layer and blocks the caller until the server answers.
 * The constructor registers this object as the transport's authentication listener. authenticate
 * requests the "ssh-userauth" service, writes the password request and waits on lockObj.
 * transportPerformed later receives message 51 or 52, sets authStatus and notifies lockObj, which
 * ends the wait.
 */
package sshc.authentication;

import java.io.IOException;

import javax.swing.JOptionPane;

import sshc.transport.SSHTransportEvent;
import sshc.transport.SSHTransportLayer;
import sshc.transport.TransportListener;

public class AuthenticationProtocol implements TransportListener {

	private SSHTransportLayer transportLayer;

	private int authStatus;

	private static final int AUTH_NONE = 0;
	private static final int SERVICE_REQUESTED = 1;
	private static final int SERVICE_OK = 6;
	private static final int SERVICE_FAILED = 2;
	private static final int AUTH_REQUEST = 3;
	private static final int AUTH_FAILED = 4;
	private static final int AUTH_SUCCESS = 5;

	// Synchronization
	private Object lockObj = new Object();

	public AuthenticationProtocol(SSHTransportLayer transportLayer) {
		this.transportLayer = transportLayer;
		transportLayer.addAuthenticationListener(this);
	}

	/**
	 * Returns true only when the reply was 52. A 51 reply gives false, and an interrupted wait is
	 * rethrown as IOException.
	 */
	public boolean authenticate(String user, String password)
			throws IOException {

		transportLayer.requestService("ssh-userauth");
		authStatus = SERVICE_OK;
		AuthRequestPacket authRequestPacket = AuthRequestPacket
				.passwordMethod(user, password);

		// The status is set before the write, so a reply that arrives before the wait has already
		// changed it and the wait is skipped.
		authStatus = AUTH_REQUEST;
		transportLayer.writePacket(authRequestPacket);
		try {
			synchronized (lockObj) {
				while (authStatus == AUTH_REQUEST) {
					lockObj.wait();
				}
			}
		} catch (InterruptedException e) {
			throw new IOException("InterruptedException:" + e);
		}

		if (authStatus == AUTH_SUCCESS) {
			return true;
		}
		return false;
	}

	private void receiveAuthFailure(byte[] data) throws IOException {
		// The status changes before notify, so the woken loop in authenticate sees it is no longer
		// AUTH_REQUEST and exits.
		authStatus = AUTH_FAILED;
		synchronized (lockObj) {
			lockObj.notify();
		}
	}

	private void receiveAuthSuccess(byte[] data) throws IOException {
		authStatus = AUTH_SUCCESS;
		synchronized (lockObj) {
			lockObj.notify();
		}
	}

	public void transportPerformed(SSHTransportEvent e) {

		try {
			// Codes other than 51 and 52 are ignored here. An IOException from a handler is shown
			// in a dialog and is not passed on.
			switch (e.getMessageCode()) {
			case 51:
				receiveAuthFailure(e.getData());
				break;
			case 52:
				receiveAuthSuccess(e.getData());
				break;
			}
		} catch (IOException ie) {
			JOptionPane.showMessageDialog(null, "" + ie, "ERRO",
					JOptionPane.ERROR_MESSAGE);
		}

	}
}
