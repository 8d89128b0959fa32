/*
 * Callback that SSHSession calls for each data or extended data message it receives.
 */
package sshc.connection;

public interface SessionListener {
	public void receiveMessage(SessionEvent se);
}
