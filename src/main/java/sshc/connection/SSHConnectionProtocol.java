/*
 * Creates SSH session channels and routes incoming connection-layer messages to them. Sessions are
 * stored in a map keyed by the local channel ID, which each new session also sends as its sender
 * channel. Server replies name that same number as their recipient channel, so transportPerformed
 * can find the session by reading it from the payload.
 */
package sshc.connection;

import java.io.IOException;
import java.util.HashMap;

import sshc.transport.ByteBuffer;
import sshc.transport.SSHTransportEvent;
import sshc.transport.SSHTransportLayer;
import sshc.transport.TransportListener;

public class SSHConnectionProtocol implements TransportListener {

	private SSHTransportLayer transportLayer;
	private HashMap sessions = new HashMap();
	private int sessionIDCounter;

	public SSHConnectionProtocol(SSHTransportLayer transportLayer) {
		this.transportLayer = transportLayer;
		transportLayer.addConnectionListener(this);
	}

	/**
	 * The session goes into the map before init, because init blocks until its open confirmation
	 * is routed back through this map. IDs count up 0, 1, 2 and so on. A failure in init or
	 * requestShell propagates as IOException and leaves the session in the map.
	 */
	public SSHSession createShell(SessionListener sessionListener) throws IOException {
		Integer i = new Integer(sessionIDCounter);
		SSHSession session = new SSHSession(sessionIDCounter, transportLayer);
		session.addSessionListener(sessionListener);
		sessions.put(i, session);
		sessionIDCounter++;
		session.init();
		session.requestShell();

		return session;
	}

	/**
	 * Same steps as createShell, but only a pseudo-terminal is requested and no shell.
	 */
	public SSHSession createPty(SessionListener sessionListener) throws IOException {
		Integer i = new Integer(sessionIDCounter);
		SSHSession session = new SSHSession(sessionIDCounter, transportLayer);
		session.addSessionListener(sessionListener);
		sessions.put(i, session);
		sessionIDCounter++;
		session.init();
		session.requestPty();

		return session;
	}

	public void transportPerformed(SSHTransportEvent e) {

		ByteBuffer buffer = new ByteBuffer(e.getData());
		// Skips the message code byte; the int after it is the recipient channel, which is the
		// local ID the session gave when opening.
		buffer.skip(1);
		int channel = buffer.getInt();
		Integer i = new Integer(channel);
		SessionEvent se = new SessionEvent(e.getData(), e.getMessageCode());
		SSHSession sshSession = (SSHSession) (sessions.get(i));
		if (sshSession != null) {
			sshSession.receiveMessage(se);
		} else {
			// Messages for unknown channels are printed and dropped.
			System.out.println("UNHANDLED");

		}

	}
}
