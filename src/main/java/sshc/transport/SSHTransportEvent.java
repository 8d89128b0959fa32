package sshc.transport;

/**
 * Describes a transport message being sent or received, identified by eventCode and one of the two
 * constants, together with its message code and raw bytes.
 */
public class SSHTransportEvent  {
	public static final int MESSAGE_SENT = 0;
	public static final int MESSAGE_RECEIVED = 1;
	
	private int eventCode;
	private byte[] data;
	private byte paddingLength;
	private int messageCode;
	
	public SSHTransportEvent(int eventCode, int messageCode, byte[] data) {
		this.eventCode = eventCode;		
		this.data = data;		
		this.messageCode = messageCode;
	}
	
	public int getEventCode() {
		return eventCode;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public int getPaddingLength() {
		return paddingLength;
	}
	
	public int getMessageCode() {
		return messageCode;
	}
}
