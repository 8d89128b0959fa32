package sshc.transport;

import java.io.IOException;

/**
 * Callbacks fired by PacketWriter after each send and PacketReader after each read.
 */
public interface PacketListener {
	public void packetSent(SSHPacketEvent t) throws IOException;
	public void packetReceived(SSHPacketEvent t) throws IOException;
}
