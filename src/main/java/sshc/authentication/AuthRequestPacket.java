/*
 * Builds the outgoing SSH user-authentication request that carries a password, as a Packetable the
 * transport layer can write. The static factory fills the internal buffer, and getData hands those
 * bytes out with the message code already in front.
 */
package sshc.authentication;

import sshc.transport.ByteBuffer;
import sshc.transport.Packetable;
import sshc.transport.SSHProtocolException;

public class AuthRequestPacket implements Packetable {
	private ByteBuffer buffer = new ByteBuffer();

	public AuthRequestPacket() {
	}

	public AuthRequestPacket(byte[] buffer) throws SSHProtocolException {
		this(new ByteBuffer(buffer));
	}

	public AuthRequestPacket(ByteBuffer buffer) throws SSHProtocolException {

	}

	/**
	 * Writes the fields in the order the SSH password method expects: message code 50, user name,
	 * the service to start afterwards ("ssh-connection"), method name "password", a false flag
	 * meaning no new password follows, then the password itself.
	 */
	public static AuthRequestPacket passwordMethod(String user, String password) {
		AuthRequestPacket authRequestPacket = new AuthRequestPacket();

		authRequestPacket.buffer.putByte((byte) 50);
		authRequestPacket.buffer.putString(user);
		authRequestPacket.buffer.putString("ssh-connection");
		authRequestPacket.buffer.putString("password");
		authRequestPacket.buffer.putBoolean(false);
		authRequestPacket.buffer.putString(password);

		return authRequestPacket;
	}

	/**
	 * The first byte returned is the message code, so the bytes go out as a complete payload.
	 */
	public byte[] getData() {
		return buffer.getBytes();
	}

	public void setData(ByteBuffer buffer) throws SSHProtocolException {

	}

	/**
	 * Matches the first byte that passwordMethod writes.
	 */
	public int getMessageCode() {
		return 50;
	}

}
