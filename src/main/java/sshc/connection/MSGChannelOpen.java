/*
 * Encodes the request that opens a channel: code 94 is not used here but 90, followed by the
 * channel type string, the local channel number, the initial window and the maximum packet size as
 * ints, and optional extra bytes. SSHSession sends it with type "session", its local ID, a window
 * of 4096 and a packet size of 256.
 */
package sshc.connection;

import sshc.transport.ByteBuffer;
import sshc.transport.Packetable;
import sshc.transport.SSHProtocolException;

public class MSGChannelOpen implements Packetable {

	private String channelType;
	/**
	 * Every field except channelType has package access.
	 */
	int senderChannel;
	int initialWindowsSize;
	int maximumPacketSize;
	byte[] data;
	
	
	public MSGChannelOpen(String channelType, 
			int senderChannel, 
			int initialWindowsSize, 
			int maximumPacketSize, byte[] data) {
		
		this.channelType = channelType;
		this.senderChannel = senderChannel;
		this.initialWindowsSize = initialWindowsSize;
		this.maximumPacketSize = maximumPacketSize;
		this.data = data;
	}
	
	/**
	 * Leaves data null, so getData writes only the fixed fields.
	 */
	public MSGChannelOpen(String channelType, 
			int senderChannel, 
			int initialWindowsSize, 
			int maximumPacketSize) {
		
		this.channelType = channelType;
		this.senderChannel = senderChannel;
		this.initialWindowsSize = initialWindowsSize;
		this.maximumPacketSize = maximumPacketSize;
		this.data = null;
	}
	
	public void setData(ByteBuffer buffer) throws SSHProtocolException {

	}

	public byte[] getData() {
		ByteBuffer buffer = new ByteBuffer();
		buffer.putByte((byte)90);
		buffer.putString(this.channelType);
		buffer.putInt(this.senderChannel);
		buffer.putInt(this.initialWindowsSize);
		buffer.putInt(this.maximumPacketSize);
		// Type-specific bytes are appended only when given.
		if (this.data != null)
			buffer.putBytes(this.data);
		return buffer.getBytes();
	}

	public int getMessageCode() {
		return 90;
	}
}
