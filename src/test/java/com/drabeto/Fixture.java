package com.drabeto;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.drabeto.xll.TreeInfo;

/**
 * Starts the program as main() does and drives it the way a user does: tree, dialogs, file choosers
 */
public class Fixture {
	/**
	 * Public so tests can reach the application's panels and fields directly.
	 */
	public application app;

	/** Starts the program; without dummy mode it waits until the remote's search listed a system */
	public Fixture(boolean dummy, boolean debug) throws Exception {
		// dummy_mode and debug_mode are static, so they must be set before the application is
		// built, and they carry over to every later Fixture in the same JVM.
		application.dummy_mode = dummy ? 1 : 0;
		application.debug_mode = debug ? 1 : 0;
		// The theme is set before construction so the new components take its UI defaults.
		// StartTest checks this through a black Panel.background.
		application.makeTheme();
		// Swing components are built on the event dispatch thread.
		app = edt(() -> new application(""));
		// Without dummy mode the console node comes first, so more than one child means the search
		// found a system. In dummy mode the system is child 0.
		waitFor(() -> app.initialized == 1 && app.treedata.getChildCount() > (dummy ? 0 : 1), 15);
	}

	public void close() throws Exception {
		edt(() -> {
			// The timer is stopped first so no tick runs while the device is closed and the window
			// disposed.
			app.XllTimer.stop();
			// handle -1 means no open device, which RemoteTest also waits for after an unplug.
			// Only an open device is changed to -1.
			if (app.device.handle != -1)
				app.device.change(-1);
			app.dispose();
			return null;
		});
	}

	/**
	 * Runs c on the event dispatch thread, waits for it, and rethrows any Exception from c on the
	 * caller's thread. Errors such as failed assertions are not caught here and arrive wrapped in
	 * InvocationTargetException. Must not be called from the event dispatch thread, where
	 * invokeAndWait throws an Error.
	 */
	public static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/**
	 * Queues r and returns at once. Use this where r opens a modal dialog, which would block edt()
	 * until it is answered.
	 */
	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Polls the condition on the event dispatch thread every 50 ms and throws AssertionError once
	 * seconds have passed. The condition is checked at least once, even with 0 seconds.
	 */
	public static void waitFor(BooleanSupplier condition, int seconds) throws Exception {
		// 1000L keeps the product in long arithmetic.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!edt(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + seconds + " s");
			Thread.sleep(50);
		}
	}

	/** Reads parameters from the lamp as the panels do */
	public int[] read(int module, int first, int last, int opt) throws Exception {
		AtomicReference<int[]> result = new AtomicReference<>();
		edt(() -> {
			// The callback copies par_request_val because the next request overwrites it. A
			// request that gives up yields an empty array, not null, so the wait still ends.
			app.get_parameter_async(module, first, last, opt, () -> result.set(app.par_request_val.clone()));
			return null;
		});
		// 15 s covers a request to an absent module, which takes over 8 s of retries in
		// RemoteTest.
		waitFor(() -> result.get() != null, 15);
		return result.get();
	}

	/** The tree node of that name (first one, depth first) */
	public DefaultMutableTreeNode node(String name) {
		return node(app.treedata, name);
	}

	/** The tree node of that name below root (first one, depth first) */
	public static DefaultMutableTreeNode node(DefaultMutableTreeNode root, String name) {
		// This is a postorder walk: children come before their parent, and earlier siblings before
		// later ones. With two systems, a shared name such as Summary therefore resolves to the
		// first system's node.
		for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (n.toString().equals(name))
				return n;
		}
		throw new AssertionError("no tree node " + name);
	}

	/** Selects the tree node as a click does and returns its TreeInfo */
	public TreeInfo select(String name) throws Exception {
		return select(node(name));
	}

	public TreeInfo select(DefaultMutableTreeNode n) throws Exception {
		edt(() -> {
			// Setting the selection fires the tree's selection listeners as a click would.
			app.treeview.setSelectionPath(new TreePath(n.getPath()));
			return null;
		});
		return (TreeInfo) n.getUserObject();
	}

	/** Waits for a dialog showing a component of that type */
	public static <T> T showing(Class<T> type, int seconds) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && found.get() == null)
					found.set(find(type, w));
			return found.get() != null;
		}, seconds);
		return found.get();
	}

	/** Waits for a window of that type to show */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && type.isInstance(w))
					found.set(type.cast(w));
			return found.get() != null;
		}, 10);
		return found.get();
	}

	/**
	 * Depth-first search that includes c itself. Returns null if nothing matches.
	 */
	public static <T> T find(Class<T> type, Container c) {
		if (type.isInstance(c))
			return type.cast(c);
		for (java.awt.Component child : c.getComponents()) {
			T inside = child instanceof Container ? find(type, (Container) child) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}

	/** Clicks the File menu's item with that text key, as a user does (dialogs it opens are left showing) */
	public void menu(String key) {
		JMenu file = app.getJMenuBar().getMenu(0);
		for (int i = 0; i < file.getItemCount(); i++) {
			JMenuItem item = file.getItem(i);
			// Compares against the translated text, so this works in any UI language. The click is
			// queued, so a modal dialog it opens does not block the caller.
			if (item != null && item.getText().equals(application.message.getString(key)))
				later(() -> item.doClick());
		}
	}

	/** The first button with that text inside c */
	public static AbstractButton button(Container c, String text) {
		// Depth-first search of c's descendants. c itself is not tested.
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			AbstractButton inside = child instanceof Container ? button((Container) child, text) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}

	/** Waits for a message or confirm dialog, answers it with option and returns its text */
	public static String answer(int option, int seconds) throws Exception {
		JOptionPane pane = showing(JOptionPane.class, seconds);
		// Concatenation turns any message object into text, and null into "null".
		String text = "" + pane.getMessage();
		edt(() -> {
			// Setting the value closes the pane's dialog and becomes the answer the showing code
			// receives.
			pane.setValue(option);
			return null;
		});
		return text;
	}

	public static String dismiss() throws Exception {
		return answer(JOptionPane.OK_OPTION, 20);
	}

	/** Waits for a file chooser and approves it with file */
	public static void choose(File file) throws Exception {
		JFileChooser chooser = showing(JFileChooser.class, 10);
		edt(() -> {
			// approveSelection closes the chooser with APPROVE_OPTION, so the code that showed it
			// goes on with file.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}
}
