package sshc.transport.keyExchange.diffieHellman;

import java.math.BigInteger;

import sshc.transport.ByteBuffer;
import sshc.transport.Packetable;
import sshc.transport.SSHProtocolException;
import sshc.transport.keyExchange.MD5;

/**
 * This class handles a diffie hellman key-exchange
 * reply packet
 *
 * Message number (1 byte)
 * Key Blob (mpbytes)
 * f (mpint)
 * Signature (mpbytes)
 *
 */
public class KEXDHReplyPacket implements Packetable {

    // K_S, the servers public key blob
    private byte[] serverKey;

    // F
    private BigInteger f;

    // The signature of h
    private byte[] signature;

    /**
     * Overrides the setData method of Packetable
     *
     * @param b the buffer to read from
     * @throws SSHProtocolException if the content of the buffer is
     *                              wrong in any way
     */
    public void setData(ByteBuffer b) throws SSHProtocolException {

        byte code = b.getByte();

        // The first byte must be the reply code 31, or parsing stops with an exception.
        if (code != 31)
            throw new SSHProtocolException("SSH_MSG_KEXDH_REPLY expected");

        // Read order must match the wire layout: key blob, then f, then signature.
        this.serverKey = b.getMPBytes();
        this.f = b.getMPInt();
        this.signature = b.getMPBytes();

    }

    /**
     * A ByteBuffer representing the packet
     *
     * @return the byte array
     */
    public byte[] getData() {
        return null;
    }

    public byte[] getServerKey() {
        return this.serverKey;
    }

    public BigInteger getF() {
        return this.f;
    }

    public byte[] getHSignature() {
        return this.signature;
    }

    public byte[] getMD5ServerFingerprint() {
        // Hashes the whole key blob, so it needs setData to have run first, because serverKey is
        // null until then.
        return MD5.digest(this.serverKey);
    }

    /**
     * The message code for the packet
     *
     * @return the message code
     */
    public int getMessageCode() {
        return 31;
    }
}
