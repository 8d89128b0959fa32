/*
 * Builds, writes and reads the key-exchange init message (code 20), and picks the cipher and MAC
 * names both sides share. The static builders fill the twelve fields with this client's offer.
 * getData writes the fields in a fixed order and setData reads them back in that same order, so
 * the two must change together. In the negotiation methods, the packet they are called on stands
 * for the server's offer and the argument for the client's.
 */
package sshc.transport.keyExchange;

import sshc.transport.ByteBuffer;
import sshc.transport.Packetable;
import sshc.transport.Random;
import sshc.transport.SSHProtocolException;

public class KEXInitPacket implements Packetable {

	private byte[] cookie;

	private String kex_algorithms;

	private String server_host_key_algorithms;

	private String encryption_algorithms_client_to_server;

	private String encryption_algorithms_server_to_client;

	private String mac_algorithms_client_to_server;

	private String mac_algorithms_server_to_client;

	private String compression_algorithms_client_to_server;

	private String compression_algorithms_server_to_client;

	private String languages_client_to_server;

	private String languages_server_to_client;

	private boolean first_kex_packet_follows;

	public KEXInitPacket() {
	}

	public KEXInitPacket(byte[] buffer) throws SSHProtocolException {
		this(new ByteBuffer(buffer));
	}

	public KEXInitPacket(ByteBuffer buffer) throws SSHProtocolException {
	}

	/**
	 * Offers only 3des-cbc and hmac-md5 in each direction, with no compression. Each call draws a
	 * new 16-byte cookie from Random.getBytes.
	 */
	public static KEXInitPacket getOwnKeyExchangeNegotiation() {
		KEXInitPacket keyExchange = new KEXInitPacket();
		keyExchange.cookie = Random.getBytes(16);
		keyExchange.kex_algorithms = "diffie-hellman-group1-sha1";
		keyExchange.server_host_key_algorithms = "ssh-dss";
		keyExchange.encryption_algorithms_client_to_server = "3des-cbc";
		keyExchange.encryption_algorithms_server_to_client = "3des-cbc";
		keyExchange.mac_algorithms_client_to_server = "hmac-md5";
		keyExchange.mac_algorithms_server_to_client = "hmac-md5";
		keyExchange.compression_algorithms_client_to_server = "none";
		keyExchange.compression_algorithms_server_to_client = "none";
		keyExchange.languages_client_to_server = "";
		keyExchange.languages_server_to_client = "";
		keyExchange.first_kex_packet_follows = false;
		return keyExchange;
	}

	/**
	 * Offers the same as getOwnKeyExchangeNegotiation, but with encryption "none" both ways and
	 * hmac-sha1 as the MAC. SSHEncryptionFactory returns null for "none".
	 */
	public static KEXInitPacket getNoEncryptKeyExchangeNegotiation() {
		KEXInitPacket keyExchange = new KEXInitPacket();
		keyExchange.cookie = Random.getBytes(16);
		keyExchange.kex_algorithms = "diffie-hellman-group1-sha1";
		keyExchange.server_host_key_algorithms = "ssh-dss";
		keyExchange.encryption_algorithms_client_to_server = "none";
		keyExchange.encryption_algorithms_server_to_client = "none";
		keyExchange.mac_algorithms_client_to_server = "hmac-sha1";
		keyExchange.mac_algorithms_server_to_client = "hmac-sha1";
		keyExchange.compression_algorithms_client_to_server = "none";
		keyExchange.compression_algorithms_server_to_client = "none";
		keyExchange.languages_client_to_server = "";
		keyExchange.languages_server_to_client = "";
		keyExchange.first_kex_packet_follows = false;
		return keyExchange;
	}

	public byte[] getData() {
		// The size is 17 bytes for the code and cookie, plus each list's length and 4 more for
		// each of the ten lists, then 1 for the boolean and 4 for the final int. With the lists
		// from getOwnKeyExchangeNegotiation this is 17+73+40+1+4 = 135.
		int size = 17 + kex_algorithms.length() + 4
				+ server_host_key_algorithms.length() + 4
				+ encryption_algorithms_client_to_server.length() + 4
				+ encryption_algorithms_server_to_client.length() + 4
				+ mac_algorithms_client_to_server.length() + 4
				+ mac_algorithms_server_to_client.length() + 4
				+ compression_algorithms_client_to_server.length() + 4
				+ compression_algorithms_server_to_client.length() + 4
				+ languages_client_to_server.length() + 4
				+ languages_server_to_client.length() + 4 + 1 + 4;

		ByteBuffer buffer = new ByteBuffer(size);
		buffer.putByte((byte) 20);
		buffer.putBytes(cookie);
		buffer.putString(kex_algorithms);
		buffer.putString(server_host_key_algorithms);
		buffer.putString(encryption_algorithms_client_to_server);
		buffer.putString(encryption_algorithms_server_to_client);
		buffer.putString(mac_algorithms_client_to_server);
		buffer.putString(mac_algorithms_server_to_client);
		buffer.putString(compression_algorithms_client_to_server);
		buffer.putString(compression_algorithms_server_to_client);
		buffer.putString(languages_client_to_server);
		buffer.putString(languages_server_to_client);
		buffer.putBoolean(first_kex_packet_follows);
		// This trailing zero int is read and dropped by setData, which keeps both layouts the
		// same.
		buffer.putInt(0);
		return buffer.getBytes();
	}

	public void setData(ByteBuffer buffer) throws SSHProtocolException {
		// A buffer that does not start with code 20 is rejected before any field is read.
		byte kexCode = buffer.getByte();
		if (kexCode != 20)
			throw new SSHProtocolException("SSH_MSG_KEXINIT expected");
		cookie = buffer.getBytes(16);
		kex_algorithms = buffer.getString();
		server_host_key_algorithms = buffer.getString();
		encryption_algorithms_client_to_server = buffer.getString();
		encryption_algorithms_server_to_client = buffer.getString();
		mac_algorithms_client_to_server = buffer.getString();
		mac_algorithms_server_to_client = buffer.getString();
		compression_algorithms_client_to_server = buffer.getString();
		compression_algorithms_server_to_client = buffer.getString();
		languages_client_to_server = buffer.getString();
		languages_server_to_client = buffer.getString();
		first_kex_packet_follows = buffer.getBoolean();
		buffer.getInt();
	}

	/**
	 * Returns the first name in the client's client-to-server cipher list that also appears in
	 * this packet's list, or null when the two share none.
	 */
	public String getEncryptionAlgorithmCS(KEXInitPacket clientPacket) {
		AlgorithmNames serverAlgorithms = new AlgorithmNames(
				encryption_algorithms_client_to_server);

		AlgorithmNames clientAlgorithms = new AlgorithmNames(
				clientPacket.encryption_algorithms_client_to_server);

		String clientAlg;
		// The inner loop can rescan the server list for each client name because nextAlgorithm
		// rebuilds its tokenizer when it returns null. For client "3des-cbc,none" and server
		// "none", 3des-cbc finds no match, the server list resets, and then none matches.
		while ((clientAlg = clientAlgorithms.nextAlgorithm()) != null) {
			String serverAlg;
			while ((serverAlg = serverAlgorithms.nextAlgorithm()) != null) {
				if (serverAlg.equals(clientAlg))
					return clientAlg;
			}
		}
		return null;
	}

	/**
	 * Does the same pairing as getEncryptionAlgorithmCS, but over the server-to-client lists.
	 */
	public String getEncryptionAlgorithmSC(KEXInitPacket clientPacket) {
		AlgorithmNames serverAlgorithms = new AlgorithmNames(
				encryption_algorithms_server_to_client);

		AlgorithmNames clientAlgorithms = new AlgorithmNames(
				clientPacket.encryption_algorithms_server_to_client);

		String clientAlg;
		while ((clientAlg = clientAlgorithms.nextAlgorithm()) != null) {
			String serverAlg;
			while ((serverAlg = serverAlgorithms.nextAlgorithm()) != null) {
				if (serverAlg.equals(clientAlg))
					return clientAlg;
			}
		}
		return null;
	}

	public String getMACAlgorithmCS(KEXInitPacket clientPacket) {
		AlgorithmNames serverAlgorithms = new AlgorithmNames(
				mac_algorithms_client_to_server);

		AlgorithmNames clientAlgorithms = new AlgorithmNames(
				clientPacket.mac_algorithms_client_to_server);

		return getAlgorithmGuess(serverAlgorithms, clientAlgorithms);
	}

	public String getMACAlgorithmSC(KEXInitPacket clientPacket) {
		AlgorithmNames serverAlgorithms = new AlgorithmNames(
				mac_algorithms_server_to_client);

		AlgorithmNames clientAlgorithms = new AlgorithmNames(
				clientPacket.mac_algorithms_server_to_client);

		return getAlgorithmGuess(serverAlgorithms, clientAlgorithms);
	}

	/**
	 * The outer loop follows the client's order. Client "hmac-md5,hmac-sha1" against server
	 * "hmac-sha1,hmac-md5" therefore gives hmac-md5. With no common name the result is null.
	 */
	private String getAlgorithmGuess(AlgorithmNames serverAlgorithms,
			AlgorithmNames clientAlgorithms) {
		String clientAlg;
		while ((clientAlg = clientAlgorithms.nextAlgorithm()) != null) {
			String serverAlg;
			while ((serverAlg = serverAlgorithms.nextAlgorithm()) != null) {
				if (serverAlg.equals(clientAlg))
					return clientAlg;
			}
		}
		return null;
	}

	public int getMessageCode() {
		return 20;
	}
}
