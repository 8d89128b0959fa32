/*
 * Runs the client's transport, authentication and connection layers against the fixture's server
 * and against bare loopback sockets that act as a peer. Most tests open a transport with init,
 * often log in through connectAndLogin, open a shell or pty whose output collects in an Output,
 * and close the transport at the end. PacketListeners watch message codes as they go out: one
 * counts window adjusts, and another holds back each request until its reply has been handled.
 */
package sshc.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.util.concurrent.Semaphore;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.digest.BuiltinDigests;
import org.junit.jupiter.api.Test;

import sshc.StubServerFixture;
import sshc.authentication.AuthenticationProtocol;
import sshc.transport.ByteBuffer;
import sshc.transport.Packet;
import sshc.transport.PacketListener;
import sshc.transport.SSHPacketEvent;
import sshc.transport.SSHTransportLayer;
import sshc.transport.keyExchange.KEXInitPacket;

/**
 * Connect, log in, shell, typing, Re-Key, disconnect and pty against the stand-in server, with the layers joined as SSHFrame
 * joins them.
 */
public class SSHConnectionTest extends StubServerFixture {

	/**
	 * Callers get a transport that is already past password authentication, with the fixture's
	 * user and password.
	 */
	private SSHTransportLayer connectAndLogin() throws IOException {
		SSHTransportLayer transport = new SSHTransportLayer();
		transport.init(url);
		assertTrue(new AuthenticationProtocol(transport).authenticate("teste", "senha"));
		return transport;
	}

	@Test
	void connectNegotiatesTripleDesAndMd5AndShowsTheHostKeyFingerprint() throws Exception {
		SSHTransportLayer transport = new SSHTransportLayer();
		transport.init(url);
		// The stub server offers 3des-cbc and none, and hmac-md5 and hmac-sha1, so the first
		// exchange of a connection settles on 3des-cbc with hmac-md5.
		assertEquals("3des-cbc / 3des-cbc", transport.getEncryptionAlgorithms());
		assertEquals("hmac-md5 / hmac-md5", transport.getMACAlgorithms());
		KeyPair hostKey = server.getKeyPairProvider().loadKeys(null).iterator().next();
		// The library formats the fingerprint as "MD5:" followed by hex pairs joined by colons;
		// dropping the prefix and the colons leaves plain hex, which is compared with the client's
		// fingerprint after its whitespace is removed and its letters are lowercased.
		String md5 = KeyUtils.getFingerPrint(BuiltinDigests.md5, hostKey.getPublic()).replace("MD5:", "").replace(":", "");
		assertEquals(md5, transport.getMD5ServerFingerprint().replaceAll("\\s", "").toLowerCase());
		transport.close();
	}

	@Test
	void connectToAPortWithNothingListeningFails() throws IOException {
		// Binding port 0 yields a free port, and closing the socket again leaves nothing listening
		// there, so init must throw IOException.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		assertThrows(IOException.class, () -> new SSHTransportLayer().init("localhost:" + port));
	}

	@Test
	void identificationSentWithKexInitInOneWriteLeavesTheKexInitToThePacketReader() throws Exception {
		ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final SSHTransportLayer transport = new SSHTransportLayer();
		// init runs on its own thread because it blocks in the key exchange, which this peer never
		// completes; its IOException is ignored.
		new Thread(() -> {
			try {
				transport.init("localhost:" + peer.getLocalPort());
			} catch (IOException e) {
			}
		}).start();
		Socket socket = peer.accept();
		// A read that waits more than ten seconds throws instead of hanging the test.
		socket.setSoTimeout(10000);
		OutputStream out = socket.getOutputStream();
		ByteBuffer hello = new ByteBuffer();
		hello.putBytes("SSH-2.0-Peer\r\n".getBytes());
		// The peer sends the client's own KEXINIT payload, framed as an unencrypted packet, so it
		// offers exactly the client's algorithms.
		hello.putBytes(new Packet(KEXInitPacket.getOwnKeyExchangeNegotiation().getData()).getData());
		out.write(hello.getBytes());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int c;
		// This skips the client's identification line; -1 here would mean the client closed before
		// sending it.
		while ((c = in.read()) != '\n') {
			assertTrue(c != -1);
		}
		// The 4-byte packet_length and the 1-byte padding_length come before the message code, and
		// code 20 is SSH_MSG_KEXINIT.
		in.readInt();
		in.readByte();
		assertEquals(20, in.readByte());
		transport.close();
		socket.close();
		peer.close();
	}

	/**
	 * The peer sends only an identification line and then closes, so init must end with an
	 * IOException instead of waiting forever.
	 */
	@Test
	void connectFailsWhenTheServerClosesTheConnectionDuringKeyExchange() throws Exception {
		ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				Socket socket = peer.accept();
				socket.getOutputStream().write("SSH-2.0-Peer\r\n".getBytes());
				socket.close();
			} catch (IOException e) {
			}
		}).start();
		assertThrows(IOException.class, () -> new SSHTransportLayer().init("localhost:" + peer.getLocalPort()));
		peer.close();
	}

	@Test
	void repliesHandledBeforeTheCallerWaitsForThemStillEndItsWait() throws Exception {
		SSHTransportLayer transport = new SSHTransportLayer();
		transport.init(url);
		AuthenticationProtocol ap = new AuthenticationProtocol(transport);
		SSHConnectionProtocol connection = new SSHConnectionProtocol(transport);
		// the write of a password request, channel open or channel request returns only after its
		// reply has been through the protocol's own listener
		final Semaphore handled = new Semaphore(0);
		transport.addAuthenticationListener(e -> handled.release());
		transport.addConnectionListener(e -> handled.release());
		transport.addPacketListener(new PacketListener() {
			public void packetSent(SSHPacketEvent e) {
				int code = e.getPacket().getMessageCode();
				// Codes 50, 90 and 98 are SSH_MSG_USERAUTH_REQUEST, SSH_MSG_CHANNEL_OPEN and
				// SSH_MSG_CHANNEL_REQUEST; each listener release lets one of these sends return.
				if (code == 50 || code == 90 || code == 98) {
					handled.acquireUninterruptibly();
				}
			}

			public void packetReceived(SSHPacketEvent e) {
			}
		});
		assertTrue(ap.authenticate("teste", "senha"));
		Output output = new Output();
		SSHSession shell = connection.createShell(output);
		shell.sendData("echo pronto\n".getBytes());
		output.waitFor(output.out, "pronto\n");
		transport.close();
	}

	@Test
	void wrongPasswordFailsThenTheRightOneLogsIn() throws Exception {
		SSHTransportLayer transport = new SSHTransportLayer();
		transport.init(url);
		AuthenticationProtocol ap = new AuthenticationProtocol(transport);
		// A refused password yields false, and the same AuthenticationProtocol on the same
		// transport can try again.
		assertFalse(ap.authenticate("teste", "errada"));
		assertTrue(ap.authenticate("teste", "senha"));
		transport.close();
	}

	@Test
	void shellRunsTypedLinesAndLongOutputArrivesWhole() throws Exception {
		SSHTransportLayer transport = connectAndLogin();
		Output output = new Output();
		SSHSession shell = new SSHConnectionProtocol(transport).createShell(output);
		shell.sendData("echo ola mundo\n".getBytes());
		output.waitFor(output.out, "ola mundo\n");
		shell.sendData("echo erro >&2\n".getBytes());
		// The shell's stderr arrives as extended data and so lands in err, not out.
		output.waitFor(output.err, "erro\n");
		// The whole of out must equal the first echo followed by 1 to 3000, one number per line,
		// so no chunk may be lost, repeated or reordered.
		StringBuffer expected = new StringBuffer("ola mundo\n");
		for (int i = 1; i <= 3000; i++) {
			expected.append(i).append("\n");
		}
		shell.sendData("seq 1 3000\n".getBytes());
		output.waitFor(output.out, "\n3000\n");
		assertEquals(expected.toString(), output.out.toString());

		// a line longer than the server's maximum packet size
		StringBuffer line = new StringBuffer("x=");
		for (int i = 0; i < 40000; i++) {
			line.append('a');
		}
		// ${#x} expands to the length of x, so "40000" in the output shows that the whole line
		// reached the shell.
		shell.sendData(line.append("; echo ${#x}\n").toString().getBytes());
		output.waitFor(output.out, "\n40000\n");
		transport.close();
	}

	@Test
	void reKeyAlternatesNoneWithSha1AndTripleDesWithMd5AndTheShellKeepsWorking() throws Exception {
		SSHTransportLayer transport = connectAndLogin();
		Output output = new Output();
		SSHSession shell = new SSHConnectionProtocol(transport).createShell(output);
		// Each rekey switches to the other pair: first to none with hmac-sha1, then back to
		// 3des-cbc with hmac-md5, and the open shell must keep working after each switch.
		transport.rekey();
		assertEquals("none / none", transport.getEncryptionAlgorithms());
		assertEquals("hmac-sha1 / hmac-sha1", transport.getMACAlgorithms());
		shell.sendData("echo um\n".getBytes());
		output.waitFor(output.out, "um\n");
		transport.rekey();
		assertEquals("3des-cbc / 3des-cbc", transport.getEncryptionAlgorithms());
		assertEquals("hmac-md5 / hmac-md5", transport.getMACAlgorithms());
		shell.sendData("echo dois\n".getBytes());
		output.waitFor(output.out, "dois\n");
		transport.close();
	}

	@Test
	void disconnectAfterAReKeyThenConnectAgainStartsWithTripleDes() throws Exception {
		SSHTransportLayer transport = connectAndLogin();
		transport.rekey();
		transport.close();
		// The same transport object, once closed, can init again, and the new connection starts
		// from 3des-cbc rather than carrying on the alternation.
		transport.init(url);
		assertEquals("3des-cbc / 3des-cbc", transport.getEncryptionAlgorithms());
		assertTrue(new AuthenticationProtocol(transport).authenticate("teste", "senha"));
		transport.close();
	}

	@Test
	void ptyIsAnsweredAndWindowGrowsByAdjustsAsDataArrives() throws Exception {
		SSHTransportLayer transport = connectAndLogin();
		final int[] adjusts = new int[1];
		// Counts outgoing code 93, SSH_MSG_CHANNEL_WINDOW_ADJUST.
		transport.addPacketListener(new PacketListener() {
			public void packetSent(SSHPacketEvent e) {
				if (e.getPacket().getMessageCode() == 93) {
					adjusts[0]++;
				}
			}

			public void packetReceived(SSHPacketEvent e) {
			}
		});
		SSHSession pty = new SSHConnectionProtocol(transport).createPty(new Output());
		assertNotNull(pty);

		// This builds an SSH_MSG_CHANNEL_DATA (94) message for channel 0 that carries 9000 zero
		// bytes and hands it straight to the pty without the server; that much data must produce
		// two window adjusts and leave a window of 12288.
		ByteBuffer data = new ByteBuffer();
		data.putByte((byte) 94);
		data.putInt(0);
		data.putMPBytes(new byte[9000]);
		pty.receiveMessage(new SessionEvent(data.getBytes(), 94));
		assertEquals(2, adjusts[0]);
		assertEquals(12288, pty.getWindowSize());
		transport.close();
	}
}
