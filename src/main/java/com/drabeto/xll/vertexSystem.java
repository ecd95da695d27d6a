/*
 * Scans wireless channels 0 to 15 for systems and builds a tree entry for each system found.
 * start_search resets the tree to a single Console node and probes channel 0. timer is called
 * repeatedly; it steps to the next channel on every tenth call and ends the scan after channel 15.
 * add builds or reuses a system's subtree and appends it. select stops any scan and addresses one
 * system. channelsearch holds the channel being scanned, or -1 when idle.
 */
package com.drabeto.xll;

import com.drabeto.application;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class vertexSystem
{
	int channelsearch;
	int prescale_counter;
	application app;

	// This holds the tree node for each system. There is only one entry
	// per system.
	Map<String, DefaultMutableTreeNode> device_shadow;

	public vertexSystem(application app)
	{
		this.app = app;
		channelsearch = -1;
		prescale_counter = 0;
		device_shadow = new HashMap<String, DefaultMutableTreeNode>();
	}

	void search_sub()
	{
		try
		{
			app.device.write("@w");
			app.device.writehex(channelsearch);
			app.device.write("@a");
		} catch (FtdiErrorException exc)
		{
			JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_find_other_systems"));
		}
	}

	static final int SYSTEMMAXLEN = 10;
	String[] systemNames;
	int systemNum;
	int counter;
	int explicit;

	/**
	 * Starting from channel 0, the 10th call probes channel 1, the 150th probes channel 15, and
	 * the 160th sets channelsearch to 16, which ends the scan.
	 */
	public void timer()
	{
		if (channelsearch == -1)
			return;
		if ((++prescale_counter) != 10) // divide down the timer by 10
			return;
		prescale_counter = 0;
		channelsearch++;
		if (channelsearch == 16)
		{
			channelsearch = -1;
			app.statusText.setText(application.message.getString("message_all_channels_scanned"));
			return;
		}
		search_sub();
		return;
	}

	public void start_search()
	{
		app.treedata.removeAllChildren();
		DefaultMutableTreeNode console = new DefaultMutableTreeNode(
				new TreeInfo("Console", app.consolePanel, "", 0, 0, 0));
		app.treedata.add(console);
		app.treemodel.reload();

		prescale_counter = 0;
		channelsearch = 0;
		try
		{
			app.device.write("^");
		} catch (FtdiErrorException exc)
		{
			JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_find_other_systems"));
		}
		search_sub();
	}

	/**
	 * Outside a scan the call is dropped unless dummy_mode is not 0; dummy mode 1 forces channel
	 * 0.
	 */
	public void add(String system, int modules, int device_opts)
	{
		if (channelsearch == -1)
			if (application.dummy_mode == 0)
				return;
		int real_channel = channelsearch;
		if (application.dummy_mode == 1)
			real_channel = 0; // just a dummy !!

		// device_shadow caches one subtree per system name. A later scan reinserts the same node,
		// which keeps the channel and panels from when it was first built.
		DefaultMutableTreeNode node = device_shadow.get(system);
		if (node == null)
		{
			node = new DefaultMutableTreeNode(new TreeInfo(application.message.getString("label_device") + system, null,
					system, real_channel, 0, device_opts));
			int sub_item = 0;
			DefaultMutableTreeNode item = null;

			DefaultMutableTreeNode ctrl = new DefaultMutableTreeNode(new TreeInfo(
					application.message.getString("label_control"), null, system, real_channel, 0, device_opts));
			item = new DefaultMutableTreeNode(new TreeInfo(application.message.getString("label_tempcontrol"),
					new XllTempControl(app, modules), system, real_channel, 0, device_opts));
			ctrl.add(item);
			item = new DefaultMutableTreeNode(new TreeInfo(application.message.getString("label_status"), new XllStatus(app, modules),
					system, real_channel, 0, device_opts));
			ctrl.add(item);

			DefaultMutableTreeNode prog = new DefaultMutableTreeNode(new TreeInfo(
					application.message.getString("label_program"), null, system, real_channel, 0, device_opts));
			// One designer panel serves both the Day and Moon items, which are told apart by
			// sub_item 0 and 1.
			XllLightDesigner contentPanel = new XllLightDesigner(app);
			item = new DefaultMutableTreeNode(new TreeInfo(application.message.getString("label_summary"),
					new XllSummary(app, modules), system, real_channel, 0, device_opts));
			prog.add(item);
			item = new DefaultMutableTreeNode(new TreeInfo(application.message.getString("label_day"), contentPanel, system,
					real_channel, sub_item++, device_opts));
			prog.add(item);
			item = new DefaultMutableTreeNode(new TreeInfo(application.message.getString("label_moon"), contentPanel, system,
					real_channel, sub_item++, device_opts));
			prog.add(item);
			item = new DefaultMutableTreeNode(new TreeInfo(application.message.getString("label_special_settings"),
					new XllConfig(app, modules), system, real_channel, 0, device_opts));
			prog.add(item);

			// The Control branch is attached only in debug mode 1, though its panels are created
			// either way.
			if (application.debug_mode == 1)
				prog.add(ctrl);

			node.add(prog);
			device_shadow.put(system, node);
		}
		app.treemodel.insertNodeInto(node, app.treedata, app.treedata.getChildCount()); // add at the end

		// getRowCount is read again on each pass, so rows revealed by expanding earlier rows are
		// expanded too.
		for (int i = 0; i < app.treeview.getRowCount(); i++)
			app.treeview.expandRow(i); // expand all
		return;
	}

	public void select(TreeInfo item)
	{
		try
		{
			channelsearch = -1;
			if (app.tempcontrol_list.length > 0)
				return;
			app.device.write("@H ");
			app.device.write("@w");
			app.device.writehex(item.wireless_channel);
			app.device.write("@A" + item.systemAddress);
		} catch (FtdiErrorException exc)
		{
			JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_select_system"));
		}
	}
}
