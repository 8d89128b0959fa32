/*
 * Manages one SSH session channel: opening it, requesting a shell or pty, and flow control in both
 * directions. The caller runs init and then requestShell or requestPty; each sends a packet and
 * blocks on lockObj. receiveMessage, fed by SSHConnectionProtocol, sets sessionStatus and notifies
 * on that lock. sendData splits outgoing data to fit the peer's window and packet limits.
 * receiveData grows the local window with window adjust messages.
 */
package sshc.connection;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import sshc.transport.ByteBuffer;
import sshc.transport.SSHTransportLayer;

public class SSHSession {
	// flow control. The actual data window
	private int senderChannel;
	/**
	 * The peer's channel number, taken from the open confirmation and put in every outgoing
	 * message. It stays 0 until init succeeds.
	 */
	private int recipientChannel;
	/**
	 * Cumulative window advertised to the peer. It starts at 4096 and grows by 4096 each time
	 * receivedData reaches it.
	 */
	private int windowSize;
	private int maximumPacketSize;

	/**
	 * Total payload bytes received over the session's life. It is never reset and is compared with
	 * the cumulative windowSize.
	 */
	private int receivedData;
	private int sentData;
	
	/**
	 * Bytes the peer still accepts. sendData lowers it and window adjust messages raise it, both
	 * while holding lockObj.
	 */
	private int recipientWindowSize;
	private int recipientMaximumPacketSize;

	private Vector listenerList = new Vector();
	private SSHTransportLayer transportLayer;

	private static final int INCREMENTAL_WINDOW = 4096;

	private int sessionStatus;

	private static final int SESSION_NONE = 0;
	private static final int CHANNEL_OPENING = 1;
	private static final int CHANNEL_FAILURE = 2;
	private static final int CHANNEL_SUCCESS = 3;
	private static final int SHELL_REQUEST = 4;
	private static final int SHELL_FAILURE = 5;
	private static final int SHELL_SUCCESS = 6;

	// Synchronization
	private Object lockObj = new Object();

	public SSHSession(int channel, SSHTransportLayer transportLayer)
			throws IOException {
		this.transportLayer = transportLayer;

		this.senderChannel = channel;
		this.windowSize = INCREMENTAL_WINDOW;
		this.maximumPacketSize = 256;
	}

	public void init() throws IOException {
		MSGChannelOpen channelOpen = new MSGChannelOpen("session",
				this.senderChannel, this.windowSize, this.maximumPacketSize,
				null);
		// The status is set before the write, so a fast reply is not lost. Message 92 sets
		// CHANNEL_FAILURE, which ends the wait with an exception.
		sessionStatus = CHANNEL_OPENING;
		transportLayer.writePacket(channelOpen);

		waitForReply(CHANNEL_OPENING, CHANNEL_SUCCESS, "Canal nao aberto");

	}

	/**
	 * The peer's sender channel becomes the recipient channel here. All fields are set before the
	 * status changes, so the woken init sees them filled.
	 */
	private void receiveConfirmation(byte[] data) throws IOException {
		MSGChannelOpenConfirmation confirmation = new MSGChannelOpenConfirmation();
		confirmation.setData(new ByteBuffer(data));
		this.recipientChannel = confirmation.getSenderChannel();
		this.recipientWindowSize = confirmation.getInitialWindowsSize();
		this.recipientMaximumPacketSize = confirmation.getMaximumPacketSize();
		sessionStatus = CHANNEL_SUCCESS;
		
                synchronized (lockObj) {
			lockObj.notify();
		}
	}

	public void requestShell() throws IOException {
		MSGChannelRequest channelRequest = new MSGChannelRequest(
				this.recipientChannel, "shell", true);
		// Reply 99 sets SHELL_SUCCESS. Reply 100 sets CHANNEL_FAILURE, which also ends the wait
		// and makes it throw.
		sessionStatus = SHELL_REQUEST;
		transportLayer.writePacket(channelRequest);
		waitForReply(SHELL_REQUEST, SHELL_SUCCESS, "Pedido de shell recusado");
	}

	public void requestPty() throws IOException {

		ByteBuffer buffer = new ByteBuffer();
		// Terminal fields of a pty-req: terminal type, 80 columns, 20 rows, 640 by 480 pixels, and
		// an empty terminal modes string.
		buffer.putString("vt100");
		buffer.putInt(80);
		buffer.putInt(20);
		buffer.putInt(640);
		buffer.putInt(480);
		buffer.putString("");
		MSGChannelRequest channelRequest = new MSGChannelRequest(
				this.recipientChannel, "pty-req", true, buffer.getBytes());
		// Success and failure replies both end this wait; a failure is then reported.
		sessionStatus = SHELL_REQUEST;
		transportLayer.writePacket(channelRequest);
		waitForReply(SHELL_REQUEST, SHELL_SUCCESS, "Pedido de pty recusado");
	}

	/**
	 * Waits while the status is still <code>pending</code>; fails with <code>failure</code> unless the reply set
	 * <code>success</code>.
	 */
	private void waitForReply(int pending, int success, String failure) throws IOException {
		try {
			synchronized (lockObj) {
				// An interrupt simply ends the wait, and the check below then reports the failure.
				while (sessionStatus == pending) {
					lockObj.wait();
				}
			}
		} catch (InterruptedException e) {
		}
		if (sessionStatus != success) {
			throw new IOException(failure);
		}
	}

	private void receiveChannelFailure(byte[] data) throws IOException {

		sessionStatus = CHANNEL_FAILURE;
		synchronized (lockObj) {
			lockObj.notify();
		}
	}

	private void receiveShellFailure(byte[] data) throws IOException {

		sessionStatus = SHELL_FAILURE;
		synchronized (lockObj) {
			lockObj.notify();
		}
	}

	private void receiveShellSuccess(byte[] data) throws IOException {

		sessionStatus = SHELL_SUCCESS;
		synchronized (lockObj) {
			lockObj.notify();
		}
	}

	public void addSessionListener(SessionListener listener) {
		listenerList.add(listener);
	}

	public void receiveMessage(SessionEvent se) {

		try {
			switch (se.getMessageCode()) {
			case 91:
				receiveConfirmation(se.getData());
				break;
			case 92:// CHANNEL_OPEN_FAILURE
				receiveChannelFailure(se.getData());
				break;
			case 93:// CHANNEL_WINDOW_ADJUST
				ByteBuffer adjust = new ByteBuffer(se.getData());
				// Offset 5 skips the code byte and the 4-byte channel number. notifyAll also wakes
				// waitForReply callers, who go back to waiting because of their loop check.
				adjust.seek(5);
				synchronized (lockObj) {
					this.recipientWindowSize += adjust.getInt();
					lockObj.notifyAll();
				}
				break;
			case 94:// SESSION_DATA
			case 95:// SESSION_EXTENDED_DATA
				ByteBuffer buffer = new ByteBuffer(se.getData());
				// The data starts at offset 5. For code 95 it starts at offset 9, after the type
				// code is skipped.
				buffer.seek(5);
				boolean extended = false;
				if (se.getMessageCode() == 95) {
					extended = true;
					// skip the data type code
					buffer.getInt();
				}
				SessionEvent se2 = new SessionEvent(buffer.getMPBytes(),
						se.getMessageCode());
				se2.setExtended(extended);
				// The received bytes are counted before the listeners run, so window adjusts go
				// out even when there are no listeners.
				receiveData(se2.getData());
				// Every listener gets the same event object, with this session as its sender.
				if (listenerList.size() > 0) {
					se2.setSender(this);

					for (Enumeration e = listenerList.elements(); e
							.hasMoreElements();) {
						SessionListener listener = (SessionListener) e
								.nextElement();
						listener.receiveMessage(se2);
					}
				}
				break;
			case 99:// CHANNEL_SUCCESS;
				receiveShellSuccess(se.getData());
				break;
			case 100:// CHANNEL_FAILURE
				receiveChannelFailure(se.getData());
				break;
			}
		} catch (IOException ie) {
		}

	}

	/**
	 * Example: with windowSize 4096 and receivedData reaching 9000 in one step, the loop runs
	 * twice. It sends two adjusts and raises windowSize to 12288. A failed write is ignored, but
	 * the window is still raised.
	 */
	private void receiveData(byte[] data) {
		this.receivedData += data.length;
		while (this.receivedData >= this.windowSize) {
			this.windowSize += INCREMENTAL_WINDOW;
			MSGChannelWindowAdjust msg = new MSGChannelWindowAdjust(this.recipientChannel, INCREMENTAL_WINDOW);
			try {
				transportLayer.writePacket(msg);
			} catch (IOException ioe) {
			}
		}
	}

	public void sendData(byte[] data) throws IOException {
            
		// Data goes out in pieces that fit the peer's maximum packet size and the window it has
		// left; when the window is used up, this waits for the peer's window adjust.
		for (int offset = 0, size; offset < data.length; offset += size) {
			synchronized (lockObj) {
				try {
					while (this.recipientWindowSize <= 0) {
						lockObj.wait();
					}
				} catch (InterruptedException e) {
					throw new IOException("InterruptedException:" + e);
				}
				// Example: 1000 bytes with a window of 300 and a packet limit of 256 go out as 256
				// bytes, then 44 bytes. The window is then 0, so the loop waits for an adjust
				// before sending more.
				size = Math.min(data.length - offset, Math.min(this.recipientWindowSize, this.recipientMaximumPacketSize));
				this.recipientWindowSize -= size;
			}
			byte[] piece = new byte[size];
			System.arraycopy(data, offset, piece, 0, size);
			this.sentData += piece.length;
			MSGChannelData channelData = new MSGChannelData(this.recipientChannel, piece);
			transportLayer.writePacket(channelData);
		}
	}
	
	public int getReceivedBytes() {
		return this.receivedData;
	}
	
	/**
	 * Cumulative value, not the space remaining.
	 */
	public int getWindowSize() {
		return this.windowSize;
	}
}
