/*
 * Status strip showing the MAC and cipher text, the server fingerprint, and a button that opens a
 * KEXStatusFrame for the key exchange last given to setKEXMethod. The setters only replace label
 * text or the stored reference and do no other work.
 */
package sshc.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import sshc.transport.keyExchange.KEXMethod;

public class SSHStatusBar extends JPanel {
	private JLabel mac, cipher, fingerprint;
	private JButton kexButton;
	private KEXMethod kex;

	public SSHStatusBar() {
		super();

		// Placeholders stay until the matching setter is first called.
		mac = new JLabel("none / none", JLabel.CENTER);
		cipher = new JLabel("none / none", JLabel.CENTER);
		fingerprint = new JLabel("fp: - ");
		kexButton = new JButton("KEX Status");

		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(mac);
		add(cipher);
		add(fingerprint);
		add(kexButton);

		Font font = new Font("Serif", Font.PLAIN, 10);
		Border border = BorderFactory.createLineBorder(Color.black);

		mac.setFont(font);
		mac.setBorder(border);
		// FlowLayout honours preferred sizes, so these boxes keep fixed widths whatever text they
		// hold.
		mac.setPreferredSize(new Dimension(100, 20));

		cipher.setFont(font);
		cipher.setBorder(border);
		cipher.setPreferredSize(new Dimension(100, 20));

		fingerprint.setFont(font);
		fingerprint.setBorder(border);
		fingerprint.setPreferredSize(new Dimension(300, 20));

		kexButton.setFont(font);
		kexButton.setMargin(new Insets(0, 0, 0, 0));
		kexButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Until setKEXMethod receives a non-null value, clicks do nothing.
				if (kex != null) {
					// Each click builds a new window reading the current values.
					KEXStatusFrame kexFrame = new KEXStatusFrame(kex);
					kexFrame.show();
				}
			}
		});
	}

	public void setKEXMethod(KEXMethod kex) {
		this.kex = kex;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint.setText(new StringBuffer("fp:").append(fingerprint).toString());
	}

	public void setCipher(String cipher) {
		this.cipher.setText(cipher);
	}

	public void setMac(String mac) {
		this.mac.setText(mac);
	}
}
