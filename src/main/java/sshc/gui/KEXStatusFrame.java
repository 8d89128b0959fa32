/*
 * Shows the shared secret K, exchange hash H and server key of a key exchange as hex, each after a
 * line of asterisks, in a scrollable monospaced text window.
 */
package sshc.gui;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sshc.transport.Packet;
import sshc.transport.keyExchange.KEXMethod;

public class KEXStatusFrame extends JFrame {

	private KEXMethod kex;

	/**
	 * Construtor básico
	 */
	public KEXStatusFrame(KEXMethod kex) {
		super();
		this.kex = kex;

		Font font = new Font("Monospaced", Font.PLAIN, 11);
		
		final JTextArea text = new JTextArea();
		text.setFont(font);
		
		String sep = "*********************************\n";
		
		// Values are read once here; the text never updates afterward.
		text.append("\n"+sep+"K:"+Packet.toHex(kex.getK()));
		text.append("\n"+sep+"H:"+Packet.toHex(kex.getH()));
		text.append("\n"+sep+"Server Key:"+Packet.toHex(kex.getServerKey()));

		
		getContentPane().add(new JScrollPane(text));

		setSize(530, 600);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}
}
