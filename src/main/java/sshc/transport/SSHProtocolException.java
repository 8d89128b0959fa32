package sshc.transport;

import java.net.ProtocolException;

/**
 * Signals malformed SSH data, such as a bad packet length or MAC.
 */
public class SSHProtocolException extends ProtocolException {

	public SSHProtocolException(String str) {
		super(str);		
	}

}
