/*
 * Logs two temperature readings per module and keeps them as timestamped records that
 * XllTempControlPanel draws. tempcontrol_task and tempcontrol_callback share module_ask and
 * app.tempcontrol_idle as a handshake: a task call sends one request and clears idle, and the
 * callback stores the reply, moves to the next module and sets idle again. Records are kept only
 * while app.tempcontrol_enabled is true, which the start button holds for as long as its modal
 * dialog stays open. The add button puts this panel's tree node into app.tempcontrol_list or takes
 * it out, and save and load write and read the records as a text file.
 */
package com.drabeto.xll;

import com.drabeto.application;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class XllTempControl extends XllAbstractContent {

	/* reference to the main application */
	application app;

	/* data structures */
	XllTempControlPanel graph;
	/**
	 * Index of the module to query next; it runs from 0 up to maxModuleNum, and the value
	 * maxModuleNum marks a finished round.
	 */
	int module_ask;

	/* read in from main application */
	int maxModuleNum;

	/* number formatting */
	DecimalFormat dig2;

	/**
	 * One sample: the time in milliseconds from Date.getTime, the module index it came from, and
	 * the two temperature values in reply order.
	 */
	public class XllTempControlData {
		long time;
		int modulenum;
		int temp[] = new int[2];
	}
	/**
	 * Records are filled from index 0 up to dataSize, and entries beyond dataSize are unused
	 * capacity.
	 */
	public XllTempControlData data[];
	public int dataSize;
	/**
	 * Per module, the number of replies whose length was not two; the panel shows this count in
	 * its legend.
	 */
	public int dataMissed[];

	public XllTempControl(application app, int maxModuleNum) {
		this.app = app;
		this.maxModuleNum = maxModuleNum;
		module_ask = 0;
		dig2 = new DecimalFormat("00");
		graph = new XllTempControlPanel(this);
		data = new XllTempControlData[10];
		dataSize = 0;
		dataMissed = new int[maxModuleNum];
		for (int i=0; i<maxModuleNum; i++)
			dataMissed[i]=0;

		// buttons
		JButton addbutton = new JButton(application.message.getString("label_add"));
		addbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)app.treeview.getLastSelectedPathComponent();
				// only the panel's own node, not a parent node selected while the panel still shows
				if (node != null && ((TreeInfo) node.getUserObject()).display == XllTempControl.this) {
					TreeInfo clickedNode = (TreeInfo) node.getUserObject();
					// The button text itself holds the state: "add" means the node is not in the
					// list yet, so a click appends it and switches the text to "remove".
					if (addbutton.getText().equals(application.message.getString("label_add"))) {
						addbutton.setText(application.message.getString("label_remove"));
						TreeInfo tempcontrol_list_new[] = new TreeInfo[app.tempcontrol_list.length+1];
						int i;
						for (i=0; i<app.tempcontrol_list.length; i++)
							tempcontrol_list_new[i] = app.tempcontrol_list[i];
						tempcontrol_list_new[i] = clickedNode;
						app.tempcontrol_list = tempcontrol_list_new;
					} else {
						addbutton.setText(application.message.getString("label_add"));
						// The new array is one shorter and gets every entry except the clicked
						// node, so this relies on the node being in the list exactly once.
						TreeInfo tempcontrol_list_new[] = new TreeInfo[app.tempcontrol_list.length-1];
						int ii=0;
						for (int i=0; i<app.tempcontrol_list.length; i++)
							if (app.tempcontrol_list[i] != clickedNode)
								tempcontrol_list_new[ii++] = app.tempcontrol_list[i];
						app.tempcontrol_list = tempcontrol_list_new;
					}
								
				}
			}
		});
		final JButton startbutton = new JButton(application.message.getString("label_start_logging"));
		startbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (app.tempcontrol_list.length > 0) {
					startbutton.setText(application.message.getString("label_continue_logging"));
					// Logging runs from module 0 and is enabled only while the modal dialog is
					// shown, because showMessageDialog blocks until it is dismissed; afterwards it
					// is switched off and module_ask is reset for the next run.
					app.tempcontrol_index = 0;
					app.tempcontrol_enabled = true;
					app.setEnabled(false);
					JOptionPane.showMessageDialog(null, application.message.getString("label_continue"));
					app.setEnabled(true);
					app.tempcontrol_enabled = false;
					app.tempcontrol_idle = true;
					module_ask = 0;
				} else
					JOptionPane.showMessageDialog(null, application.message.getString("message_no_lamp_for_logging"));
			}
		});
		JButton savebutton = new JButton(application.message.getString("label_save"));
		savebutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveData();
			}
		});
		JButton loadbutton = new JButton(application.message.getString("label_load"));
		loadbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadData();
			}
		});
		
		// add components
		JPanel p = new JPanel();
		p.add(addbutton);
		p.add(startbutton);
		p.add(savebutton);
		p.add(loadbutton);
		setLayout(new BorderLayout());
		add("Center", graph);
		add("South", p);
	}

	@Override
	public void init(int wireless_channel) {
		// Marks no request as outstanding, so the next tempcontrol_task call sends a new one from
		// module 0.
		app.tempcontrol_idle = true;
		module_ask = 0;
	}

	final Runnable tempcontrol_callback = new Runnable() {
		@Override
		public void run() {
			// called when the parameter request has completed
			// store the received temperatures
			if ((module_ask < maxModuleNum) && app.tempcontrol_enabled) {
				if (app.par_request_val.length == 2) {
					if (dataSize >= data.length) {
						// A full array doubles, for example from 10 to 20 slots; Math.max keeps a
						// length-0 array, as left by loading a file with zero records, growing to
						// 10.
						XllTempControlData new_data[] = new XllTempControlData[Math.max(10, data.length*2)];
						System.arraycopy(data, 0, new_data, 0, dataSize);
						data = new_data;
					}
					data[dataSize] = new XllTempControlData();
					data[dataSize].time = (new Date()).getTime();
					data[dataSize].modulenum = module_ask;
					data[dataSize].temp[0] = app.par_request_val[0];
					data[dataSize].temp[1] = app.par_request_val[1];
					dataSize++;
					graph.repaint();
				} else
					dataMissed[module_ask]++;
			}
			// move on to the next module
			module_ask++;
			app.tempcontrol_idle = true;
		}
	};

	@Override
	public boolean tempcontrol_task() {
		// return value: true once all modules have been queried
		if (!app.tempcontrol_idle)
			return false;
		// With three modules, calls send requests for modules 0, 1 and 2 in turn, and the next
		// idle call returns true and starts over at 0.
		if (module_ask == maxModuleNum) {
			module_ask = 0;
			return true;
		}
		app.tempcontrol_idle = false;
		app.get_parameter_async(module_ask, application.IDENT_TEMP1, application.IDENT_TEMP2, 0, tempcontrol_callback);
		return false;
	}

	public void saveData() {
		final JFileChooser fc = new JFileChooser();
		// The suggested file name carries the selected system's identifier.
		fc.setSelectedFile(new File("temperature_"+app.selected_system+".txt"));
		int returnVal = fc.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			BufferedWriter out;
			try {
				String filename = fc.getSelectedFile().getAbsolutePath();
				if (!filename.endsWith(".txt"))
					filename += ".txt";
				out = new BufferedWriter(new FileWriter(new File(filename)));
				// Format: the record count on the first line, then one "time;module;temp1;temp2"
				// line per record, each ending in CRLF, which is what loadData parses.
				out.write(""+dataSize+"\r\n");
				for (int i=0; i<dataSize; i++) {
					out.write(""+data[i].time+";"+data[i].modulenum+";"+data[i].temp[0]+";"+data[i].temp[1]+"\r\n");
				}
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_save_data"));
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_save_data"));
			}
		}
	}

	public void loadData() {
		final JFileChooser fc = new JFileChooser();
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			BufferedReader in = null;
			try {
				String filename = fc.getSelectedFile().getAbsolutePath();
				// ".txt" is appended when missing, so the file actually opened can differ from the
				// chosen name.
				if (!filename.endsWith(".txt"))
					filename += ".txt";
				in = new BufferedReader(new FileReader(new File(filename)));
				// read into new arrays; the shown data stays if the file is bad
				int records = Integer.parseInt(in.readLine());
				// The array is sized from the header, but lines that do not split into exactly
				// four fields are skipped, so loadedSize can end below records.
				XllTempControlData loaded[] = new XllTempControlData[records];
				int loadedSize = 0;
				for (int i=0; i<records; i++) {
					String[] x = in.readLine().split(";");
					if (x.length == 4) {
						XllTempControlData z = new XllTempControlData();
						z.time = Long.parseLong(x[0]);
						z.modulenum = Integer.parseInt(x[1]);
						z.temp[0] = Integer.parseInt(x[2]);
						z.temp[1] = Integer.parseInt(x[3]);
						loaded[loadedSize++] = z;
					}
				}
				data = loaded;
				dataSize = loadedSize;
				
				// Loaded data comes with no miss counts, so every module's counter is reset.
				for (int i=0; i<maxModuleNum; i++)
					dataMissed[i]=0;
				graph.repaint();
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_load_data"));
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_load_data"));
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_load_data"));
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) { }
			}
		}
	}

}
