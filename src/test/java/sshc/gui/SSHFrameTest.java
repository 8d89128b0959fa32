/*
 * Drives the Swing window and its helpers against the fixture's server and checks what they show.
 * find walks a component tree, and waitForWindow polls the open windows until the expected one is
 * showing. Several tests press buttons or feed key and mouse events on the event dispatch thread,
 * as real input would arrive. Each test closes its transport and disposes the windows it opened.
 */
package sshc.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.MediaTracker;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sshc.StubServerFixture;
import sshc.authentication.AuthenticationProtocol;
import sshc.connection.SSHConnectionProtocol;
import sshc.transport.Packet;
import sshc.transport.SSHTransportLayer;
import sshc.transport.keyExchange.KEXMethod;

/**
 * The window, joined as SSHFrame.main joins it, against the stand-in server: start, typing in the shell area, the traffic list
 * and KEX Status.
 */
public class SSHFrameTest extends StubServerFixture {

	/**
	 * This is a depth-first search that returns the first match. A non-null text is compared
	 * through a JButton cast, so it only works when type is JButton or a subclass.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a showing window of the type; for a dialog, the one with the title. */
	private static <T extends Window> T waitForWindow(Class<T> type, String title) throws InterruptedException {
		// Polls every 50 ms with no limit of its own; the fixture's 60-second timeout ends a wait
		// for a window that never appears.
		while (true) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle()))) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
	}

	@Test
	void startShowsTheWindowWithItsThreeToolbarIcons() throws Exception {
		SSHTransportLayer transport = new SSHTransportLayer();
		SSHFrame frame = new SSHFrame(transport, new SSHConnectionProtocol(transport));
		assertTrue(frame.isShowing());
		assertEquals("SSHClient v1.0 - JAVA ROX", frame.getTitle());
		// The icons are private fields, so reflection reads them; COMPLETE means each image was
		// found and decoded.
		for (String name : new String[] { "iconConnected", "iconDisconnected", "iconReKey" }) {
			java.lang.reflect.Field field = SSHFrame.class.getDeclaredField(name);
			field.setAccessible(true);
			assertEquals(MediaTracker.COMPLETE, ((ImageIcon) field.get(frame)).getImageLoadStatus(), name);
		}
		frame.dispose();
	}

	@Test
	void trafficListNamesEachPacketAndADoubleClickDumpsIt() throws Exception {
		SSHTransportLayer transport = new SSHTransportLayer();
		JList list = new JList();
		PacketHandler handler = new PacketHandler(list);
		// The handler is registered before init, so it sees every packet of the first key
		// exchange.
		transport.addPacketListener(handler);
		transport.init(url);

		// Each row is the direction, "IN :" or "OUT:", followed by the name from AssignedNumbers.
		String[] rows = { "IN :SSH_MSG_KEXINIT", "OUT:SSH_MSG_KEXINIT", "OUT:SSH_MSG_KEXDH_INIT", "IN :SSH_MSG_KEXDH_REPLY", "OUT:SSH_MSG_NEWKEYS", "IN :SSH_MSG_NEWKEYS" };
		assertEquals(rows.length, list.getModel().getSize());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], list.getModel().getElementAt(i));
		}

		Packet packet = (Packet) handler.packets.get(3);
		byte[] data = packet.getData();
		String dump = packet.toString();
		assertTrue(dump.startsWith("packet_length:" + packet.getPacketLength() + "\npadding_length:" + packet.getPaddingLength()));
		// Index 3 is the server's SSH_MSG_KEXDH_REPLY, code 31 or 0x1F. The dump lists bytes as
		// two-digit hex, each followed by a space: four length bytes, the padding length byte,
		// then that code.
		assertTrue(dump.contains(String.format("%02X %02X %02X %02X %02X 1F ", data[0], data[1], data[2], data[3], data[4])), dump);

		list.setSelectedIndex(3);
		// The mouse event has a click count of 2 at (5,5) and is dispatched on the event thread;
		// the double-click must open a dialog titled "Packet#" plus the row index that shows the
		// same dump.
		SwingUtilities.invokeLater(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
		JDialog dialog = waitForWindow(JDialog.class, "Packet#3");
		assertEquals(dump, find(dialog, JOptionPane.class, null).getMessage());
		dialog.dispose();
		transport.close();
	}

	@Test
	void kexStatusShowsKHAndTheServerKeyOfTheLastExchange() throws Exception {
		SSHTransportLayer transport = new SSHTransportLayer();
		SSHFrame frame = new SSHFrame(transport, new SSHConnectionProtocol(transport));
		transport.init(url);
		frame.updateStatusBar();
		// The click runs on the event thread, and the window that opens must show K, H and the
		// server key of the transport's KEXMethod, in Packet.toHex form.
		SwingUtilities.invokeAndWait(() -> find(frame, JButton.class, "KEX Status").doClick());

		KEXMethod kex = transport.getKEXMethod();
		String text = find(waitForWindow(KEXStatusFrame.class, null), JTextArea.class, null).getText();
		assertTrue(text.contains("K:" + Packet.toHex(kex.getK())));
		assertTrue(text.contains("H:" + Packet.toHex(kex.getH())));
		assertTrue(text.contains("Server Key:" + Packet.toHex(kex.getServerKey())));
		transport.close();
		frame.dispose();
	}

	@Test
	void keysTypedInTheShellAreaReachTheShellAsTheirCharacters() throws Exception {
		SSHTransportLayer transport = new SSHTransportLayer();
		SSHConnectionProtocol connection = new SSHConnectionProtocol(transport);
		SSHFrame frame = new SSHFrame(transport, connection);
		transport.init(url);
		assertTrue(new AuthenticationProtocol(transport).authenticate("teste", "senha"));
		Output output = new Output();
		// Setting frame.shell directly joins the typing to a shell whose output this test can
		// watch.
		frame.shell = connection.createShell(output);

		// the events of typing each character, Shift pressed before a shifted one
		TextArea area = find(frame, TextArea.class, null);
		KeyListener key = area.getKeyListeners()[0];
		// The events go straight to the area's first KeyListener on the event thread. The shell's
		// arithmetic turns $((1+1)) into 2, so "ok-2" appears only if every character, shifted
		// ones included, arrived as the character typed.
		SwingUtilities.invokeAndWait(() -> {
			for (char c : "echo ok-$((1+1))\n".toCharArray()) {
				boolean shift = "$()+".indexOf(c) != -1;
				int code = KeyEvent.getExtendedKeyCodeForChar(c), mask = shift ? KeyEvent.SHIFT_DOWN_MASK : 0;
				if (shift) {
					key.keyPressed(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, mask, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
				}
				key.keyPressed(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, mask, code, c));
				key.keyTyped(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, mask, KeyEvent.VK_UNDEFINED, c));
				key.keyReleased(new KeyEvent(area, KeyEvent.KEY_RELEASED, 0, mask, code, c));
			}
		});
		output.waitFor(output.out, "ok-2");
		transport.close();
		frame.dispose();
	}
}
