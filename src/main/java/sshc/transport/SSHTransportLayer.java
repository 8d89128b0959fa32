package sshc.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

import sshc.transport.encryption.SSHEncryptionFactory;
import sshc.transport.integrity.SSHMacFactory;
import sshc.transport.keyExchange.KEXInitPacket;
import sshc.transport.keyExchange.KEXMethod;
import sshc.transport.keyExchange.KEXNewKeys;
import sshc.transport.keyExchange.MD5;
import sshc.transport.keyExchange.SHA1;
import sshc.transport.keyExchange.diffieHellman.KEXDHProtocol;

/**
 * Client side of the SSH transport: one background thread reads packets and hands each to the
 * listeners for its message-code range. The constructor registers this object as the first
 * transport listener, so it sees transport packets before any other.
 */
public class SSHTransportLayer implements Runnable, TransportListener {

	private Socket socket;

	private InputStream in;

	private OutputStream out;

	private PacketReader packetReader;

	private PacketWriter packetWriter;

	/**
	 * Sent followed by CRLF during the version exchange, and the same string is passed to the key
	 * exchange, so both must stay identical.
	 */
	private String clientVersionString = "SSH-1.99-SSHC1.0 SSH_ROX";

	private String serverVersionString;

	private byte[] k;

	private byte[] h;

	private byte[] sessionID;

	private Vector<TransportListener> connectionListener = new Vector<TransportListener>();

	private Vector<TransportListener> authenticationListener = new Vector<TransportListener>();

	private Vector<TransportListener> transportListener = new Vector<TransportListener>();

	/**
	 * A value of KEX_WAITING_NEW_KEYS means one side of the NEWKEYS exchange has happened.
	 * Whichever of newKeys or receiveNewKeys runs second sets KEX_DONE.
	 */
	private int keyExchangeStatus;

	private static final int KEX_NONE = 0;

	private static final int KEX_INIT = 1;

	private static final int KEX_RUNNING = 2;

	private static final int KEX_WAITING_NEW_KEYS = 3;

	private static final int KEX_DONE = 4;

	private static final int KEX_FAILED = 5;

	private KEXInitPacket serverInitPacket;

	private KEXInitPacket clientInitPacket;

	private KEXMethod kexMethod;

	private int authStatus;

	private static final int AUTH_NONE = 0;

	private static final int AUTH_OK = 1;

	private int serviceStatus;

	private static final int SERVICE_NONE = 0;

	private static final int SERVICE_REQUESTED = 1;

	private static final int SERVICE_FAILED = 2;

	private static final int SERVICE_SUCCESS = 3;

	private boolean running;

	private Object lockObj = new Object();

	private Object writeLock = new Object();

	private Object readLock = new Object();

	private Object kexLock = new Object();

	private String md5ServerFingerprint;

	private String sshServerURL = "localhost";

	private String encAlgorithmCS, encAlgorithmSC, macAlgorithmCS, macAlgorithmSC;

	// 0 - own key exchange negotiation
	// 1 - no-encryption key exchange negotiation
	private int alternateKEXPacket = 0;

	public SSHTransportLayer() {
		this.packetReader = new PacketReader();
		this.packetWriter = new PacketWriter();
		addTransportListener(this);
	}

	/**
	 * Reads one byte at a time so nothing past the line is taken from the stream the packet reader
	 * uses next. CR bytes are dropped and LF ends the line. Returns null at end of stream, even if
	 * a partial line was read.
	 */
	private String readLine(InputStream in) throws IOException {
		StringBuffer sb = new StringBuffer();
		int i;
		while ((i = in.read()) != -1) {
			if (i == 10)
				return sb.toString();
			if (i != 13)
				sb.append((char) i);
		}
		return null;
	}

	/**
	 * Lines before the one starting with "SSH-" are printed and skipped. If the stream ends first,
	 * serverVersionString stays null.
	 */
	private void protocolVersionExchange() throws IOException {
		String line;
		this.out.write(new StringBuffer(clientVersionString).append("\r\n").toString().getBytes());
		line = readLine(in);
		while (line != null && !line.startsWith("SSH-")) {
			System.out.println(line);
			line = readLine(in);
		}
		this.serverVersionString = line;
		System.out.println(new StringBuffer("Identification String Received: ").append(line).toString());
	}

	/**
	 * Whichever KEXINIT comes second starts the exchange. If the server's KEXINIT is already here
	 * (status KEX_INIT), ours is sent and the exchange runs now; otherwise we send and wait for
	 * the server's.
	 */
	private void keyExchangeInit() throws IOException {
		if (alternateKEXPacket == 0) {
			this.clientInitPacket = KEXInitPacket.getOwnKeyExchangeNegotiation();
		} else {
			this.clientInitPacket = KEXInitPacket.getNoEncryptKeyExchangeNegotiation();
		}
		if (this.keyExchangeStatus == KEX_INIT) {
			packetWriter.writePacket(this.clientInitPacket);
			keyExchangeRun();
		} else {
			this.keyExchangeStatus = KEX_INIT;
			packetWriter.writePacket(this.clientInitPacket);
		}
	}

	private void receiveKeyExchangeInit(byte[] data) throws IOException {
		this.serverInitPacket = new KEXInitPacket();
		this.serverInitPacket.setData(new ByteBuffer(data));

		if (keyExchangeStatus == KEX_INIT) {
			keyExchangeRun();
		} else {
			this.keyExchangeStatus = KEX_INIT;
			this.keyExchangeInit();
		}
	}

	/**
	 * The protocol object gets all later transport packets not handled in transportPerformed,
	 * through its default case.
	 */
	private void keyExchangeRun() throws IOException {
		this.keyExchangeStatus = KEX_RUNNING;
		this.kexMethod = new KEXDHProtocol(this, this.clientVersionString, this.serverVersionString, this.clientInitPacket, this.serverInitPacket);
	}

	/**
	 * Session ID is taken only from the first exchange's H and kept across rekeys. NEWKEYS goes
	 * out under the old keys. Holding writeLock means no other packet is written between it and
	 * the switch to the new outgoing MAC and cipher.
	 */
	public void newKeys() throws IOException {

		this.k = this.kexMethod.getK();
		this.h = this.kexMethod.getH();
		if (this.sessionID == null) {
			this.sessionID = this.kexMethod.getH();
		}

		Packet pk = new Packet(MD5.digest(this.kexMethod.getServerKey()));
		this.md5ServerFingerprint = pk.toHex();

		synchronized (writeLock) {
			KEXNewKeys kexNewKeys = new KEXNewKeys();
			this.packetWriter.writePacket(kexNewKeys);
			this.setMacAlgorithmsCS(serverInitPacket, clientInitPacket);
			this.setEncryptionAlgorithmsCS(serverInitPacket, clientInitPacket);
		}

		if (keyExchangeStatus == KEX_WAITING_NEW_KEYS) {
			this.keyExchangeStatus = KEX_DONE;
			synchronized (lockObj) {
				lockObj.notify();
			}
		} else {
			this.keyExchangeStatus = KEX_WAITING_NEW_KEYS;
		}
	}

	/**
	 * Runs on the reader thread before the next read, so the server's next packet is read with the
	 * new incoming MAC and cipher.
	 */
	public void receiveNewKeys(byte[] data) throws IOException {
		KEXNewKeys kexNewKeysServer = new KEXNewKeys();
		kexNewKeysServer.setData(new ByteBuffer(data));
		// Configure server-to-client algorithms
		this.setMacAlgorithmsSC(serverInitPacket, clientInitPacket);
		this.setEncryptionAlgorithmsSC(serverInitPacket, clientInitPacket);
		if (keyExchangeStatus == KEX_WAITING_NEW_KEYS) {
			this.keyExchangeStatus = KEX_DONE;
			synchronized (lockObj) {
				lockObj.notify();
			}
		} else {
			this.keyExchangeStatus = KEX_WAITING_NEW_KEYS;
		}
	}

	/**
	 * Switches between the two negotiation packets on every call and blocks until the exchange
	 * ends. Throws if it fails or the layer stops.
	 */
	public void rekey() throws IOException {
		this.alternateKEXPacket = 1 - this.alternateKEXPacket;
		this.keyExchangeInit();
		this.waitForKeyExchange();
	}

	/**
	 * Waits until the key exchange has finished or failed, or the layer has stopped. @throws IOException If the exchange did
	 * not finish.
	 */
	private void waitForKeyExchange() throws IOException {
		try {
			synchronized (lockObj) {
				// notify wakes only one waiter. The loop also ends when running is cleared, and
				// the check below then throws.
				while (running && keyExchangeStatus != KEX_DONE && keyExchangeStatus != KEX_FAILED) {
					lockObj.wait();
				}
			}
		} catch (InterruptedException e) {
			throw new IOException(new StringBuffer("InterruptedException:").append(e).toString());
		}
		if (keyExchangeStatus != KEX_DONE) {
			throw new SSHProtocolException("Troca de chaves nao concluida");
		}
	}

	/**
	 * Makes waitForKeyExchange throw instead of completing.
	 */
	public void signatureInvalid() throws IOException {
		this.keyExchangeStatus = KEX_FAILED;
		synchronized (lockObj) {
			lockObj.notify();
		}
	}

	public void requestService(String service) throws IOException {
		ServiceRequestPacket serviceRequestPacket = new ServiceRequestPacket(service);
		// Status is set before sending so a reply arriving before the wait starts is not missed.
		this.serviceStatus = SERVICE_REQUESTED;
		this.writePacket(serviceRequestPacket);
		try {
			synchronized (lockObj) {
				// Also returns normally when the layer stops; serviceStatus is then SERVICE_NONE,
				// not SERVICE_SUCCESS.
				while (running && serviceStatus == SERVICE_REQUESTED) {
					lockObj.wait();
				}
			}
		} catch (InterruptedException e) {
			throw new IOException(new StringBuffer("InterruptedException:").append(e).toString());
		}
	}

	private void receiveRequestSuccess(byte[] data) throws IOException {
		this.serviceStatus = SERVICE_SUCCESS;
		synchronized (lockObj) {
			lockObj.notify();
		}
	}

	public void setEncryptionAlgorithmsCS(KEXInitPacket serverPacket, KEXInitPacket clientPacket) throws SSHProtocolException {
		this.encAlgorithmCS = serverPacket.getEncryptionAlgorithmCS(clientPacket);
		// Letter 'C' gives the key and 'A' the IV for client-to-server.
		this.packetWriter.setCipher(SSHEncryptionFactory.getInstance(this.encAlgorithmCS, SSHEncryptionFactory.ENCRYPT_MODE, this.getHashedKey('C', 40), this.getHashedKey('A', 40)));
	}

	public void setEncryptionAlgorithmsSC(KEXInitPacket serverPacket, KEXInitPacket clientPacket) throws SSHProtocolException {
		this.encAlgorithmSC = serverPacket.getEncryptionAlgorithmSC(clientPacket);
		// Letter 'D' gives the key and 'B' the IV for server-to-client.
		this.packetReader.setCipher(SSHEncryptionFactory.getInstance(this.encAlgorithmSC, SSHEncryptionFactory.DECRYPT_MODE, this.getHashedKey('D', 40), this.getHashedKey('B', 40)));
	}

	public void setMacAlgorithmsCS(KEXInitPacket serverPacket, KEXInitPacket clientPacket) throws SSHProtocolException {
		this.macAlgorithmCS = serverPacket.getMACAlgorithmCS(clientPacket);
		// Letter 'E' is used for client-to-server and 'F' for server-to-client.
		this.packetWriter.setMacAlgorithm(SSHMacFactory.getInstance(this.macAlgorithmCS, this.getHashedKey('E', 16)));
	}

	public void setMacAlgorithmsSC(KEXInitPacket serverPacket, KEXInitPacket clientPacket) throws SSHProtocolException {
		this.macAlgorithmSC = serverPacket.getMACAlgorithmSC(clientPacket);
		this.packetReader.setMacAlgorithm(SSHMacFactory.getInstance(this.macAlgorithmSC, this.getHashedKey('F', 16)));
	}

	/**
	 * Needs k, h and sessionID set by newKeys. First block is SHA-1(K, H, letter, session ID);
	 * each later block hashes K, H and all output so far. SHA-1 yields 20 bytes, so size 40 needs
	 * two digests, giving 40. Size 16 needs one, giving 20: the result is never truncated.
	 */
	public byte[] getHashedKey(char ch, int size) {
		ByteBuffer hash = new ByteBuffer();
		ByteBuffer buffer = new ByteBuffer();
		buffer.putMPBytes(k);
		buffer.putBytes(h);
		buffer.putByte((byte) ch);
		buffer.putBytes(sessionID);
		hash.putBytes(SHA1.digest(buffer.getBytes()));
		while (hash.getLength() < size) {
			buffer = new ByteBuffer();
			buffer.putMPBytes(k);
			buffer.putBytes(h);
			buffer.putBytes(hash.getBytes());
			hash.putBytes(SHA1.digest(buffer.getBytes()));
		}
		return hash.getBytes();
	}

	/**
	 * Registered on both writer and reader, so it sees outgoing and incoming packets.
	 */
	public void addPacketListener(PacketListener pl) {
		this.packetWriter.addPacketListener(pl);
		this.packetReader.addPacketListener(pl);
	}

	/**
	 * Adds a listener that will be notified of Transport handled packets. Transport packets are those of IDs 1 to 49. @param
	 * tl Transport Listener
	 */
	public void addTransportListener(TransportListener tl) {
		this.transportListener.add(tl);
	}

	/**
	 * Adds a listener that will be notified of Authentication handled packets. Authentication packets are those of IDs 50 to
	 * 79. @param tl Transport Listener
	 */
	public void addAuthenticationListener(TransportListener tl) {
		this.authenticationListener.add(tl);
	}

	/**
	 * Adds a listener that will be notified of Connection handled packets. Connection packets are all packets outside the
	 * Transport and Authentication ranges.
	 * @param tl Transport Listener
	 */
	public void addConnectionListener(TransportListener tl) {
		this.connectionListener.add(tl);
	}

	/**
	 * Starts the transport layer. It will open the connection, run the version exchange and start the transport layer itself
	 * on a separate thread, which handles the key exchange. It then waits until it is notified that the exchange has
	 * finished. After this method has run, this layer will run on its own, listening to packets and receiving requests from
	 * the user. To stop this layer, call the close() method.
	 *
	 * @param url
	 *              Server address, optionally followed by ":port"
	 * @throws IOException
	 *               If anything happens during any handshake between the client and server: connection errors.
	 */
	public void init(String url) throws IOException {
		// Text after the first ':' is parsed as the port. If parsing fails, the port stays 22 and
		// the whole url, colon included, is the host.
		int port = 22;

		this.sshServerURL = url;
		if (url.indexOf(":") != -1) {
			try {
				port = Integer.parseInt(url.substring(url.indexOf(":") + 1));
				this.sshServerURL = url.substring(0, url.indexOf(":"));
			} catch (Exception e) {
			}
		}
		try {
			this.socket = new Socket(sshServerURL, port);
			this.in = socket.getInputStream();
			this.out = socket.getOutputStream();
			// Clearing keys, cipher and MAC lets a reconnect start in plaintext with a new session
			// ID.
			this.sessionID = null;
			this.h = null;
			this.k = null;
			this.alternateKEXPacket = 0;
			this.packetReader.setInputStream(in);
			this.packetReader.setCipher(null);
			this.packetReader.setMacAlgorithm(null);
			this.packetWriter.setOutputStream(out);
			this.packetWriter.setCipher(null);
			this.packetWriter.setMacAlgorithm(null);
			this.protocolVersionExchange();
			// Set before the reader thread starts, so its loop runs. The client sends no KEXINIT
			// here; it answers the server's.
			this.running = true;
			this.keyExchangeStatus = KEX_NONE;
			new Thread(this).start();
		} catch (IOException e) {
			System.out.println(new StringBuffer("Error at SSHTransportLayer(): ").append(e).toString());
			throw e;
		}

		this.waitForKeyExchange();
	}

	/**
	 * Stops the transport layer. It will wake up a thread waiting on the layer's lock, sends a disconnect packet to the
	 * server, and closes the connection. To reestablish a connection, call the init() method. @throws IOException If anything
	 * happens during the disconnection.
	 */
	public void close() throws IOException {
		// State is cleared before notifying so a woken waiter sees the layer stopped.
		this.running = false;
		this.keyExchangeStatus = KEX_NONE;
		this.authStatus = AUTH_NONE;
		this.serviceStatus = SERVICE_NONE;
		/**
		 * Wake up a thread waiting for kex or a service request to finish.
		 */
		synchronized (lockObj) {
			lockObj.notify();
		}

		/**
		 * Tell the server the application is disconnecting.
		 */
		DisconnectPacket packet = new DisconnectPacket(11);
		try {
			this.packetWriter.writePacket(packet);
		} finally {
			// Runs even if sending the disconnect packet fails.
			this.socket.close();
			this.in.close();
			this.out.close();
		}
	}

	public void run() {
		Packet packet;
		// Kept so that, after a new init replaced the socket, errors from the old connection do
		// not stop the new one.
		Socket socket = this.socket;
		try {
			while (this.running) {
				synchronized (readLock) {
					packet = this.packetReader.readPacket();
				}
				this.doReceiveEvent(packet);
			}
		} catch (IOException e) {
			/**
			 * Wake up a thread waiting for kex or a service request, unless a new connection has started.
			 */
			synchronized (lockObj) {
				if (socket == this.socket) {
					this.running = false;
					lockObj.notify();
				}
			}
			JOptionPane.showMessageDialog(null, new StringBuffer("Conexao Encerrada!\nErro: ").append(e.getMessage()).toString());
		}
	}

	public void doReceiveEvent(Packet packet) throws IOException {
		Vector<TransportListener> listener = null;
		int msgCode = packet.getMessageCode();

		// Codes 0 and above 79 go to connection listeners. Every listener in the chosen list gets
		// the same event, in the order added.
		if (msgCode >= 1 && msgCode <= 49) {
			listener = this.transportListener;
		} else if (msgCode >= 50 && msgCode <= 79) {
			listener = this.authenticationListener;
		} else {
			listener = this.connectionListener;
		}

		if (listener != null && listener.size() > 0) {
			SSHTransportEvent te = new SSHTransportEvent(SSHTransportEvent.MESSAGE_RECEIVED, msgCode, packet.getPayload());

			Enumeration<TransportListener> e = listener.elements();

			while (e.hasMoreElements()) {
				e.nextElement().transportPerformed(te);
			}
		}
	}

	/**
	 * Sends the Packetable packet to the server through the packet writer. @param packet Packetable @throws IOException If any
	 * I/O error occurs.
	 */
	public void writePacket(Packetable packet) throws IOException {
		synchronized (writeLock) {
			this.packetWriter.writePacket(packet);
		}
	}

	/**
	 * Received a disconnect packet. Wakes up a waiting thread and closes the connection.
	 */
	private void receiveDisconnect(byte[] data) throws IOException {
		synchronized (lockObj) {
			lockObj.notify();
		}
		// close sends our own disconnect packet back before closing the socket.
		this.close();
	}

	public void transportPerformed(SSHTransportEvent e) {
		try {
			switch (e.getMessageCode()) {
				case 1: // disconnect
					this.receiveDisconnect(e.getData());
					break;

				case 6: // service accept
					this.receiveRequestSuccess(e.getData());
					break;

				case 20: // kexinit
					this.receiveKeyExchangeInit(e.getData());
					break;

				case 21: // newkeys
					synchronized (readLock) {
						this.receiveNewKeys(e.getData());
					}
					break;

				default:
					// Packets arriving before the first KEXINIT have no method to receive them and
					// are dropped.
					if (this.kexMethod != null) {
						this.kexMethod.transportPerformed(e);
					}
			}
		} catch (IOException ie) {
			// Any failure in handling closes the connection. A failure while closing is ignored.
			ie.printStackTrace();
			JOptionPane.showMessageDialog(null, String.valueOf(ie), "ERRO", JOptionPane.ERROR_MESSAGE);
			try {
				this.close();
			} catch (IOException e1) {
			}
		}
	}

	public String getMD5ServerFingerprint() {
		return this.md5ServerFingerprint;
	}

	public String getMACAlgorithms() {
		// Order is server-to-client, then client-to-server. Shows "null" before negotiation.
		return new StringBuffer(String.valueOf(this.macAlgorithmSC)).append(" / ").append(this.macAlgorithmCS).toString();

	}

	public String getEncryptionAlgorithms() {
		return new StringBuffer(String.valueOf(this.encAlgorithmSC)).append(" / ").append(this.encAlgorithmCS).toString();

	}

	/**
	 * Null until the first KEXINIT has been exchanged.
	 */
	public KEXMethod getKEXMethod() {
		return kexMethod;
	}
}
