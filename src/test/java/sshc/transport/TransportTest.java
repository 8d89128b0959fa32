/*
 * Checks the transport's encodings and framing without any network: mpint and string encoding in
 * ByteBuffer, padding in Packet, and a PacketWriter to PacketReader round trip through an
 * in-memory stream under 3des-cbc and hmac-md5. It also checks that a reader refuses a changed MAC
 * and packet lengths out of range.
 */
package sshc.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import sshc.transport.encryption.SSHEncryptionFactory;
import sshc.transport.integrity.SSHMacFactory;

public class TransportTest {

	@Test
	void byteBufferEncodesMpintsAndStringsAsItsJavadocGives() {
		// Examples: 64837 is 0xFD45, whose high bit is set, so a 0x00 byte is prepended to keep it
		// positive; 255 likewise becomes 00 ff; -1 is the single byte ff; -255 and -256 are ff 01
		// and ff 00 in two's complement.
		long[] values = { 64837, 255, -1, -255, -256 };
		byte[][] encodings = {
				{ 0, 0, 0, 3, 0, (byte) 0xfd, 0x45 },
				{ 0, 0, 0, 2, 0, (byte) 0xff },
				{ 0, 0, 0, 1, (byte) 0xff },
				{ 0, 0, 0, 2, (byte) 0xff, 0x01 },
				{ 0, 0, 0, 2, (byte) 0xff, 0x00 } };
		for (int i = 0; i < values.length; i++) {
			ByteBuffer buffer = new ByteBuffer();
			buffer.putMPInt(BigInteger.valueOf(values[i]));
			assertArrayEquals(encodings[i], buffer.getBytes());
			assertEquals(BigInteger.valueOf(values[i]), new ByteBuffer(encodings[i]).getMPInt());
		}
		// A string is a 4-byte length, here 4, followed by its bytes.
		byte[] logo = { 0, 0, 0, 4, 'l', 'o', 'g', 'o' };
		ByteBuffer buffer = new ByteBuffer();
		buffer.putString("logo");
		assertArrayEquals(logo, buffer.getBytes());
		assertEquals("logo", new ByteBuffer(logo).getString());
	}

	@Test
	void packetPadsToABlockOfEightWithAtLeastFourBytesAndGivesThePayloadBack() {
		// Payload sizes 1 to 24 cover every remainder mod 8 three times, so each padding case is
		// framed and parsed back.
		for (int size = 1; size <= 24; size++) {
			byte[] payload = Random.getBytes(size);
			byte[] frame = new Packet(payload).getData();
			Packet packet = new Packet();
			packet.setData(new ByteBuffer(frame));
			assertEquals(0, frame.length % 8);
			assertTrue(packet.getPaddingLength() >= 4);
			assertArrayEquals(payload, packet.getPayload());
		}
	}

	/**
	 * The same key is passed in both key arguments and as the MAC key, matching the writer below;
	 * each call builds a new reader because reading advances the cipher state.
	 */
	private static PacketReader reader(byte[] stream, byte[] key) {
		PacketReader reader = new PacketReader(new ByteArrayInputStream(stream));
		reader.setCipher(SSHEncryptionFactory.getInstance("3des-cbc", SSHEncryptionFactory.DECRYPT_MODE, key, key));
		reader.setMacAlgorithm(SSHMacFactory.getInstance("hmac-md5", key));
		return reader;
	}

	@Test
	void packetWrittenWithTripleDesAndMd5IsReadBackAndAChangedMacIsRefused() throws Exception {
		byte[] key = Random.getBytes(40);
		ByteArrayOutputStream pipe = new ByteArrayOutputStream();
		PacketWriter writer = new PacketWriter(pipe);
		writer.setCipher(SSHEncryptionFactory.getInstance("3des-cbc", SSHEncryptionFactory.ENCRYPT_MODE, key, key));
		writer.setMacAlgorithm(SSHMacFactory.getInstance("hmac-md5", key));
		// A second packet of the same service supplies the expected payload for comparison.
		byte[] payload = new ServiceRequestPacket("ssh-userauth").getData();
		writer.writePacket(new ServiceRequestPacket("ssh-userauth"));

		byte[] stream = pipe.toByteArray();
		assertArrayEquals(payload, reader(stream, key).readPacket().getPayload());
		// Changing the last byte of the stream, which the test treats as part of the MAC, must
		// make the read fail with SSHProtocolException.
		stream[stream.length - 1]++;
		assertThrows(SSHProtocolException.class, () -> reader(stream, key).readPacket());
	}

	@Test
	void packetLengthShorterThanItsHeaderOrLongerThanAPacketIsRefused() {
		// A length of 2 is shorter than the header, and 0x7fffffff exceeds any packet; each is
		// followed by four zero bytes and must be refused.
		for (int length : new int[] { 2, 0x7fffffff }) {
			ByteBuffer header = new ByteBuffer();
			header.putInt(length);
			header.putInt(0);
			PacketReader reader = new PacketReader(new ByteArrayInputStream(header.getBytes()));
			assertThrows(SSHProtocolException.class, () -> reader.readPacket());
		}
	}
}
