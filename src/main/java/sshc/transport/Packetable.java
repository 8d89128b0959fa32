package sshc.transport;

/**
 * Contract for messages that produce payload bytes, parse themselves, and report their code.
 */
public interface Packetable {
	public void setData(ByteBuffer buffer) throws SSHProtocolException;
	public byte[] getData();
	public int getMessageCode();
}
