package sshc;

import java.io.IOException;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Timeout;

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
		server = StubSSHServer.start(0, "teste", "senha");
		url = "localhost:" + server.getPort();
	}

	@AfterAll
	static void stopServer() throws IOException {
		server.stop(true);
	}
}
