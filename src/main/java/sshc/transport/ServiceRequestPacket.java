package sshc.transport;

/**
 * Crafts service request packets ready to be sent across the wire. The ServiceRequestPacket class is used when the client
 * asks for a service from the server, identified by its name.
 */
public class ServiceRequestPacket implements Packetable {
	private String serviceName;

	/**
	 * Basic constructor.
	 * 
	 * @param serviceName
	 *          String with the name of the service to be requested
	 */
	public ServiceRequestPacket(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Not used; this packet is only sent by the client.
	 */
	public void setData(ByteBuffer buffer) throws SSHProtocolException {
	}

	/**
	 * Crafts a message ready to be sent across the wire.
	 * 
	 * @return byte[] with the crafted message ready to be sent across the wire.
	 */
	public byte[] getData() {
		// message code + service name + its 4-byte length prefix
		int size = 1 + serviceName.length() + 4;
		ByteBuffer buffer = new ByteBuffer(size);

		/**
		 * Normal data header.
		 */
		buffer.putByte((byte) 5);

		/**
		 * Put service name as a string
		 */
		buffer.putString(this.serviceName);

		return buffer.getBytes();
	}

	/**
	 * Returns the message code for this message.
	 * 
	 * @return int with the defined the message code for this class.
	 */
	public int getMessageCode() {
		return 5;
	}
}
