package sshc.transport.keyExchange.diffieHellman;

import java.math.BigInteger;

import sshc.transport.ByteBuffer;
import sshc.transport.Packetable;
import sshc.transport.SSHProtocolException;

/**
 * The packet sent by the client when doing a Diffie-Hellman key exchange
 */
public class KEXDHInitPacket implements Packetable {

    private BigInteger e;

    /**
     * Constructor
     * @param e the e value
     */
    public KEXDHInitPacket(BigInteger e) {

        this.e = e;

    }

    /**
     * Overrides the setData method of Packetable
     *
     * @param b the buffer to read from
     * @throws SSHProtocolException if the content of the buffer is
     *                              wrong in any way
     */
    public void setData(ByteBuffer b) throws SSHProtocolException {
    }

    /**
     * A ByteBuffer representing the packet
     *
     * @return the byte array
     */
    public byte[] getData() {

        // toByteArray gives big-endian two's complement, adding a leading zero byte when the top
        // bit is set, so e is written as a positive mpint.
        byte[] p = e.toByteArray();
        // 5 is one message code byte plus a four-byte length, so a 129-byte e gives 134.
        int size = 5 + p.length;
        ByteBuffer buffer = new ByteBuffer(size);
        // Must stay equal to getMessageCode.
        buffer.putByte( (byte) 30);
        buffer.putInt(p.length);
        buffer.putBytes(p);

        return buffer.getBytes();

    }

    /**
     * The message code for the packet
     *
     * @return the message code
     */
    public int getMessageCode() {
        return 30;
    }
}
