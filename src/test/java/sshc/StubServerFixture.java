package sshc;

import java.io.IOException;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Timeout;

import sshc.connection.SessionEvent;
import sshc.connection.SessionListener;
import sshc.stubs.StubSSHServer;

/**
 * Starts the stand-in server of stubs/ on a free loopback port for the tests of a class; a test
 * that hangs fails after a minute.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public abstract class StubServerFixture {
	protected static SshServer server;
	protected static String url;

	@BeforeAll
	static void startServer() throws IOException {
		// Port 0 lets the server pick a free port, and url takes the port it actually bound.
		server = StubSSHServer.start(0, "teste", "senha");
		url = "localhost:" + server.getPort();
	}

	@AfterAll
	static void stopServer() throws IOException {
		server.stop(true);
	}

	/** Collects what a session's listener receives, standard output apart from error output. */
	public static class Output implements SessionListener {
		public StringBuffer out = new StringBuffer(), err = new StringBuffer();

		public synchronized void receiveMessage(SessionEvent se) {
			(se.getExtended() ? err : out).append(new String(se.getData()));
			// Wakes every waitFor, which checks its buffer again after each piece of data.
			notifyAll();
		}

		public synchronized void waitFor(StringBuffer buffer, String text) throws InterruptedException {
			while (buffer.indexOf(text) == -1) {
				wait();
			}
		}
	}
}
