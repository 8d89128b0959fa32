/*
 * Writes and checks the one-byte new-keys message: getData sends only code 21, and setData throws
 * unless the next byte is 21.
 */
package sshc.transport.keyExchange;

import sshc.transport.ByteBuffer;
import sshc.transport.Packetable;
import sshc.transport.SSHProtocolException;

public class KEXNewKeys implements Packetable {

	public void setData(ByteBuffer buffer) throws SSHProtocolException {
		if (buffer.getByte() != 21)
			throw new SSHProtocolException("SSH_MSG_NEWKEYS expected");
	}

	public byte[] getData() {
		ByteBuffer buffer = new ByteBuffer(1);
		buffer.putByte((byte) 21);
		return buffer.getBytes();
	}

	public int getMessageCode() {
		return 21;
	}
}
