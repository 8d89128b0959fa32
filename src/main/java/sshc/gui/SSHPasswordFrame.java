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
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog asking for the login and password; both stay null when Cancel is pressed or the
 * dialog is closed.
 */
public class SSHPasswordFrame extends JDialog {
	/** <code>JTextField(o default quando der new.. mas tem outro JTexField com crip) que contem o textbox onde entra o nome do usuário */
	private JTextField userNameText;
	/** <code>JTextField</code> extendido que transforma o texto digitado em uma sequencia de "*" */
	private JPasswordField passwordText;
	/** Nome do usuário */
	private String userName;
	/** senha do usuário. Char[] porque a senha deve ser encapsulada logo após a digitação. */
	private char[] password;

	/**
	 * Construtor Básico
	 */
	public SSHPasswordFrame(Frame owner) {
		// Modal, so show returns only after OK, Cancel or closing, and the getters can be read
		// right after it.
		super(owner, true);

		userNameText = new JTextField();
		passwordText = new JPasswordField();

		JPanel pane1 = new JPanel();
		pane1.setLayout(new GridLayout(2, 2));
		pane1.add(new JLabel("login"));
		pane1.add(userNameText);
		pane1.add(new JLabel("senha"));
		pane1.add(passwordText);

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
				userName = userNameText.getText();
				// Both values are taken together on OK, so a non-null user name always comes with
				// a non-null password array.
				password = passwordText.getPassword();
				hide();
			}
		});

		getContentPane().add(pane2, BorderLayout.SOUTH);

		setSize(200, 100);
		setResizable(false);
	}

	/**
	 * Retorna o nome do usuário
	 * 
	 * @return <code>String</code> user name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Retorna a senha do usuário
	 * 
	 * @return <code>char[]</code> password
	 */
	public char[] getPassword() {
		// Returns the array itself, not a copy; callers that keep it see any later change made to
		// it.
		return password;
	}
}
