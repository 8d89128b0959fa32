/*
 * Encodes an outgoing channel data message: code 94, the peer's channel number as an int, then the
 * payload through putMPBytes. The bytes are rebuilt on each getData call, and setData reads
 * nothing.
 */
package sshc.connection;

import sshc.transport.ByteBuffer;
import sshc.transport.Packetable;
import sshc.transport.SSHProtocolException;

public class MSGChannelData implements Packetable{
	private int recipientChannel;
	private byte[] data;
	
	public MSGChannelData(int recipientChannel, byte[] data) {
		this.recipientChannel = recipientChannel;
		this.data = data;
	}
	
	public void setData(ByteBuffer buffer) throws SSHProtocolException {
		
	}

	public byte[] getData() {
		ByteBuffer buffer = new ByteBuffer();
		buffer.putByte((byte)94);
		buffer.putInt(this.recipientChannel);
		buffer.putMPBytes(this.data);
		return buffer.getBytes();
	}

	public int getMessageCode() {
		return 94;
	}

}
