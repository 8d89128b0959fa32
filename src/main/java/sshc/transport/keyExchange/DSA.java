package sshc.transport.keyExchange;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;

import sshc.transport.ByteBuffer;

/** Verifies ssh-dss signatures */

public class DSA {
	/**
	 * Checks the server's signature of the exchange hash
	 * 
	 * @param y, p, q, g the server's DSA public key
	 * @param h the signed data, hashed with SHA-1 before the check
	 * @param signature the ssh-dss blob: string "ssh-dss", then a string holding r and s
	 * @return <code>true</code> if the signature is valid
	 */
	public static boolean verify(BigInteger y, BigInteger p, BigInteger q, BigInteger g, byte[] h, byte[] signature) {
		ByteBuffer blob = new ByteBuffer(signature);
		// Skips the algorithm name, so that the next string read holds r and s.
		blob.getString();
		try {
			// r and s as two 20-byte integers, as the ssh-dss blob holds them
			Signature dsa = Signature.getInstance("SHA1withDSAinP1363Format");
			dsa.initVerify(KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(y, p, q, g)));
			dsa.update(h);
			return dsa.verify(blob.getMPBytes());
		} catch (GeneralSecurityException e) {
			// A bad key or a signature of the wrong length gives false, not an exception.
			return false;
		}
	}
}
