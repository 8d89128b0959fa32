/*
 * Encodes a channel request: code 98, the peer's channel number, the request type string, a
 * want-reply flag, and optional request-specific bytes. SSHSession uses it for "shell" without
 * extra bytes and for "pty-req" with terminal fields.
 */
package sshc.connection;

import sshc.transport.ByteBuffer;
import sshc.transport.Packetable;
import sshc.transport.SSHProtocolException;

public class MSGChannelRequest implements Packetable {
	private int recipientChannel;
	private String requestType;
	private boolean wantReply;
	private byte[] data;
	
	
	public MSGChannelRequest(int recipientChannel, String requestType, boolean wantReply, byte[] data) {
		this.recipientChannel = recipientChannel;
		this.requestType = requestType;
		this.wantReply = wantReply;
		this.data = data;
	}
	
	/**
	 * Passes null as data, so only the fixed fields are written.
	 */
	public MSGChannelRequest(int recipientChannel, String requestType, boolean wantReply) {
		this(recipientChannel, requestType, wantReply, null);
	}
	public void setData(ByteBuffer buffer) throws SSHProtocolException {
		
	}

	public byte[] getData() {
		ByteBuffer buffer = new ByteBuffer();
		buffer.putByte((byte)98);
		buffer.putInt(this.recipientChannel);
		buffer.putString(this.requestType);
		buffer.putBoolean(this.wantReply);
		if (this.data != null)
			buffer.putBytes(this.data);
		return buffer.getBytes();
	}

	public int getMessageCode() {
		return 98;
	}
}
