/*
 * Encodes a window adjust message: code 93, the peer's channel number and the number of bytes
 * added to the window. SSHSession sends one with 4096 each time the data it has received reaches
 * its advertised window.
 */
package sshc.connection;

import sshc.transport.ByteBuffer;
import sshc.transport.Packetable;
import sshc.transport.SSHProtocolException;

public class MSGChannelWindowAdjust implements Packetable {

	private int recipientChannel;
	private int bytesToAdd;
	
	public MSGChannelWindowAdjust(int recipientChannel, int bytesToAdd) {
		this.recipientChannel = recipientChannel;
		this.bytesToAdd = bytesToAdd;
	}
	public void setData(ByteBuffer buffer) throws SSHProtocolException {	
	}

	public byte[] getData() {
		ByteBuffer buffer = new ByteBuffer();
		buffer.putByte((byte)93);
		buffer.putInt(this.recipientChannel);
		buffer.putInt(this.bytesToAdd);
		return buffer.getBytes();
	}

	public int getMessageCode() {
		return 93;
	}

}
