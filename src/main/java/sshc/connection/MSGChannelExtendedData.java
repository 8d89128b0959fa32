/*
 * Encodes an outgoing extended channel data message: code 95, the peer's channel number, a data
 * type code, then the payload through putMPBytes. The constructor stores its arguments unchanged,
 * getData rebuilds the bytes on each call, and setData is empty.
 */
package sshc.connection;

import sshc.transport.ByteBuffer;
import sshc.transport.Packetable;
import sshc.transport.SSHProtocolException;

public class MSGChannelExtendedData implements Packetable  {

	private int recipientChannel;
	private int dataTypeCode;
	private byte[] data;
	
	public MSGChannelExtendedData(int recipientChannel, int dataTypeCode, byte[] data) {
		this.dataTypeCode  = dataTypeCode;
		this.recipientChannel = recipientChannel;
		this.data = data;
	}
	
	public void setData(ByteBuffer buffer) throws SSHProtocolException {
		
	}

	public byte[] getData() {
		ByteBuffer buffer = new ByteBuffer();
		buffer.putByte((byte)95);
		buffer.putInt(this.recipientChannel);
		buffer.putInt(this.dataTypeCode);
		buffer.putMPBytes(this.data);
		return buffer.getBytes();
	}

	public int getMessageCode() {
		return 95;
	}
}
