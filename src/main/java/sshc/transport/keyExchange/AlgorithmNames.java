package sshc.transport.keyExchange;

import java.util.StringTokenizer;

/** A utility class for tokenizing names of crypto algorithms */

public class AlgorithmNames {

	/**
	 * Tokenizer over the comma-separated algorithm names.
	 */
	private StringTokenizer tokenizer;

	private String algorithmNames;

	public AlgorithmNames(String algorithmNames) {
		this.algorithmNames = algorithmNames;
		tokenizer = new StringTokenizer(algorithmNames, ",");
	}

	/** Returns the next algorithm name
	 * 
	 * @return the next algorithm name or null if no more names
	 */
	
	public String nextAlgorithm() {
		// With an empty string there are no tokens, so the first call already returns null.
		if (tokenizer.hasMoreTokens()) {
			return tokenizer.nextToken();
		} else {
			// Rewinds after the last name so the next call starts the list again; the nested
			// matching loops in KEXInitPacket rely on this to rescan the inner list for each outer
			// name.
			tokenizer = new StringTokenizer(algorithmNames, ",");
			return null;
		}
	}

	/** Checks if the list of algorithm names has more entries
	 * 
	 * @return <code>true</code> if more algorithm names exists
	 */
	
	public boolean hasMoreAlgorithms() {
		return tokenizer.hasMoreTokens();
	}
}
