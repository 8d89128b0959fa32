package sshc.transport;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Vector;

import sshc.transport.encryption.SSHCipher;
import sshc.transport.integrity.SSHMac;

/**
 * Reads packets from the stream, decrypting them when a cipher is set and checking a MAC when one
 * is set, then hands each result to the registered listeners. A counter of packets read is fed to
 * the MAC and is reset to zero whenever the stream is replaced, so the cipher and MAC must be
 * installed in step with the peer.
 */
class PacketReader {
	private DataInputStream in;
	private int debug = 0;
	private SSHCipher cipher;
	private SSHMac sshMac;
	private int packetCounter;
	private Vector packetListener;
	
	public PacketReader() {
		packetListener = new Vector();
	}
	
	public PacketReader(InputStream in) {
		this.in = new DataInputStream(in);
		packetListener = new Vector();
	}
	
	public void setInputStream(InputStream in) {
		this.in = new DataInputStream(in);
		
		packetCounter = 0;
	}	
	
	public void addPacketListener(PacketListener listener) {
		packetListener.add(listener);
	}
	
	Packet readPacket() throws IOException {
		ByteBuffer buffer = readToBuffer();
		Packet packet = new Packet();
		packet.setData(buffer);
		
		if(packetListener.size() > 0) {
			SSHPacketEvent pe = new SSHPacketEvent(packet);
			
			for(Enumeration e = packetListener.elements(); e.hasMoreElements();) {
				((PacketListener) e.nextElement()).packetReceived(pe);
			}
		}
		
		return packet;
	}
	
	/**
	 * The first 8 bytes are read and decrypted first, because the packet length can only be
	 * learned from them. Those 8 bytes already hold the 4-byte length field and 4 more bytes. For
	 * packetLength 28, the 8 bytes plus 24 more give the full 32-byte frame. Any length outside 4
	 * to 35000 throws before the rest of the packet is read.
	 */
	private synchronized ByteBuffer readToBuffer() throws IOException {
		ByteBuffer buffer = new ByteBuffer();
		int packetLength;
		byte paddingLength;
		
		byte[] first8Bytes = new byte[8];
		in.readFully(first8Bytes);
		
		if(cipher != null) {			
			first8Bytes = cipher.transform(first8Bytes);
		}
		
		buffer.putBytes(first8Bytes);
		
		ByteBuffer header = new ByteBuffer(first8Bytes);
		
		packetLength = header.getInt();
		
		if(packetLength < 4 || packetLength > 35000) {
			throw new SSHProtocolException("Tamanho de pacote invalido: " + packetLength);
		}
		
		paddingLength = header.getByte();

		if(debug >= 1) {
			System.out.println("------------- READ -------------");
			System.out.println("+ PacketLength: " + packetLength);
			System.out.println("+ PaddingLength: " + paddingLength);
			Packet.print(first8Bytes);						
		}
		
		byte[] lastBytes = new byte[packetLength - 4];
		in.readFully(lastBytes);
				
		if(cipher != null) {			
			lastBytes = cipher.transform(lastBytes);					
		}
		
		buffer.putBytes(lastBytes);
		
		if(sshMac != null) {
			// The MAC is computed over the decrypted frame using the current counter and must
			// match the bytes that follow the packet on the stream.
			byte[] mac = sshMac.generate(packetCounter, buffer.getBytes());			
			byte[] macReceived = new byte[sshMac.getMACSize()];
			in.readFully(macReceived);
			
			if(!MessageDigest.isEqual(mac, macReceived)) {
				System.out.println("MAC INVALIDO!");
				Packet.print(macReceived);
				Packet.print(mac);
				Packet.print(first8Bytes);
				Packet.print(lastBytes);
				throw new SSHProtocolException("MAC invalido");
			}			
		}				
		
		if(debug >= 2) {
			Packet.print(buffer.getBytes());
		}
		
		// The counter advances only after a successful read; reset rewinds the buffer so that
		// Packet.setData parses from the length field.
		packetCounter++;
		buffer.reset();
				
		return buffer;
	}
	
	public void setCipher(SSHCipher cipher) {
		this.cipher = cipher;
	}
	
	public void setMacAlgorithm(SSHMac sshMac) {
		this.sshMac = sshMac;
	}
}
