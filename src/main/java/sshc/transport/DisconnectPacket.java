/*
 * Builds a disconnect message as payload bytes: message code 1, a four-byte reason, then two
 * length-prefixed empty strings.
 */
package sshc.transport;

public class DisconnectPacket implements Packetable {
	private int reason;
	
	public DisconnectPacket(int reason) {		
		this.reason = reason;
	}
	
	public byte[] getData() {
		ByteBuffer buffer = new ByteBuffer();
		buffer.putByte((byte) 1);
		buffer.putInt(reason);
		buffer.putString("");
		buffer.putString("");
		
		return buffer.getBytes();
	}
	
	public void setData(ByteBuffer buffer) throws SSHProtocolException {
	}
	
	public int getMessageCode() {
		return 1;
	}

}
