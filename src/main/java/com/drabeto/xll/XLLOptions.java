/*
 * Asks the user to pick a device from the list the application's device reports, with the current
 * one preselected. A choice switches to that device, enables remote menus, clears the console and
 * starts a new system search. If listing fails, a message is shown instead.
 */
package com.drabeto.xll;

import com.drabeto.application;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class XLLOptions extends JDialog {
	application app;

	public XLLOptions(application a) {
		app = a;
		try {
			String[] devices = app.device.list(1);

			// This stays a plain Object that matches no entry when no index equals the current
			// selection.
			Object selectedItem = new Object();
			for (int i = 0; i < devices.length; i++) {
				if (i == app.device.id_selected)
					selectedItem = devices[i];
			}
			Object selectedValue = JOptionPane.showInputDialog(null,
					"Please select a device!", "Options",
					JOptionPane.INFORMATION_MESSAGE, null, devices,
					selectedItem);
			// The dialog returns one of the passed strings, so an identity comparison finds its
			// index; cancelling returns null and changes nothing.
			for (int i = 0; i < devices.length; i++) {
				if (selectedValue == devices[i]) {
					app.device.change(i);
					app.setMenusValidRemote(true);
					app.consolePanel.clear();
					app.system.start_search(); // suche neues System
				}
			}
		} catch (FtdiErrorException e1) {
			JOptionPane.showMessageDialog(null,
					"Cannot find available Devices!");
		}
	}
}
