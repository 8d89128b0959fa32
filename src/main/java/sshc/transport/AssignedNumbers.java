package sshc.transport;

import java.util.HashMap;

/**
 * Names of the SSH message numbers (RFC 4250, 4.1), as shown in the traffic list.
 */
public class AssignedNumbers {
	/**
	 * Maps each message code, as an Integer, to its name; it is filled once by the static block
	 * below.
	 */
	private static HashMap names = new HashMap();

	static {
		// Code and name pairs. The length must stay even, or constants[i + 1] fails while the
		// class loads.
		String[] constants = {
			"1", "SSH_MSG_DISCONNECT",
			"2", "SSH_MSG_IGNORE",
			"3", "SSH_MSG_UNIMPLEMENTED",
			"4", "SSH_MSG_DEBUG",
			"5", "SSH_MSG_SERVICE_REQUEST",
			"6", "SSH_MSG_SERVICE_ACCEPT",
			"20", "SSH_MSG_KEXINIT",
			"21", "SSH_MSG_NEWKEYS",
			"30", "SSH_MSG_KEXDH_INIT",
			"31", "SSH_MSG_KEXDH_REPLY",
			"50", "SSH_MSG_USERAUTH_REQUEST",
			"51", "SSH_MSG_USERAUTH_FAILURE",
			"52", "SSH_MSG_USERAUTH_SUCCESS",
			"53", "SSH_MSG_USERAUTH_BANNER",
			"80", "SSH_MSG_GLOBAL_REQUEST",
			"81", "SSH_MSG_REQUEST_SUCCESS",
			"82", "SSH_MSG_REQUEST_FAILURE",
			"90", "SSH_MSG_CHANNEL_OPEN",
			"91", "SSH_MSG_CHANNEL_OPEN_CONFIRMATION",
			"92", "SSH_MSG_CHANNEL_OPEN_FAILURE",
			"93", "SSH_MSG_CHANNEL_WINDOW_ADJUST",
			"94", "SSH_MSG_CHANNEL_DATA",
			"95", "SSH_MSG_CHANNEL_EXTENDED_DATA",
			"96", "SSH_MSG_CHANNEL_EOF",
			"97", "SSH_MSG_CHANNEL_CLOSE",
			"98", "SSH_MSG_CHANNEL_REQUEST",
			"99", "SSH_MSG_CHANNEL_SUCCESS",
			"100", "SSH_MSG_CHANNEL_FAILURE" };

		for (int i = 0; i < constants.length; i += 2) {
			// Keys are Integers parsed from the strings, so a lookup by new Integer(code) finds
			// them by equal value.
			names.put(new Integer(constants[i]), constants[i + 1]);
		}
	}

	/**
	 * Retorna o nome da mensagem de código <code>code</code>
	 * 
	 * @return <code>String</code> nome da mensagem, ou "SSH_MSG_?" seguido do código se ele não for conhecido
	 */
	public static String getConstantName(int code) {
		String name = (String) names.get(new Integer(code));
		if (name == null) {
			// An unknown code such as 7 gives "SSH_MSG_?7".
			return new StringBuffer("SSH_MSG_?").append(code).toString();
		}
		return name;
	}
}
