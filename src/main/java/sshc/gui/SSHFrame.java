package sshc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import sshc.authentication.AuthenticationProtocol;
import sshc.connection.SSHConnectionProtocol;
import sshc.connection.SSHSession;
import sshc.connection.SessionEvent;
import sshc.connection.SessionListener;
import sshc.transport.SSHTransportLayer;

/**
 * <code>JFrame</code> principal do SSH Client
 *  
 */
public class SSHFrame extends JFrame {
	/** Transport layer */
	private SSHTransportLayer transportLayer;
	/** Connection protocol */
	private SSHConnectionProtocol connectionProtocol;
	/** Current shell */
	SSHSession shell;
	/** icons */
	private ImageIcon iconConnected, iconDisconnected, iconReKey;
	/** <code>TextArea</code> onde serão mostradas as saidas da shell */
	private TextArea text;
	/** <code>TextField</code> de entrada de dados da shell */
	private TextField inputText;
	/** <code>List</code> onde será mostrado o trafego dos pacotes */
	private JList list;
	/** <code>Button</code> que mostra se a conexão está ativa e se clicado tenta conectar ou fechar a conexão */
	private JButton connectButton;
	/** <code>Button</code> que tenta redefinir os algoritmos de encriptografia e mais utilizados. */
	private JButton reKeyButton;
	/** Barra de status */
	private SSHStatusBar statusBar;
	/** Boolean que indica se o cliente está ou nao conectado */
	private boolean connected;

	/**
	 * Construtor Básico
	 */
	public SSHFrame(SSHTransportLayer transportLayer, SSHConnectionProtocol connectionProtocol) throws IOException {
		// Builds the main window: toolbar on top, status bar at the bottom, shell output beside
		// the packet list in the centre and the input line below them.
		super();

		iconConnected = new ImageIcon(Toolkit.getDefaultToolkit().getImage(SSHFrame.class.getResource("images/tool_offline_mode_on.png")));
		iconDisconnected = new ImageIcon(Toolkit.getDefaultToolkit().getImage(SSHFrame.class.getResource("images/tool_offline_mode_off.png")));
		iconReKey = new ImageIcon(Toolkit.getDefaultToolkit().getImage(SSHFrame.class.getResource("images/tool_restart.png")));

		text = new TextArea(20, 40);
		inputText = new TextField();
		list = new JList();
		connectButton = new JButton(iconDisconnected);
		reKeyButton = new JButton(iconReKey);
		statusBar = new SSHStatusBar();

		this.transportLayer = transportLayer;
		this.connectionProtocol = connectionProtocol;

		setTitle("SSHClient v1.0 - JAVA ROX");

		text.setFont(new Font("Monospaced", Font.PLAIN, 11));
		text.setBackground(Color.black);
		text.setForeground(Color.green);

		list.setFont(new Font("Monospaced", Font.PLAIN, 10));

		// Tool Bar
		JToolBar toolBar = new JToolBar();
		connectButton.addActionListener(new ConnectButtonListener());
		connectButton.setMargin(new Insets(0, 0, 0, 0));
		connectButton.setToolTipText("Conectar/Desconectar");
		connectButton.setText("Conectar/Desconectar");

		reKeyButton.addActionListener(new ReKeyButtonListener());
		reKeyButton.setMargin(new Insets(0, 0, 0, 0));
		reKeyButton.setToolTipText("Nova troca de chaves");
		reKeyButton.setText("Re-Key");

		// arranja os botoes
		toolBar.add(connectButton);
		toolBar.add(reKeyButton);

		toolBar.setFloatable(false);
		getContentPane().add(toolBar, BorderLayout.NORTH);

		getContentPane().add(statusBar, BorderLayout.SOUTH);

		JPanel pane1 = new JPanel();
		pane1.setLayout(new BorderLayout());

		pane1.add(inputText, BorderLayout.SOUTH);

		JPanel panelist = new JPanel();
		panelist.setLayout(new BorderLayout());
		panelist.add(new JLabel("Trafego: Cliente <-> Servidor"), BorderLayout.NORTH);
		panelist.add(new JScrollPane(list), BorderLayout.CENTER);
		pane1.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, text, panelist));

		getContentPane().add(pane1);

		// event handlers //
		inputText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Input typed before a shell exists is kept in the field and not sent.
				if (shell == null) {
					return;
				}

				try {
					// A newline is appended so the remote shell receives a complete line; send
					// failures are ignored and the text then stays in the field.
					shell.sendData(new StringBuffer(inputText.getText()).append("\n").toString().getBytes());
					inputText.setText("");
				} catch (IOException ie) {
				}
			}
		});

		// envia cada tecla pressionada na area de texto para a shell
		text.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (shell == null) {
					return;
				}
				try {
					// Each typed key is sent as its character at once, so the remote side gets
					// keystrokes even without pressing Enter.
					shell.sendData(String.valueOf(e.getKeyChar()).getBytes());
				} catch (IOException ie) {
				}
			}
		});

		connected = false;

		setSize(600, 400);
		show();

		// adiciona o handler de pacotes
		transportLayer.addPacketListener(new PacketHandler(list));

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * <code>SessionListener</code> da shell
	 */
	private class ShellHandler implements SessionListener {
		/**
		 * Escreve os dados recebidos da shell no <code>TextArea</code>
		 * 
		 * @param e
		 *            <code>SSHSessionEvent</code> dos dados recebidos
		 */
		public void receiveMessage(SessionEvent e) {
			text.append(new String(e.getData()));
		}
	}

	/**
	 * <code>ActionListener</code> do botão de conexão. Se o cliente estiver conectado tenta desconectá-lo e se n estiver tenta conecta-lo
	 */
	private class ConnectButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Not connected: ask for a host, then connect; connected: close the transport and drop
			// the shell.
			if (!connected) {
				SSHHostFrame frame = new SSHHostFrame(SSHFrame.this);
				frame.setLocation(getLocation());
				// The host dialog is modal, so show blocks until OK or Cancel; Cancel leaves the
				// host name null and aborts.
				frame.show();
				String url = frame.getHostName();
				
				if (url == null) {
					return;
				}
				connect(url);
			} else {
				try {
					transportLayer.close();
					text.append("\nConexao Fechada\n");
					shell = null;
				} catch (IOException ie) {
					JOptionPane.showMessageDialog(SSHFrame.this, new StringBuffer("Nao foi possivel desconectar\nMotivo: ").append(ie).toString(), "Erro", JOptionPane.ERROR_MESSAGE);
				}
				// The state is reset even when close failed, so the next click offers to connect
				// again.
				connected = false;
				connectButton.setIcon(iconDisconnected);
			}
		}
	}

	/**
	 * <code>ActionListener</code> para tentar renovar o algoritmos utilizados pelo cliente.
	 */
	private class ReKeyButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (connected) {
				try {
					transportLayer.rekey();
					updateStatusBar();
				} catch (IOException ie) {
					JOptionPane.showMessageDialog(SSHFrame.this, new StringBuffer("Nao foi possivel retrocar as chaves.\nMotivo: ").append(ie).toString(), "Erro", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Conecta o cliente no host informado
	 * 
	 * @param url
	 *            host em que o cliente deve se conectar
	 */
	public void connect(final String url) {
		// Connecting runs on its own thread so the network handshake and the modal login dialogs
		// do not freeze this window's event handling.
		new Thread(new Runnable() {
			public void run() {
				try {
					transportLayer.init(url);
					// The status bar is filled right after the transport is set up, before
					// authentication.
					updateStatusBar();
					if (showLogin()) {
						// connected and its icon are set before the shell is created, so after a
						// failure in createShell the connection can still be closed.
						connected = true;
						connectButton.setIcon(iconConnected);
						shell = connectionProtocol.createShell(new ShellHandler());
					}
				} catch (IOException e) {
					JOptionPane.showMessageDialog(SSHFrame.this, new StringBuffer("Nao foi possivel conectar em ").append(url).append("\n").append("Motivo: ").append(e).toString(), "Erro", JOptionPane.ERROR_MESSAGE);
				}
			}
		}).start();
	}

	/**
	 * Mostra o dialog pedindo pelo user name e senha
	 * 
	 * @return <code>boolean</code>, se o cliente está autenticado
	 */
	public boolean showLogin() throws IOException {
		// Keeps asking for credentials until authentication succeeds or the user cancels; cancel
		// leaves the user name null and ends the loop.
		boolean success = false;
		String user, password;
		AuthenticationProtocol ap = new AuthenticationProtocol(transportLayer);

		while (!success) {
			SSHPasswordFrame frame = new SSHPasswordFrame(this);
			frame.setLocation(getLocation());
			frame.show();
			user = frame.getUserName();

			if (user == null) {
				break;
			}

			password = new String(frame.getPassword());
			// Spaces around the user name and password are removed before they are sent.
			success = ap.authenticate(user.trim(), password.trim());
		}

		// On cancel the transport is closed here.
		if (!success) {
			transportLayer.close();
		}

		return success;
	}

	/**
	 * Atualiza a barra de status com os dados da camada de transporte
	 */
	public void updateStatusBar() {
		statusBar.setFingerprint(transportLayer.getMD5ServerFingerprint());
		statusBar.setMac(transportLayer.getMACAlgorithms());
		statusBar.setCipher(transportLayer.getEncryptionAlgorithms());
		statusBar.setKEXMethod(transportLayer.getKEXMethod());
	}

	public static void main(String[] args) throws IOException {
		SSHTransportLayer transportLayer = new SSHTransportLayer();
		SSHConnectionProtocol cp = new SSHConnectionProtocol(transportLayer);
		new SSHFrame(transportLayer, cp);
	}
}
