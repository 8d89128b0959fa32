package sshc.transport;

/**
 * Carries the packet given to PacketListener callbacks.
 */
public class SSHPacketEvent  {
	private Packetable packet;
	
	public SSHPacketEvent(Packetable packet) {
		this.packet = packet;
	}
	
	public Packetable getPacket() {
		return packet;
	}
}
