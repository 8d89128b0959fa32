/*
 * Stand-in SSH server for trying and testing sshc, not part of the client: it hands on to Apache MINA
 * SSHD and offers exactly what the client speaks (diffie-hellman-group1-sha1, an ssh-dss host key made
 * at start, 3des-cbc or none, hmac-md5 or hmac-sha1), password authentication of one user and a shell
 * running /bin/sh -i. It listens on 127.0.0.1 only.
 *
 * Usage: StubSSHServer PORT USER PASSWORD (port 0: a free port; the port is printed)
 */
package sshc.stubs;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.cipher.Cipher;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.mac.Mac;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

public class StubSSHServer {

	public static SshServer start(int port, final String user, final String password) throws IOException {
		SshServer server = ServerBuilder.builder()
				.keyExchangeFactories(Collections.singletonList(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg1)))
				.signatureFactories(Collections.<NamedFactory<Signature>> singletonList(BuiltinSignatures.dsa))
				.cipherFactories(Arrays.<NamedFactory<Cipher>> asList(BuiltinCiphers.tripledescbc, BuiltinCiphers.none))
				.macFactories(Arrays.<NamedFactory<Mac>> asList(BuiltinMacs.hmacmd5, BuiltinMacs.hmacsha1))
				.build();
		SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
		hostKey.setAlgorithm("DSA");
		hostKey.setKeySize(1024);
		server.setKeyPairProvider(hostKey);
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		server.setShellFactory(new ProcessShellFactory("/bin/sh -i", "/bin/sh", "-i"));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		SshServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("localhost:" + server.getPort());
		Thread.currentThread().join();
	}
}
