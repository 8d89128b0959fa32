package sshc.gui;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;

import sshc.transport.AssignedNumbers;
import sshc.transport.Packet;
import sshc.transport.PacketListener;
import sshc.transport.SSHPacketEvent;

/**
 * Records every SSH packet sent or received, keeping the list rows and the packets vector in the
 * same order so a row index is also the packet index.
 */
class PacketHandler implements PacketListener {
	private DefaultListModel listModel;
	/** <code>JList</code> onde cada elemento representa um pacote SSH */
	JList list;
	Vector packets;

	/**
	 * Constrói o handler de pacotes
	 */
	public PacketHandler(JList list) {
		super();

		this.listModel = new DefaultListModel();

		this.list = list;
		this.packets = new Vector();

		list.setModel(listModel);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click opens the full dump of the selected packet in a dialog titled
				// with its index, for example "Packet#3".
				if (e.getClickCount() >= 2) {
					// getSelectedIndex returns -1 when nothing is selected, and the null check
					// then returns.
					int id = PacketHandler.this.list.getSelectedIndex();
					Packet p = id < 0 ? null : (Packet) PacketHandler.this.packets.get(id);
					if (p == null) {
						return;
					}

					String str = p.toString();
					JOptionPane jo = new JOptionPane(str);
					JDialog jd = jo.createDialog(null, new StringBuffer("Packet#").append(id).toString());
					jd.getRootPane().setFont(new Font("Monospaced", Font.PLAIN, 8));
					jd.show();
				}
			}
		});
	}

	/**
	 * Chamado quando um pacote for enviado
	 * 
	 * @param e
	 *            <code>SSHPacketEvent</code> do pacote enviado
	 */
	public void packetSent(SSHPacketEvent e) {
		// The "OUT:" and "IN :" prefixes have the same width so message names line up in the
		// monospaced list.
		listModel.addElement(new StringBuffer("OUT:").append(AssignedNumbers.getConstantName(e.getPacket().getMessageCode())).toString());
		// Must be added right after the list row so the indexes of listModel and packets stay
		// aligned.
		packets.add(e.getPacket());
		// Scrolls to the newest row; the index is size minus one, so after the first packet it is
		// 0.
		list.ensureIndexIsVisible(list.getModel().getSize() - 1);
	}

	/**
	 * Chamado quando um pacote for recebido
	 * 
	 * @param e
	 *            <code>SSHPacketEvent</code> do pacote recebido
	 */
	public void packetReceived(SSHPacketEvent e) {
		listModel.addElement(new StringBuffer("IN :").append(AssignedNumbers.getConstantName(e.getPacket().getMessageCode())).toString());
		packets.add(e.getPacket());
		list.ensureIndexIsVisible(list.getModel().getSize() - 1);
	}
}
