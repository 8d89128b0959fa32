/*
 * Decodes the server's reply confirming that a channel is open. setData first checks that the
 * message code is 91, otherwise it throws. It then reads four ints in order and keeps whatever
 * remains as data. The getters expose those values, and SSHSession takes the peer's channel
 * number, window and packet size from them.
 */
package sshc.connection;

import sshc.transport.ByteBuffer;
import sshc.transport.Packetable;
import sshc.transport.SSHProtocolException;

public class MSGChannelOpenConfirmation  implements Packetable {

	private String channelType;
	
	private int recipientChannel;
	private int senderChannel;
	private int initialWindowsSize;
	private int maximumPacketSize;
	private byte[] data;
	
	public void setData(ByteBuffer buffer) throws SSHProtocolException {
		byte msgCode = buffer.getByte();
		if (msgCode != 91)
			throw new SSHProtocolException("SSH_MSG_CHANNEL_OPEN_CONFIRMATION expected");
		
		this.recipientChannel = buffer.getInt();
		this.senderChannel = buffer.getInt();
		this.initialWindowsSize = buffer.getInt();
		this.maximumPacketSize = buffer.getInt();
		// Keeps the bytes from the current position to the end. For a 17-byte payload, 1 code byte
		// plus 16 bytes of ints leaves 0 bytes.
		this.data = buffer.getBytes(buffer.getLength() - buffer.currentPos());
	}

	public int getRecipientChannel() {
		return this.recipientChannel;
	}
	public int getSenderChannel() {
		return this.senderChannel;
	}
	
	public int getInitialWindowsSize() {
		return this.initialWindowsSize;
	}
	
	public int getMaximumPacketSize() {
		return this.maximumPacketSize;
	}
	/**
	 * Unlike the outgoing packets, this returns only the trailing bytes parsed in setData, not an
	 * encoded message.
	 */
	public byte[] getData() {
		return this.data;
	}
	
	public int getMessageCode() {
		return 91;
	}
}
