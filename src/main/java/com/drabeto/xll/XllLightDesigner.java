/*
 * Edits a daily light program made of timed colour points, together with the moon-light settings,
 * and moves both programs to and from a connected device. Two point arrays are kept:
 * program_expert, edited point by point on the graph with one level of undo, and program_custom,
 * which customToProgram rebuilds from four trapezoid values per channel and programToCustom turns
 * back into them. The popup's add-point item calls updateSelection and then insertPointAction,
 * which rely on the selection fields that updateSelection sets. Uploads and downloads run on their
 * own threads with the download, upload and run buttons disabled until they finish; downloads are
 * filled point by point through deliverPoint into newprogram. useDatabaseValues and
 * putDatabaseValues read and write the same keys in the "common" section.
 */
package com.drabeto.xll;

import com.drabeto.application;
import com.drabeto.gui.Helper;
import com.drabeto.gui.JButtonN;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

@SuppressWarnings("serial")
public class XllLightDesigner extends XllAbstractContent {

	int[] intensity_expert;
	/**
	 * Plateau level per channel used by customToProgram when the custom spinners are not active;
	 * starts at 100, and programToCustom sets it to the last non-zero value it finds for the
	 * channel.
	 */
	int[] intensity_custom;
	/**
	 * Points kept in ascending time order by addPoint, with times in seconds between timemin and
	 * timemax.
	 */
	ColorGoal[] program_expert;
	ColorGoal[] program_custom;
	/**
	 * Snapshot written by undoSave and read by undoRestore, giving a single level of undo.
	 */
	ColorGoal[] program_undo;

	/**
	 * List position equals the flags value that the progression menu writes into a point.
	 */
	ArrayList<String> progression_types;

	application app;

	public JButtonN uploadbutton;
	public JButtonN downloadbutton;
	public JButtonN runbutton;
	public JButtonN setstartupbutton;
	public MouseEvent mpressed;

	int timemin;
	int timemax;
	/**
	 * Index into program_expert, or -1 when no point is selected.
	 */
	public int selectedpoint;
	/**
	 * Index of the point at the right-hand end of the selected segment, whose flags hold that
	 * segment's progression; -1 when none.
	 */
	public int selectedline;
	public int selectedchannel; // -1: select whole point (all colors)
	/**
	 * Time in seconds picked on the graph, or -1 after updateSelection finds no point and the
	 * click lies outside the graph.
	 */
	public double selectedtime;

	XllLightDesignerPanel drawingPanel;
	JPanel daylightpanelall;
	JPanel moonlightpanelall;

	public XllLightDesignerDay daylightpanel;
	public XllLightDesignerMoon moonlightpanel;

	public JPanel upperpanel2;
	/**
	 * Graph geometry in pixels, used to map times onto x and values 0..200 onto y.
	 */
	int offxgraph;
	int widthgraph;
	int offygraph;
	int heightgraph;

	/**
	 * Either 3 or the number of application colours, as chosen by set_auxilary.
	 */
	public int displayed_channels;

	public int init_opt;

	public boolean first_init;

	public MouseEvent popupMouseEvent;

	public JPanel buttonPanelApply;

	public boolean dragging_started;

	public JPopupMenu mainpopupmenu;

	DecimalFormat dig2;
	DecimalFormat df;

	/**
	 * -2 while loadProgram waits for its callback, -1 if the device did not return exactly one
	 * value, otherwise the point count.
	 */
	int program_ptnum;
	/**
	 * Receive buffer of a download; a null slot marks a point that has not arrived yet.
	 */
	ColorGoal[] newprogram;

	/**
	 * Copies points with a smaller time, stops at the first time that is equal or larger, and puts
	 * np there, so a point with a duplicate time goes before the existing one. Example: times 0,
	 * 3600, 7200 and np.time 3600 give index 1, and the old 3600 moves to index 2. The new point
	 * becomes selected.
	 */
	int addPoint(ColorGoal np) {
		int pfree = -1;
		ColorGoal[] tmp = new ColorGoal[program_expert.length + 1];
		for (pfree = 0; pfree < program_expert.length; pfree++)
			if (program_expert[pfree].time < np.time)
				tmp[pfree] = program_expert[pfree];
			else
				break;
		selectedpoint = pfree;
		selectedline = -1;
		tmp[pfree] = np;
		for (int i = pfree; i < program_expert.length; i++)
			tmp[i + 1] = program_expert[i];
		program_expert = tmp;
		return pfree;
	}

	public void updateCustomProgram() {
		program_custom = customToProgram();
		drawingPanel.repaint();
	}

	/**
	 * Drops the point at pfree by shifting later points down one place; -1 is ignored, and any
	 * other index must be within the array.
	 */
	void deletePoint(int pfree) {
		if (pfree == -1)
			return;
		ColorGoal[] tmp = new ColorGoal[program_expert.length - 1];
		for (int i = 0; i < pfree; i++)
			tmp[i] = program_expert[i];
		for (int i = pfree + 1; i < program_expert.length; i++)
			tmp[i - 1] = program_expert[i];
		program_expert = tmp;
		selectedpoint = -1;
		selectedline = -1;
		daylightpanel.delptbutton.setEnabled(false);
	}

	/**
	 * Linearly interpolates one channel at time t, treating the day as a loop. Only points whose
	 * channel value is not INTERPOLATE count; with none, -1 is returned. Example with real points
	 * 0 at 21600 and 100 at 43200: t = 32400 gives 50; t = 3600 lies before both, so t + 86400 =
	 * 90000 is tested against the wrapped segment from 43200 to 108000 and gives 100 -
	 * 100*46800/64800, truncated to 27.
	 */
	int get_value(ColorGoal[] program, int channel, double t) {
		double time = 0;
		double value = -1;
		double ptime = -1;
		double pvalue = -1;
		int i;
		for (i = 0; i < program.length; i++)
			if (program[i].channel[channel] != ColorGoal.INTERPOLATE)
				break;
		if (i == program.length)
			return -1;
		// Walks one full cycle past the first real point; an index past the end reuses an earlier
		// point shifted by one day, so the segment from the last point back to the first is
		// covered.
		for (int n = i; n <= i + program.length; n++) {
			if (n >= program.length)
				time = program[n - program.length].time + timemax - timemin;
			else
				time = program[n].time;
			value = program[n % program.length].channel[channel];
			if (value == ColorGoal.INTERPOLATE)
				continue;
			// A segment exists only once a previous real point has been recorded.
			if (ptime != -1) {
				for (int j = 0; j < 2; j++) {
					double actualtime = t;
					if (j == 1)
						actualtime = t + timemax - timemin;
					if ((actualtime >= ptime) && (actualtime <= time)) {
						double value2 = (pvalue + (value - pvalue) * (actualtime - ptime) / (time - ptime));
						return (int) value2;
					}
				}
			}
			pvalue = value;
			ptime = time;
		}
		return -1;
	}

	@Override
	public boolean deliverPoint(String[] fields) {
		ColorGoal np = new ColorGoal();
		try {
			int ptnum = Integer.parseInt(fields[1], 16);
			np.channel[0] = Integer.parseInt(fields[2], 16);
			np.channel[1] = Integer.parseInt(fields[3], 16);
			np.channel[2] = Integer.parseInt(fields[4], 16);
			np.channel[3] = Integer.parseInt(fields[5], 16);
			np.time = Long.parseLong(fields[6], 16);
			np.flags = (int) ((np.time >> 28) & 7);
			np.time = np.time & 0xffffffL;
			if (newprogram == null)
				return false;
			if ((ptnum >= 0) && (ptnum < newprogram.length)) {
				newprogram[ptnum] = np;
				return true;
			} else
				return false;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Builds one new ColorGoal from each current point and enables the undo button.
	 */
	public void undoSave() {
		program_undo = new ColorGoal[program_expert.length];
		for (int i = 0; i < program_expert.length; i++)
			program_undo[i] = new ColorGoal(program_expert[i]);
		daylightpanel.undobutton.setEnabled(true);
	}

	/**
	 * Replaces program_expert from the snapshot, clears every selection and disables the undo
	 * button, so the snapshot can be restored only once until undoSave runs again.
	 */
	public void undoRestore() {
		program_expert = new ColorGoal[program_undo.length];
		for (int i = 0; i < program_undo.length; i++)
			program_expert[i] = new ColorGoal(program_undo[i]);
		selectedpoint = -1;
		selectedline = -1;
		selectedchannel = -1;
		drawingPanel.repaint();
		daylightpanel.undobutton.setEnabled(false);
	}

	public void eraseAll() {
		// Snapshot first so the erase can be undone.
		undoSave();
		program_expert = new ColorGoal[0];
		selectedpoint = -1;
		selectedline = -1;
		selectedchannel = -1;
		drawingPanel.repaint();
	}

	/**
	 * Converts a point program into each channel's trapezoid, in minutes: rise start, rise length,
	 * fall end and fall length, matching what customToProgram reads. Real values are first counted
	 * cyclically, over at most two passes, until a zero is followed by a non-zero value; mainramp
	 * is that count. Slots are then filled so that the zero before the rise lands in slot 0.
	 * Example: values 0, L, L, 0 at minutes 360, 420, 1080 and 1140 give mainramp 1 and slot
	 * offset 0, so the slots hold 360, 420, 1080 and 1140 and end up as 360, 60, 1140, 60.
	 */
	public void programToCustom(ColorGoal[] program) {
		// TODO: allow other channel assignment schemes
		int channel;
		long[] point = new long[4];

		// calculate colors
		for (channel = 0; channel < app.colors.length; channel++) {
			int n;
			int lastvalue;
			int ramptype;
			int mainramp;
			boolean mainramp_detected;

			// extend each ramp to 4 points
			mainramp = 0;
			// 65535 means no previous value yet, so the first value can never count as the step up
			// from zero.
			lastvalue = 65535;
			mainramp_detected = false;
			for (n = 0; n < 4; n++)
				point[n] = 65535;
			intensity_custom[channel] = 0;

			// search for main ramp
			for (int r = 0; !mainramp_detected && (r < 2); r++)
				for (int pt = 0; !mainramp_detected && (pt < program.length); pt++)
					if (program[pt].channel[channel] != ColorGoal.INTERPOLATE) {
						if ((lastvalue == 0) && (program[pt].channel[channel] != 0)) {
							mainramp_detected = true;
						} else {
							mainramp++;
						}
						lastvalue = program[pt].channel[channel];
					}

			// Equals (1 - mainramp) mod 4. Example: values L, 0, 0, L give mainramp 3 and offset
			// 2, so the third value, the last zero before the rise, goes to slot 0.
			ramptype = ((3 + mainramp) & 3);
			ramptype = 4 - ramptype;
			ramptype &= 3;
			int n2 = ramptype;
			for (n = 0; n < program.length; n++)
				if (program[n].channel[channel] != ColorGoal.INTERPOLATE) {
					// Times are in seconds and slots in minutes; more than four real values
					// overwrite slots cyclically through the & 3.
					point[n2++ & 3] = program[n].time / 60;
					if (program[n].channel[channel] != 0)
						intensity_custom[channel] = program[n].channel[channel];
				}
			// Slots that received no time fall back to 0.
			for (n = 0; n < 4; n++)
				if (point[n] == 65535)
					point[n] = 0;
			// Turns the rise end into a rise length and the fall start into a fall length, adding
			// 1440 when a ramp crosses midnight, then restores the fall end from start plus
			// length.
			point[1] -= point[0];
			if (point[1] < 0)
				point[1] += 1440;
			point[3] -= point[2];
			if (point[3] < 0)
				point[3] += 1440;
			point[2] += point[3];
			point[2] %= 1440; // if point[2]=1440 -> point[2]=0
			if (daylightpanel.dayprgbutton[XllLightDesignerDay.DAYPROGRAM_CUSTOM].isSelected())
				daylightpanel.channelspinner[channel].setValue(intensity_custom[channel], true);
			daylightpanel.channeltrapez[channel].setValue(0, (int) point[0]);
			daylightpanel.channeltrapez[channel].setValue(1, (int) point[1]);
			daylightpanel.channeltrapez[channel].setValue(2, (int) point[2]);
			daylightpanel.channeltrapez[channel].setValue(3, (int) point[3]);
		}
	}

	/**
	 * Builds up to four points per channel from its trapezoid: value 0 at the rise start, the
	 * plateau level at the rise end and at the fall start, and 0 at the fall end. Times are
	 * converted to seconds, and any channel whose time matches an existing point writes into that
	 * point, so identical trapezoids on all channels give only four points. Channels a point does
	 * not set stay INTERPOLATE. Example: trapezoid 360, 60, 1140, 60 gives 21600 and 68400 at 0,
	 * and 25200 and 64800 at the level.
	 */
	public ColorGoal[] customToProgram() {
		int i;
		int time = 0;
		int value = 0;
		ColorGoal[] npr = new ColorGoal[4 * app.colors.length];
		int pfree = 0;
		// TODO: allow other channel assignment schemes
		for (int channel = 0; channel < app.colors.length; channel++) {
			for (int n = 0; n < 4; n++) {
				if ((n == 1) || (n == 2)) {
					if (daylightpanel.dayprgbutton[XllLightDesignerDay.DAYPROGRAM_CUSTOM].isSelected()) {
						value = daylightpanel.channelspinner[channel].getIntrinsicValue();
					} else {
						// TODO: MAKE THIS END VALUE INSTEAD OF constant
						value = intensity_custom[channel];
					}
				} else
					value = 0;
				if (n == 0)
					time = daylightpanel.channeltrapez[channel].getValue(0);
				if (n == 1)
					time = (daylightpanel.channeltrapez[channel].getValue(0) + daylightpanel.channeltrapez[channel].getValue(1)) % 1440;
				if (n == 2)
					time = (1440 + daylightpanel.channeltrapez[channel].getValue(2) - daylightpanel.channeltrapez[channel].getValue(3)) % 1440;
				if (n == 3)
					time = daylightpanel.channeltrapez[channel].getValue(2);
				time *= 60;
				// Within one channel a repeated time overwrites the earlier value, so a
				// zero-length rise keeps the plateau level rather than 0.
				for (i = 0; i < pfree; i++) {
					if (npr[i].time == time) {
						npr[i].channel[channel] = value;
						break;
					}
				}
				if (i == pfree) {
					npr[pfree] = new ColorGoal();
					npr[pfree].time = time;
					for (int c = 0; c < app.colors.length; c++)
						npr[pfree].channel[c] = ColorGoal.INTERPOLATE;
					npr[pfree].channel[channel] = value;
					pfree++;
				}
			}
		}
		ColorGoal[] npr2 = new ColorGoal[pfree];
		System.arraycopy(npr, 0, npr2, 0, pfree);
		Arrays.sort(npr2, new ColorGoal_Comparator());
		return npr2;
	}

	@Override
	public void uploadaction() {
		// Writes program_custom and then program_expert to the device on this thread; if the
		// custom program fails, the expert program is not sent.
		Runnable upload = new Runnable() {

			// Sends a header ("@K", program number, point count), then one "@L" record per point,
			// then "@M". Each step resets app.acknowledged and is tried up to four times until
			// wait_for_acknowledge succeeds. Returns 0 on success, 1 for a rejected size or an
			// unanswered header, 2 for an unanswered point, 3 for an unanswered final step and 4
			// for a device error. Each acknowledged step adds one progress unit, so k points use k
			// + 2 units.
			public int saveProgram(ColorGoal[] program, int p0, JProgressBar progress) {
				ColorGoal np;
				int trycount;
				boolean result;
				int returnvalue = 0; // success

				try {
					if (program.length == 0)
						return 0; // success
					// Programs over 47 points are refused before anything is sent.
					if (program.length > 47) {
						JOptionPane.showMessageDialog(null, application.message.getString("message_expert_maxpoints"));
						return 1; // error
					}
					if (program.length < 1) {
						JOptionPane.showMessageDialog(null, application.message.getString("message_expert_minpoints"));
						return 1; // error
					}
					if (returnvalue == 0) {
						trycount = 0;
						do {
							app.acknowledged = 0;
							trycount++;
							app.device.write("@K");
							app.device.writehex(p0);
							app.device.writehex(program.length);
							result = app.wait_for_acknowledge(0);
						} while ((trycount <= 3) && !result);
						if (!result)
							returnvalue = 1;
					}
					if (returnvalue == 0)
						progress.setValue(progress.getValue() + 1);
					for (int p = 0; (p < program.length) && (returnvalue == 0); p++) {
						trycount = 0;
						do {
							app.acknowledged = 0;
							trycount++;
							np = program[p];
							app.device.write("@L");
							app.device.writehex(p);
							for (int c = 0; c < app.colors.length; c++)
								app.device.writehex(program[p].channel[c]);
							// Packs the flags above bit 28, the reverse of how deliverPoint
							// unpacks them, then sends four bytes from high to low.
							long t2 = np.time | (np.flags << 28);
							// avoid modifying instance variables of class ColorGoal
							if (p == 0)
								t2 |= 0xffffffff80000000L;
							app.device.writehex((int) ((t2 >> 24) & 255));
							app.device.writehex((int) ((t2 >> 16) & 255));
							app.device.writehex((int) ((t2 >> 8) & 255));
							app.device.writehex((int) ((t2 >> 0) & 255));
							result = app.wait_for_acknowledge(p);
						} while ((trycount <= 3) && !result);
						if (!result)
							returnvalue = 2;
						if (returnvalue == 0)
							progress.setValue(progress.getValue() + 1);
					}
					if (returnvalue == 0) {
						trycount = 0;
						do {
							app.acknowledged = 0;
							trycount++;
							app.device.write("@M");
							result = app.wait_for_acknowledge(0);
						} while ((trycount <= 3) && !result);
						if (!result)
							returnvalue = 3;
						if (returnvalue == 0)
							progress.setValue(progress.getValue() + 1);
						return returnvalue;
					}
				} catch (FtdiErrorException qee) {
					JOptionPane.showMessageDialog(null, application.message.getString("message_error_during_saving"));
					returnvalue = 4;
				}
				return returnvalue;
			}

			@Override
			public void run() {
				// Two units of each header and final step plus one per point of both programs,
				// matching what saveProgram adds on success.
				int progressunits = 2 + program_custom.length + 2 + program_expert.length;
				JProgressBar progress = new JProgressBar(JProgressBar.HORIZONTAL, 0, progressunits);
				JFrame window = new JFrame();
				window.setLayout(new BorderLayout());
				window.add("North", new JLabel(application.message.getString("label_write_program_progress")));
				window.add("South", progress);
				window.pack();
				Dimension dim = getToolkit().getScreenSize();
				window.setLocation((dim.width - getWidth()) / 2, (dim.height - getHeight()) / 2);
				window.setVisible(true);
				// Every exit path closes the window and re-enables the buttons that uploadaction
				// disabled.
				if (saveProgram(program_custom, application.PROGRAM_CUSTOM, progress) != 0) {
					JOptionPane.showMessageDialog(null, application.message.getString("message_error_during_custom_program"));
					window.dispose();
					setDownUpRunButtonState(true);
					return;
				}
				if (saveProgram(program_expert, application.PROGRAM_EXPERT, progress) != 0) {
					JOptionPane.showMessageDialog(null, application.message.getString("message_error_during_expert_program"));
					window.dispose();
					setDownUpRunButtonState(true);
					return;
				}
				JOptionPane.showMessageDialog(null, application.message.getString("message_successful_upload_graphs"));
				// After both programs are stored, the selected day and moon programs are applied.
				runprogramaction();
				window.dispose();
				setDownUpRunButtonState(true);
			}
		};
		// one transfer at a time: the buttons stay disabled until it ends
		if (!uploadbutton.isEnabled())
			return;
		// Disabled before the thread starts, so a second click is refused until run re-enables the
		// buttons.
		setDownUpRunButtonState(false);
		// start upload in a separate thread
		Thread uploadThread = new Thread(upload);
		uploadThread.start();
	}

	@Override
	public void downloadaction() {
		Runnable load_program_callback = new Runnable() {
			// Runs when the device answers the point-count request; any answer other than a single
			// value sets -1, which ends the polling in loadProgram.
			@Override
			public void run() {
				if (app.par_request_val.length == 1)
					program_ptnum = app.par_request_val[0];
				else
					program_ptnum = -1;
			}
		};
		Runnable download = new Runnable() {
			JProgressBar progress;

			// Requests points from..to-1 with "@N", then checks up to five times, 700 ms apart,
			// whether deliverPoint has filled every slot in that range. Returns 1 once all are
			// present and 0 after about 3.5 s. A failed write shows a message but the waiting
			// still happens.
			int request_point_sub(int programNum, int from, int to) {
				boolean result;
				try {
					app.device.write("@N");
					app.device.writehex(programNum);
					app.device.writehex(from);
					app.device.writehex(to);
				} catch (FtdiErrorException e) {
					JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_request_point"));
				}
				result = false;
				for (int n = 0; (n < 5) && (result == false); n++) {
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
					}
					result = true;
					for (int p = from; p < to; p++)
						if (newprogram[p] == null)
							result = false;
				}
				return result ? 1 : 0;
			}

			// Asks for the point count, then requests points in batches of eight; after a failed
			// batch, each point still missing is requested once more on its own. Progress gets 100
			// units for the count and 900 shared across the batches: 20 points add 360, 360 and
			// 180. On failure newprogram is set to null, which is how callers detect it.
			public void loadProgram(int programNum) {
				program_ptnum = -2;
				app.get_parameter_async(0, application.IDENT_PROGRAMPTNUM, application.IDENT_PROGRAMPTNUM, programNum, load_program_callback);
				while (program_ptnum == -2) // Wait for callback.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				if (program_ptnum == -1) {
					JOptionPane.showMessageDialog(null, application.message.getString("message_error_during_loading"));
					newprogram = null;
					return;
				}
				progress.setValue(progress.getValue() + 100);
				// A fresh array of nulls, because deliverPoint only fills slots and a null marks a
				// missing point; a count of 0 yields an empty program that counts as complete.
				newprogram = new ColorGoal[program_ptnum];
				for (int i = 0; i < program_ptnum; i++)
					newprogram[i] = null;
				for (int p = 0; p < program_ptnum;) {
					int p2 = p + 8;
					if (p2 > program_ptnum)
						p2 = program_ptnum;
					boolean result = request_point_sub(programNum, p, p2) == 1;
					if (!result) {
						for (int m = p; m < p2; m++) {
							if (newprogram[m] == null)
								request_point_sub(programNum, m, m + 1); // failed, try again
						}
					}
					progress.setValue(progress.getValue() + 900 * (p2 - p) / program_ptnum);
					p = p2;
				}
				boolean allpointsreceived = true;
				for (int p = 0; p < program_ptnum; p++)
					if (newprogram[p] == null)
						allpointsreceived = false;
				if (allpointsreceived == true) {
					selectedtime = 0;
					selectedpoint = -1;
					selectedline = -1;
				} else {
					JOptionPane.showMessageDialog(null, application.message.getString("message_error_during_loading"));
					newprogram = null;
				}
			}

			@Override
			public void run() {
				// 1000 units per program, as loadProgram adds 100 plus 900.
				int progressunits = 1000 + 1000;
				progress = new JProgressBar(JProgressBar.HORIZONTAL, 0, progressunits);
				JFrame window = new JFrame();
				window.setLayout(new BorderLayout());
				window.add("North", new JLabel(application.message.getString("label_read_program_progress")));
				window.add("South", progress);
				window.pack();
				Dimension dim = getToolkit().getScreenSize();
				window.setLocation((dim.width - getWidth()) / 2, (dim.height - getHeight()) / 2);
				window.setVisible(true);
				loadProgram(application.PROGRAM_CUSTOM);
				if (newprogram == null) {
					window.dispose();
					setDownUpRunButtonState(true);
					return;
				}
				// Assigned before the expert load, so if that load fails program_custom keeps the
				// points just received.
				program_custom = newprogram;
				loadProgram(application.PROGRAM_EXPERT);
				if (newprogram == null) {
					window.dispose();
					setDownUpRunButtonState(true);
					return;
				}
				program_expert = newprogram;
				JOptionPane.showMessageDialog(null, application.message.getString("label_finished"));
				// Passing the loaded custom points through the trapezoids and back makes
				// program_custom equal what the trapezoid controls now show.
				programToCustom(program_custom);
				program_custom = customToProgram();
				drawingPanel.repaint();
				window.dispose();
				setDownUpRunButtonState(true);
				return;
			}
		};
		// one transfer at a time: the buttons stay disabled until it ends
		if (!downloadbutton.isEnabled())
			return;
		setDownUpRunButtonState(false);
		// start download in a separate thread
		Thread downloadThread = new Thread(download);
		downloadThread.start();
	}

	/**
	 * Day program in the high byte, moon program in the low byte; -1 leaves its byte zero.
	 * Example: day 2 and moon 1 give 513.
	 */
	public void runprogramaction() {
		int pr1 = daylightpanel.getDayProgram();
		int pr2 = moonlightpanel.getMoonProgram();
		int prog = 0;
		if (pr1 != -1)
			prog |= pr1 * 256;
		if (pr2 != -1)
			prog |= pr2;
		// Cleared again only when the startup button's "@T" write succeeds.
		app.applied_but_no_startup = true;
		app.set_parameter(0, application.IDENT_DAYMOONPROGRAM, 0, prog);
	}

	/**
	 * Converts the mouse y into the 0..200 value scale: with height 400, offygraph 20, heightgraph
	 * 300 and y 229, (400-1-20-229)*200/300 gives 100; anything outside 0..200 is ignored. Without
	 * a selected point, a new point is added at selectedtime, with every checked channel set to
	 * that value and an undo snapshot taken first; nothing happens if no channel is checked. With
	 * a point selected, its checked channels are changed in place and no snapshot is taken.
	 */
	public void insertPointAction(MouseEvent m) {
		Dimension d = drawingPanel.getSize();
		int channel = -1;
		int y = (d.height - 1 - offygraph - m.getY()) * 200 / heightgraph;
		if ((y < 0) || (y > 200))
			return;
		if (selectedpoint == -1) {
			ColorGoal np = new ColorGoal();
			np.time = (int) selectedtime;
			np.flags = daylightpanel.getSelectedProgression();
			boolean ok = false;
			for (channel = 0; channel < displayed_channels; channel++) {
				if (daylightpanel.channelspinner[channel].checkbox.isSelected()) {
					np.channel[channel] = y;
					daylightpanel.channelspinner[channel].setValue(y, true);
					ok = true;
				}
			}
			if (ok == true) {
				undoSave();
				selectedpoint = addPoint(np);
				// all channels are now set to the new point (or visual only?)
				for (channel = 0; channel < displayed_channels; channel++) {
					int value = get_value(program_expert, channel, selectedtime);
					daylightpanel.channelspinner[channel].setValue(value, true);
				}
				daylightpanel.newptbutton.setEnabled(false);
				daylightpanel.delptbutton.setEnabled(true);
			}
		} else {
			for (channel = 0; channel < displayed_channels; channel++)
				if (daylightpanel.channelspinner[channel].checkbox.isSelected())
					program_expert[selectedpoint].channel[channel] = y;
		}
	}

	/**
	 * Hit-tests a click against the expert graph. A point whose x lies within 10 px is selected,
	 * and among its channels the last one within 10 px vertically becomes selectedchannel.
	 * Otherwise a click inside the graph sets selectedtime from x, and unless onlytime is set, the
	 * spinners show interpolated values. The segment under the click is also found, and its
	 * progression is shown in the panel.
	 */
	public void updateSelection(MouseEvent m, boolean onlytime) {
		int time = 0;
		int pf = -1;
		Dimension point = new Dimension();
		Dimension point_inc = new Dimension();
		Dimension d = drawingPanel.getSize();
		selectedpoint = -1;
		selectedtime = -1;
		selectedline = -1;
		for (pf = 0; pf < program_expert.length; pf++) {
			// Example: offxgraph 40, widthgraph 720 and time 43200 map to x = 40 + 720*43200/86400
			// = 400.
			point.width = (int) (offxgraph + widthgraph * (program_expert[pf].time - timemin) / (timemax - timemin));
			point_inc.width = (int) (offxgraph + widthgraph * (program_expert[(pf + 1) % program_expert.length].time - timemin) / (timemax - timemin));
			if (Math.abs(point.width - m.getX()) < 10) {
				selectedpoint = pf;
				selectedchannel = -1;
				for (int channel = 0; channel < displayed_channels; channel++) {
					point.height = d.height - 1 - offygraph - heightgraph * program_expert[pf].channel[channel] / 200;
					if (Math.abs(point.height - m.getY()) < 10)
						selectedchannel = channel;
				}
			}
			// Only the segment from the last point back to the first has a start x greater than
			// its end x; clicks left of the first point or right of the last select it as index 0.
			if (point.width > point_inc.width) {
				if (!((m.getX() <= point.width) && (m.getX() >= point_inc.width)))
					selectedline = (pf + 1) % program_expert.length;
			}
			if ((m.getX() > point.width) && (m.getX() < point_inc.width))
				selectedline = pf + 1;
		}
		if (program_expert.length == 1)
			selectedline = 0;
		if (selectedpoint != -1) {
			time = (int) program_expert[selectedpoint].time;
			selectedline = -1;
			daylightpanel.timevalue.setValue(0, time / 60);
			daylightpanel.timeBig.updateIt();
			daylightpanel.setSelectedProgression(program_expert[selectedpoint].flags);
			for (int channel = 0; channel < displayed_channels; channel++) {
				int value = program_expert[selectedpoint].channel[channel];
				daylightpanel.channelspinner[channel].setValue(value, true);
			}
			daylightpanel.newptbutton.setEnabled(false);
			daylightpanel.delptbutton.setEnabled(true);
		} else if ((m.getX() < offxgraph) || (m.getX() > offxgraph + widthgraph))
			;
		else {
			// Inverse of the x mapping: x = 400 with the same geometry gives 43200 s.
			selectedtime = timemin + (m.getX() - offxgraph) * (timemax - timemin) / widthgraph;
			daylightpanel.timevalue.setValue(0, (int) (selectedtime / 60));
			daylightpanel.timeBig.updateIt();
			daylightpanel.newptbutton.setEnabled(true);
			daylightpanel.delptbutton.setEnabled(false);
			if (onlytime)
				return;
			for (int channel = 0; channel < displayed_channels; channel++) {
				int value = get_value(program_expert, channel, selectedtime);
				daylightpanel.channelspinner[channel].setValue(value, false);
			}
		}
		if (selectedline != -1) {
			daylightpanel.setSelectedProgression(program_expert[selectedline].flags);
		}
	}

	@Override
	public void set_auxilary(boolean auxilary) {
		if (auxilary)
			displayed_channels = app.colors.length;
		else
			displayed_channels = 3;
		daylightpanel.set_auxilary(auxilary);
	}

	@Override
	public void init(int mode) {
		init_opt = mode;
		if (first_init) {
			daylightpanel.update();
			moonlightpanel.update();
			first_init = false;
		}
		if (mode == 0) {
			daylightpanelall.setVisible(true);
			moonlightpanelall.setVisible(false);
			drawingPanel.setEnabled(true);
		} else {
			String preset = "";
			int daymode = daylightpanel.getDayProgram();
			if (daymode == XllLightDesignerDay.DAYPROGRAM_CUSTOM) // custom gray
				preset = application.message.getString("label_minus-custom");
			if (daymode == XllLightDesignerDay.DAYPROGRAM_EXPERT) // expert gray
				preset = application.message.getString("label_minus-expert");
			moonlightpanel.moon_captionlabel.setText(application.message.getString("label_caption_moon") + preset + "</font> </html>");
			daylightpanelall.setVisible(false);
			moonlightpanelall.setVisible(true);
			drawingPanel.setEnabled(false);
		}
	}

	@Override
	public void updateampm(boolean showampm) {
		daylightpanel.updateampm(showampm);
		moonlightpanel.updateampm(showampm);
		drawingPanel.repaint();
	}

	/**
	 * Sorts by ColorGoal_Comparator, then deletes the earlier point of any pair less than 60 s
	 * apart, so the latest point of a cluster survives. Example: 100, 130, 150, 500 becomes 150,
	 * 500. The selection is cleared whenever a point is removed.
	 */
	public void expertProgramPolish() {
		Arrays.sort(program_expert, new ColorGoal_Comparator());
		for (int i = 0; i < program_expert.length - 1; i++) {
			if (program_expert[i + 1].time - program_expert[i].time < 60) {
				deletePoint(i);
				i--; // if there were more than two programs at the same time
			}
		}
	}

	@Override
	public void setDownUpRunButtonState(boolean enabled) {
		downloadbutton.setEnabled(enabled);
		uploadbutton.setEnabled(enabled);
		runbutton.setEnabled(enabled);
	}

	@Override
	public void ambientslider_update() {
		moonlightpanel.ambientslider_update();
	}

	@Override
	public void useDatabaseValues() {
		String s;
		int v;

		s = app.dataBase.getValue("common", "dayprogram");
		try {
			v = Integer.parseInt(s);
			// Only day-program indexes up to DAYPROGRAM_EXPERT are clicked, which fires the
			// button's own listeners.
			if (v <= XllLightDesignerDay.DAYPROGRAM_EXPERT)
				daylightpanel.dayprgbutton[v].doClick();
		} catch (NumberFormatException e) {
		}

		s = app.dataBase.getValue("common", "ambientmoonmin");
		try {
			v = Integer.parseInt(s);
			moonlightpanel.ambientminslider.setValue(v);
		} catch (NumberFormatException e) {
		}

		s = app.dataBase.getValue("common", "ambientmoonmax");
		try {
			v = Integer.parseInt(s);
			moonlightpanel.ambientmaxslider.setValue(v);
		} catch (NumberFormatException e) {
		}

		for (int i = 0; i < app.colors.length; i++) {
			s = app.dataBase.getValue("common", "mooncolor" + i);
			try {
				moonlightpanel.moon_color[i] = Integer.parseInt(s);
			} catch (NumberFormatException e) {
			}
		}
		for (int i = 0; i < 4; i++) {
			s = app.dataBase.getValue("common", "moontime" + i);
			try {
				v = Integer.parseInt(s);
				moonlightpanel.moontimetrapez.setValue(i, v);
			} catch (NumberFormatException e) {
			}
		}

		for (int mode = 0; mode < 2; mode++) {
			String key = "";
			ColorGoal[] pr;
			if (mode == 0)
				key = "custom";
			if (mode == 1)
				key = "expert";
			String val = app.dataBase.getValue("common", key + "-pointlen");
			// An empty point count means the program was never stored, so it is skipped.
			if (val.equals(""))
				continue;
			try {
				int prlen = Integer.parseInt(val);
				pr = new ColorGoal[prlen];
				for (int p = 0; p < prlen; p++) {
					val = app.dataBase.getValue("common", key + "-point" + p);
					String[] valx = val.split(",");
					ColorGoal point = new ColorGoal();
					point.time = 0;
					point.flags = 0;
					for (int i = 0; i < app.colors.length; i++)
						point.channel[i] = 0;
					if (valx.length == 6) {
						point.time = Integer.parseInt(valx[0]);
						point.flags = Integer.parseInt(valx[1]);
						for (int i = 0; i < ColorGoal.CHANNEL_NUM; i++) {
							point.channel[i] = Integer.parseInt(valx[i + 2]);
						}
					}
					pr[p] = point;
				}
				if (mode == 0) {
					program_custom = pr;
					programToCustom(program_custom);
				}
				if (mode == 1) {
					program_expert = pr;
				}
			} catch (NumberFormatException e) {
			}
		}
		drawingPanel.repaint();
	}

	@Override
	public void putDatabaseValues() {
		app.dataBase.setValue("common", "dayprogram", "" + daylightpanel.getDayProgram());
		app.dataBase.setValue("common", "ambientmoonmin", "" + moonlightpanel.ambientminslider.getValue());
		app.dataBase.setValue("common", "ambientmoonmax", "" + moonlightpanel.ambientmaxslider.getValue());
		for (int i = 0; i < app.colors.length; i++) {
			try {
				app.dataBase.setValue("common", "mooncolor" + i, "" + moonlightpanel.moon_color[i]);
			} catch (NumberFormatException e) {
			}
		}
		for (int i = 0; i < 4; i++) {
			app.dataBase.setValue("common", "moontime" + i, "" + moonlightpanel.moontimetrapez.getValue(i));
		}

		ColorGoal[] pr = null;
		String key = "";
		for (int mode = 0; mode < 2; mode++) {
			if (mode == 0) {
				pr = program_custom;
				key = "custom";
			}
			if (mode == 1) {
				pr = program_expert;
				key = "expert";
			}
			app.dataBase.setValue("common", key + "-pointlen", "" + pr.length);
			for (int p = 0; p < pr.length; p++) {
				String val = "" + pr[p].time + "," + pr[p].flags;
				for (int i = 0; i < app.colors.length; i++)
					val += "," + pr[p].channel[i];
				app.dataBase.setValue("common", key + "-point" + p, val);
			}
		}
	}

	/**
	 * Starts with empty programs and an undo snapshot of zero points, then builds the popup menu,
	 * the panels and the apply buttons. Finally it selects the off day program and the first moon
	 * program and registers the panels with the Helper singleton.
	 */
	public XllLightDesigner(application app) {
		this.app = app;

		// initialize variables
		timemin = 0; // midnight
		// One day is 86400 seconds.
		timemax = 60 * 1440; // midnight (next day)
		selectedpoint = -1;
		selectedchannel = -1;
		selectedline = -1;
		mpressed = null;
		displayed_channels = 3;
		dragging_started = false;
		newprogram = null;
		first_init = true;

		program_expert = new ColorGoal[0];
		program_custom = new ColorGoal[0];
		program_undo = new ColorGoal[0];
		// Both intensity arrays get one entry per application colour.
		intensity_custom = new int[this.app.colors.length];
		intensity_expert = new int[this.app.colors.length];
		for (int i = 0; i < this.app.colors.length; i++) {
			intensity_custom[i] = 100;
			intensity_expert[i] = ColorGoal.INTERPOLATE;
		}

		progression_types = new ArrayList<String>();
		progression_types.add(application.message.getString("label_concurrent"));
		progression_types.add(application.message.getString("label_east_first_triangle"));
		progression_types.add(application.message.getString("label_west_first_triangle"));
		progression_types.add(application.message.getString("label_east_first_point"));
		progression_types.add(application.message.getString("label_west_first_point"));

		// df always prints two decimals with '.' regardless of locale; dig2 pads to two digits.
		df = new DecimalFormat("0.00");
		dig2 = new DecimalFormat("00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);

		JMenu progmenu = new JMenu(application.message.getString("label_progression"));
		Object[] pt = progression_types.toArray();
		for (int s = 0; s < pt.length; s++) {
			JMenuItem progressionItem = new JMenuItem((String) pt[s]);
			final int s_ = s;
			progressionItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The chosen progression index is stored as the flags of the selected
					// segment's end point.
					if (selectedline != -1) {
						program_expert[selectedline].flags = s_;
						selectedline = -1;
						drawingPanel.repaint();
					}
				};
			});
			progmenu.add(progressionItem);
		}
		JMenuItem addPointItem = new JMenuItem(application.message.getString("label_add_point"));
		addPointItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses popupMouseEvent, which must hold the click position before this item is
				// chosen; onlytime skips loading the spinners because insertPointAction sets them.
				updateSelection(popupMouseEvent, true);
				insertPointAction(popupMouseEvent);
				drawingPanel.repaint();
			};
		});
		mainpopupmenu = new JPopupMenu();
		mainpopupmenu.add(addPointItem);
		mainpopupmenu.add(progmenu);

		// layout borders
		drawingPanel = new XllLightDesignerPanel(this);
		drawingPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		daylightpanel = new XllLightDesignerDay(this);
		moonlightpanel = new XllLightDesignerMoon(this);
		moonlightpanelall = new JPanel(); // add moonlightpanel to it
		moonlightpanelall.setLayout(new BorderLayout());
		moonlightpanelall.add("North", moonlightpanel);

		downloadbutton = new JButtonN(application.message.getString("label_download"));
		downloadbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				downloadaction();
			}
		});

		uploadbutton = new JButtonN(application.message.getString("label_upload"));
		uploadbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				uploadaction();
			}
		});
		runbutton = new JButtonN(application.message.getString("label_run"));
		runbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runprogramaction();
			}
		});

		setstartupbutton = new JButtonN(application.message.getString("label_startupsetting"));
		setstartupbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A device error is ignored, which leaves applied_but_no_startup set.
				try {
					app.device.write("@T");
					app.applied_but_no_startup = false;
				} catch (FtdiErrorException fee) {
				}
			}
		});

		buttonPanelApply = new JPanel(new GridLayout(1, 4));
		buttonPanelApply.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.GRAY, 3), " Apply "));
		buttonPanelApply.add(downloadbutton);
		buttonPanelApply.add(uploadbutton);
		buttonPanelApply.add(runbutton);
		buttonPanelApply.add(setstartupbutton);

		JPanel apx = new JPanel(new BorderLayout(9, 0));
		apx.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.BLACK, 1)));
		JLabel application_icon_apply = new JLabel();
		application_icon_apply.setIcon(new ImageIcon(getClass().getResource("/com/drabeto/applyimg.png")));
		apx.add(application_icon_apply, BorderLayout.BEFORE_LINE_BEGINS);
		apx.add(buttonPanelApply, BorderLayout.CENTER);
		// The field now refers to the outer panel holding the icon and the buttons.
		buttonPanelApply = apx;

		daylightpanelall = new JPanel(); // add daylightpanel to it
		daylightpanelall.setLayout(new BorderLayout());
		daylightpanelall.add("North", daylightpanel);
		JPanel dayPane = new JPanel();
		dayPane.add(daylightpanelall);
		dayPane.add(moonlightpanelall);
		// layout components
		drawingPanel.setPreferredSize(new Dimension(200, 200));

		upperpanel2 = new JPanel();
		upperpanel2.setLayout(new BorderLayout());
		upperpanel2.add("Center", dayPane);
		upperpanel2.add("South", buttonPanelApply);

		JPanel designerPanel = new JPanel();
		designerPanel.setLayout(new BorderLayout());
		// daylight zone
		designerPanel.add("North", upperpanel2);
		// drawing zone
		designerPanel.add("Center", drawingPanel);

		JScrollPane sp = new JScrollPane(designerPanel);
		sp.setBorder(BorderFactory.createRaisedBevelBorder());

		setLayout(new BorderLayout());
		add("Center", sp);
		// Builds program_custom from the newly created trapezoids before any program is selected.
		updateCustomProgram();

		// doClick runs the buttons' listeners, as a user click would.
		daylightpanel.dayprgbutton[XllLightDesignerDay.DAYPROGRAM_OFF].doClick();
		moonlightpanel.moonprgbutton[0].doClick();

		Helper.getInstance().setXlDay(daylightpanel);
		Helper.getInstance().setxMoon(moonlightpanel);
		Helper.getInstance().setxDesigner(this);
	}

}
