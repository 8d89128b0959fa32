package sshc.transport;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import sshc.transport.encryption.SSHCipher;
import sshc.transport.integrity.SSHMac;

/**
 * Frames outgoing payloads into padded packets, encrypts them when a cipher is set, appends a MAC
 * when one is set, and then notifies listeners. The send counter feeds the MAC and restarts at
 * zero when the output stream is replaced.
 */
class PacketWriter {
	private DataOutputStream out;	
	private int debug = 0;
	private SSHCipher cipher;
	private SSHMac sshMac;	
	private int packetCounter;
	private Vector packetListener;
	
	public PacketWriter() {
		packetListener = new Vector();
	}
	
	public PacketWriter(OutputStream out) {		
		this.out = new DataOutputStream(out);		
		packetListener = new Vector();
	}
	
	public void setOutputStream(OutputStream out) {
		this.out = new DataOutputStream(out);
		
		packetCounter = 0;
	}		
	
	public void addPacketListener(PacketListener listener) {
		packetListener.add(listener);
	}
	
	public synchronized void writePacket(Packetable packetable) throws IOException {
		Packet packet = new Packet(packetable.getData());
		
		byte[] data = packet.getData();
		if(cipher != null) {
			data = cipher.transform(data);
		}
		
		out.write(data);
		
		if(sshMac != null) {
			// The MAC input is the unencrypted framed bytes together with the current counter,
			// which is incremented after each write.
			byte[] mac = sshMac.generate(packetCounter, packet.getData());
			out.write(mac);
		}
		
		if(debug >= 1) {
			System.out.println("------------- WRITE ------------");
			System.out.println("+ PacketLength: " + (packet.getPacketLength()+1));
			System.out.println("+ PacketPadding: " + packet.getPaddingLength());						
		}
		
		if(debug >= 2) {
			Packet.print(packet.getData());
		}
		
		packetCounter++;
		
		if(packetListener.size() > 0) {
			SSHPacketEvent pe = new SSHPacketEvent(packet);
			
			for(Enumeration e = packetListener.elements(); e.hasMoreElements();) {
				((PacketListener) e.nextElement()).packetSent(pe);
			}			
		}
	}
	
	public void setCipher(SSHCipher cipher) {
		this.cipher = cipher;
	}	
	
	public void setMacAlgorithm(SSHMac sshMac) {
		this.sshMac = sshMac;
	}
}
