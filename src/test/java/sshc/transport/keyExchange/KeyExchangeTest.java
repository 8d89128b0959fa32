/*
 * Checks ssh-dss signature checking in DSA and algorithm negotiation in KEXInitPacket. kexInit
 * builds a KEXINIT payload from given cipher and MAC lists and parses it with setData, so two of
 * these can be negotiated against each other. The DSA test signs with the same P1363 format that
 * DSA.verify reads, wrapped in an ssh-dss blob.
 */
package sshc.transport.keyExchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;

import org.junit.jupiter.api.Test;

import sshc.transport.ByteBuffer;

public class KeyExchangeTest {

	@Test
	void dsaAcceptsAnSshDssSignatureAndRejectsItForAnotherHash() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		DSAPublicKey key = (DSAPublicKey) pair.getPublic();
		byte[] h = SHA1.digest("exchange hash".getBytes());

		// P1363 format gives r and s as fixed-length bytes joined together, the form the ssh-dss
		// blob carries; both sides run SHA-1 over h, so they match.
		Signature signer = Signature.getInstance("SHA1withDSAinP1363Format");
		signer.initSign(pair.getPrivate());
		signer.update(h);
		ByteBuffer blob = new ByteBuffer();
		blob.putString("ssh-dss");
		blob.putMPBytes(signer.sign());

		assertTrue(DSA.verify(key.getY(), key.getParams().getP(), key.getParams().getQ(), key.getParams().getG(), h, blob.getBytes()));
		// Changing one byte of h must make the same signature fail.
		h[0]++;
		assertFalse(DSA.verify(key.getY(), key.getParams().getP(), key.getParams().getQ(), key.getParams().getG(), h, blob.getBytes()));
	}

	private static KEXInitPacket kexInit(String ciphers, String macs) throws Exception {
		ByteBuffer buffer = new ByteBuffer();
		// Layout: code 20, a 16-byte cookie, the kex, host key, cipher (both directions), MAC
		// (both directions), compression and language name-lists, the first_kex_packet_follows
		// flag, then a reserved 0.
		buffer.putByte((byte) 20);
		buffer.putBytes(new byte[16]);
		buffer.putString("diffie-hellman-group1-sha1");
		buffer.putString("ssh-dss");
		buffer.putString(ciphers);
		buffer.putString(ciphers);
		buffer.putString(macs);
		buffer.putString(macs);
		buffer.putString("none");
		buffer.putString("none");
		buffer.putString("");
		buffer.putString("");
		buffer.putBoolean(false);
		buffer.putInt(0);
		KEXInitPacket packet = new KEXInitPacket();
		packet.setData(new ByteBuffer(buffer.getBytes()));
		return packet;
	}

	@Test
	void negotiationTakesTheClientsFirstAlgorithmThatTheServerAlsoLists() throws Exception {
		// The client's "none" is absent from the server's list, so 3des-cbc wins. For MACs the
		// client's first choice, hmac-md5, wins even though the server lists hmac-sha1 first.
		KEXInitPacket client = kexInit("none,3des-cbc", "hmac-md5,hmac-sha1");
		KEXInitPacket server = kexInit("aes128-cbc,3des-cbc", "hmac-sha1,hmac-md5");
		assertEquals("3des-cbc", server.getEncryptionAlgorithmCS(client));
		assertEquals("hmac-md5", server.getMACAlgorithmCS(client));
		assertEquals("hmac-md5", server.getMACAlgorithmSC(client));

		// With no name in common, the result is null.
		KEXInitPacket other = kexInit("aes128-ctr", "hmac-sha2-256");
		assertNull(other.getEncryptionAlgorithmCS(client));
		assertNull(other.getMACAlgorithmSC(client));
	}
}
