/*
 * Modal dialog that asks for the host to connect to. A caller's show() blocks until OK or Cancel
 * hides it, after which getHostName returns the typed text, or null if OK was never pressed.
 */
package sshc.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SSHHostFrame extends JDialog {
	/** <code>JTextField</code> que contem o textbox onde entra o ip em que o cliente se conectara. exemplo: 10.0.0.2 */
	private JTextField hostText;
	private String hostName;

	public SSHHostFrame(Frame owner) {
		// Modality is what lets show() block the caller.
		super(owner, true);

		hostText = new JTextField();

		JPanel pane1 = new JPanel();
		// With two rows fixed, GridLayout derives one column, so the label sits above the field.
		pane1.setLayout(new GridLayout(2, 2));
		pane1.add(new JLabel("host"));
		pane1.add(hostText);

		getContentPane().add(pane1);

		JPanel pane2 = new JPanel();
		JButton cancelButton = new JButton("Cancelar");
		pane2.add(cancelButton);

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hide();
			}
		});

		JButton okButton = new JButton("OK");
		okButton.setDefaultCapable(true);
		pane2.add(okButton);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An empty field gives an empty string here, not null.
				hostName = hostText.getText();
				hide();
			}
		});

		getContentPane().add(pane2, BorderLayout.SOUTH);

		setSize(200, 100);
		setResizable(false);
	}

	/**
	 * Retorna o valor do ip
	 * 
	 * @return <code>String</code> ip
	 */
	public String getHostName() {
		return hostName;
	}
}
