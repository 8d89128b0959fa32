package sshc.transport.keyExchange.diffieHellman;

import java.io.IOException;
import java.math.BigInteger;

import sshc.transport.ByteBuffer;
import sshc.transport.Random;
import sshc.transport.SSHTransportEvent;
import sshc.transport.SSHTransportLayer;
import sshc.transport.keyExchange.DSA;
import sshc.transport.keyExchange.KEXInitPacket;
import sshc.transport.keyExchange.KEXMethod;
import sshc.transport.keyExchange.SHA1;

/**
 * Class that will handle key-exchange protocols
 */
public class KEXDHProtocol implements KEXMethod {

    // The p value
    private BigInteger p = toBigInteger(
            "00FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1"
            +"29024E088A67CC74020BBEA63B139B22514A08798E3404DD"
            +"EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245"
            +"E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            +"EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381"
            +"FFFFFFFFFFFFFFFF");

    // The g value
    private BigInteger g = new BigInteger(new byte[] {2});

    // x is a random private value
    private BigInteger x;

    // e is g^x mod p
    private BigInteger e;

    // f is part of the servers reply
    private BigInteger f;

    // k is the shared secred, f^x mod p
    private BigInteger k;

    // A bytebuffer holding the data that is hashed
    // into the H value
    private ByteBuffer concatenation;

    // h is a cryptographic hash
    private byte[] h;

    // the servers public key (from the keyblob)
    private byte[] serverPublicKey;

    // A reference to the transport layer
    private SSHTransportLayer transportLayer;

    /**
     * Constructor
     *
     * @param t A reference to the transportlayer
     * @param clientVersion the clients version
     * @param serverVersion the servers version
     * @param clientKex the KEXinit sent by the client
     * @param serverKex the KEXinit sent by the server
     * @throws IOException if the transfer fails
     */
    public KEXDHProtocol(SSHTransportLayer t,
                         String clientVersion,
                         String serverVersion,
                         KEXInitPacket clientKex,
                         KEXInitPacket serverKex)
            throws IOException {

        this.transportLayer = t;

        // Generate the x and e values
        this.x = Random.getBigInteger(127);

        // e is the public value sent to the server, while x never leaves this object.
        this.e = g.modPow(x, this.p);

        // Generate a DH packet and send it to the server
        KEXDHInitPacket p = new KEXDHInitPacket(e);
        // The init packet goes out before the hash buffer is started, but kexDHReceiveReply
        // depends on the buffer the constructor fills below.
        t.writePacket(p);

        // Initialize the H
        concatenation = new ByteBuffer();
        // The hash input order is fixed: both versions, both KEXINIT payloads, then K_S, e, f and
        // k. Any change gives an H that the server's signature won't match.
        concatenation.putString(clientVersion);
        concatenation.putString(serverVersion);
        concatenation.putMPBytes(clientKex.getData());
        concatenation.putMPBytes(serverKex.getData());

    }

    /**
     * After a KEXDH_INIT has been sent, we receive this reply
     * from the server
     *
     * @param data the data from the server
     * @throws IOException if the transfer fails
     */
    public void kexDHReceiveReply(byte[] data)
            throws IOException {

        KEXDHReplyPacket reply = new KEXDHReplyPacket();
        reply.setData(new ByteBuffer(data));

        // Store the servers public key
        this.serverPublicKey = reply.getServerKey();

        // Compute k, the shared secret
        // k = f^x mod p
        BigInteger f = reply.getF();

        // Both sides reach the same k, since f^x and e^y mod p are both g^(xy) mod p.
        this.k = f.modPow(this.x, this.p);

        // Add K_S, e and f and k to the H-value
        this.concatenation.putMPBytes(reply.getServerKey());
        this.concatenation.putMPInt(this.e);
        this.concatenation.putMPInt(f);
        this.concatenation.putMPInt(this.k);

        // Compute H
        this.h = SHA1.digest(this.concatenation.getBytes());

        // Read the DSS key from the servers key blob
        ByteBuffer keyBlob = new ByteBuffer(serverPublicKey);
        // Skips the key type name and assumes the blob holds p, q, g and y in that order. These
        // locals shadow the group fields p and g.
        keyBlob.getString();
        BigInteger p = keyBlob.getMPInt();
        BigInteger q = keyBlob.getMPInt();
        BigInteger g = keyBlob.getMPInt();
        BigInteger y = keyBlob.getMPInt();

        // Verify that the signature is ok
        if (!DSA.verify(y, p, q, g, h, reply.getHSignature())) {
            // Returns without calling newKeys, so no keys are switched after a bad signature.
            this.transportLayer.signatureInvalid();
            return;
        }

        // Reached only after the signature over h has been verified.
        this.transportLayer.newKeys();

    }
    /**
     * Get the shared secret k
     *
     * @return k
     */
    public byte[] getK() {
        // Two's complement bytes, which may begin with a zero byte. Throws NullPointerException
        // before a reply has been handled.
        return this.k.toByteArray();
    }

    /**
     * Get the computed hash h
     *
     * @return h
     */
    public byte[] getH() {
        // Hands out a copy so callers cannot change h. Throws NullPointerException before a reply
        // has been handled.
        return h.clone();
    }

    /**
     * Return the servers public key which will be used
     * for computing the session id
     *
     * @return the servers public key
     */
    public byte[] getServerKey() {
        // Returns the array itself, and null before a reply has been handled.
        return this.serverPublicKey;
    }

    /**
     * Convert a big integer represented in an hex-encoded
     * string to a BigInteger
     *
     * @param s the string to convert to big integer
     * @return the big integer
     */
    private static BigInteger toBigInteger(String s) {

        // Two hex characters per byte, so an odd trailing character is dropped.
        byte[] bytes = new byte[s.length() /2];

        for (int i = 0; i < s.length() / 2; i++) {
            char c1 = s.charAt(i * 2);
            char c2 = s.charAt(i * 2 + 1);
            // Only uppercase digits map correctly: 'A' minus 0x37 is 10 and '9' minus 0x30 is 9.
            if (c1 >= 'A') c1 -= 0x37;
            else c1 -= 0x30;

            if (c2 >= 'A') c2 -= 0x37;
            else c2 -= 0x30;

            // For "C9" this is 12*16+9 = 201, which is stored as the byte -55.
            int val = (c1 * 16 + c2);
            bytes[i] = (byte) val;
        }

        // The leading "00" keeps the value positive when read as two's complement.
        return new BigInteger(bytes);

    }



    /**
     * When a packed is received in the transportlayer
     * and is not recognized, it is passed to the current
     * key-exchange method. In this case the packet is
     * identified and sent to the corresponding method.
     * Failures while handling the packet are passed on
     * to the transport layer.
     *
     * @param e the event
     * @throws IOException declared by KEXMethod
     */
    public void transportPerformed(SSHTransportEvent e)
            throws IOException {
        // Only code 31 is handled, and any other code is ignored here.
        switch (e.getMessageCode()) {
            case 31:
                kexDHReceiveReply(e.getData());
                break;
        }
    }
}
