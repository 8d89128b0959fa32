/*
 * Holds one packet body (payload followed by padding) and converts it to and from the wire layout:
 * a four-byte big-endian length, one padding-length byte, then the body. PacketWriter wraps each
 * outgoing payload through the padding constructor and getData, while PacketReader fills an empty
 * Packet through setData. The remaining methods render bytes as hex dumps for debugging.
 */
package sshc.transport;

public class Packet implements Packetable {
	private byte[] data;
	private byte paddingLength;
		
	public Packet(byte paddingLength, byte[] data) {
		this.data = data;
		this.paddingLength = paddingLength;
	}
	
	/**
	 * The body is the payload followed by random padding, so data.length equals payload length
	 * plus padding length.
	 */
	public Packet(byte[] payload) {
		
		paddingLength = calculatePaddingLength(payload.length);
		data = new byte[payload.length + paddingLength];
		
		System.arraycopy(payload, 0, data, 0, payload.length);
		
		//complete with random bytes	
		Random.fill(data, payload.length, paddingLength);
	}
	
	public Packet() {		
		
	}
	
	/**
	 * Strips the trailing paddingLength bytes, so this only works once data holds padding after
	 * the payload, as both constructors and setData arrange.
	 */
	public byte[] getPayload() {
		byte[] data = new byte[this.data.length - paddingLength];
		System.arraycopy(this.data, 0, data, 0, this.data.length - paddingLength);
		return data;
	}
	
	public int getPayloadSize() {		
		return data.length - paddingLength;
	}
	
	public int getPacketLength() {
		return data.length;
	}
	
	public byte getPaddingLength() {
		return paddingLength;
	}
	
	public byte getMsgCode() {
		return data[0];
	}
	
	/**
	 * size counts the body plus the padding-length byte, so a 24-byte body gives a length field of
	 * 25 and a 29-byte result.
	 */
	public byte[] getData() {
		byte[] data = new byte[getPacketLength()+5];
		int size = getPacketLength()+1;
		
		data[0] = (byte) ((size >> 24) & 0xFF);
		data[1] = (byte) ((size >> 16) & 0xFF);
		data[2] = (byte) ((size >>  8) & 0xFF);
		data[3] = (byte) (size & 0xFF);
		data[4] = getPaddingLength();
		System.arraycopy(this.data, 0, data, 5, getPayloadSize());
		
		return data;
	}
	
	/**
	 * The length field includes the padding-length byte just read, so only size - 1 body bytes
	 * remain to copy, padding included.
	 */
	public void setData(ByteBuffer buffer) {
		int size = buffer.getInt();
		paddingLength = buffer.getByte();
		data = buffer.getBytes(size - 1);				
	}	
	
	/**
	 * Each row shows 16 bytes in hex and is closed by a literal column of the previous row; bytes
	 * above 32 print as characters, and all others, negative ones included, print as '.'.
	 */
	public String toString() {
		StringBuffer str = new StringBuffer();
		StringBuffer literal = new StringBuffer("     ");
		byte[] data = getData();
		char nc1, nc2;
		byte n1, n2;
		byte aux;
		
		str.append("packet_length:"+getPacketLength());
		str.append("\npadding_length:"+getPaddingLength());
		str.append("\ndata:\n               ");
		
		for(int k=0; k < getPacketLength(); k++) {			
			if(k%16 == 0) {				
				str.append(" "+literal+"\n");				
				literal.replace(0, literal.length(), "");
			}
			
			aux = data[k];			
			// Splits a signed byte into nibbles: for -3 (0xFD), -3+128 = 125, 125/16 = 7, and 7+8
			// = 15 gives 'F'; 125%16 = 13 gives 'D'; values of 10 and up map to 'A' through 'F' by
			// adding 55.
			n1 = (byte) (aux < 0 ? ((aux+128)/16)+8 : aux/16);
			nc1 = (char) (n1 >= 10 ? (n1+65)-10 : n1+48);
			n2 = (byte) (aux < 0 ? (aux+128)%16 : aux%16);
			nc2 = (char) (n2 >= 10 ? (n2+65)-10 : n2+48);
			
			str.append(nc1 + "" + nc2 + " ");
			
			literal.append(""+(aux > 32 ? (char) aux : '.'));
		}
		
		str.append(" "+literal+"\n");
		
		return str.toString();
	}	
		
	/**
	 * Dumps only the payload part of the body, with a newline before every 16 bytes.
	 */
	public String toHex() {
		StringBuffer str = new StringBuffer();		
		char nc1, nc2;
		byte n1, n2;
		byte aux;
		
		for(int k=0; k < getPayloadSize(); k++) {			
			if(k%16 == 0) {				
				str.append("\n");				
			}
			
			aux = data[k];			
			n1 = (byte) (aux < 0 ? ((aux+128)/16)+8 : aux/16);
			nc1 = (char) (n1 >= 10 ? (n1+65)-10 : n1+48);
			n2 = (byte) (aux < 0 ? (aux+128)%16 : aux%16);
			nc2 = (char) (n2 >= 10 ? (n2+65)-10 : n2+48);
			
			str.append(nc1 + "" + nc2 + " ");
		}
		
		str.append("\n");
		
		return str.toString();
	}

	public static String toHex(byte[] data) {
		StringBuffer str = new StringBuffer();		
		StringBuffer literal = new StringBuffer();
		
		char nc1, nc2;
		byte n1, n2;
		byte aux;
	
		for(int k=0; k < data.length; k++) {			
			if(k%16 == 0) {				
				str.append("    "+literal+"\n");				
				literal.replace(0, literal.length(), "");
			}
			
			aux = data[k];			
			n1 = (byte) (aux < 0 ? ((aux+128)/16)+8 : aux/16);
			nc1 = (char) (n1 >= 10 ? (n1+65)-10 : n1+48);
			n2 = (byte) (aux < 0 ? (aux+128)%16 : aux%16);
			nc2 = (char) (n2 >= 10 ? (n2+65)-10 : n2+48);
			
			str.append(nc1 + "" + nc2 + " ");
			
			literal.append(""+(aux > 32 ? (char) aux : '.'));
		}
		
		str.append(literal+"\n");
		
		return str.toString();
	}

	
	/**
	 * Prints the finished row at each multiple of 16, so an empty line comes out first and the
	 * last partial row is printed after the loop.
	 */
	public static void print(byte[] data) {
		StringBuffer str = new StringBuffer();		
		StringBuffer literal = new StringBuffer();
		
		char nc1, nc2;
		byte n1, n2;
		byte aux;
	
		for(int k=0; k < data.length; k++) {			
			if(k%16 == 0) {				
				System.out.println(str+"    "+literal);				
				literal.replace(0, literal.length(), "");
				str.replace(0, str.length(), "");				
			}
			
			aux = data[k];			
			n1 = (byte) (aux < 0 ? ((aux+128)/16)+8 : aux/16);
			nc1 = (char) (n1 >= 10 ? (n1+65)-10 : n1+48);
			n2 = (byte) (aux < 0 ? (aux+128)%16 : aux%16);
			nc2 = (char) (n2 >= 10 ? (n2+65)-10 : n2+48);
			
			str.append(nc1 + "" + nc2 + " ");
			
			literal.append(""+(aux > 32 ? (char) aux : '.'));
		}
		
		System.out.println(str+"    "+literal+"\n");
	}
	
	/**
	 * Makes 5 + payload + padding a multiple of 8 with at least 4 padding bytes: for a 10-byte
	 * payload, 8 - 15%8 = 1 is below 4, so 9 is used (total 24).
	 */
	private static byte calculatePaddingLength(int payload) {
		int aux = 8-((payload+5) % 8);
		if(aux < 4) aux += 8;
		
		return (byte) aux;
	}
	
	/**
	 * The message code is the first byte of the body.
	 */
	public int getMessageCode() {
		return data[0];
	}
}
