/*
 * Exercises everything that goes through the remote, using one program started without dummy mode
 * and with -debug, shared by all tests. The tree lists Console and then one node per system found.
 * Most tests act through the panels or the File menu and then check on the lamp with f.read(),
 * which sends a parameter request and waits for its answer. Tests that change shared state put it
 * back: the date, the open device and the system list. Several tests call bothSystems() first,
 * because a click in the tree can stop a search.
 */
package com.drabeto.xll;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.drabeto.Fixture;
import com.drabeto.application;
import com.drabeto.gui.JComboBoxN;

/** All that needs the remote, through the remote's stand-in, and the rules it rests on */
class RemoteTest {
	static Fixture f;
	static application app;
	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		f = new Fixture(false, true);
		app = f.app;
	}

	@AfterAll
	static void stop() throws Exception {
		f.close();
	}

	/**
	 * The button is clicked on the EDT. Code that opens a modal dialog must be queued with later()
	 * instead, or this call would block.
	 */
	static void click(Component c) throws Exception {
		Fixture.edt(() -> {
			((javax.swing.AbstractButton) c).doClick();
			return null;
		});
	}

	/**
	 * Returns the sibling that follows c in its parent, or null when c is last. Here it reaches
	 * the button placed beside the fan mode box.
	 */
	static Component next(Component c) {
		java.awt.Container p = c.getParent();
		for (int i = 0; i < p.getComponentCount() - 1; i++)
			if (p.getComponent(i) == c)
				return p.getComponent(i + 1);
		return null;
	}

	/** Searches again and waits until both systems are listed (a click in the tree stops a search) */
	static void bothSystems() throws Exception {
		Fixture.edt(() -> {
			app.system.start_search();
			return null;
		});
		// Three children means Console plus the two systems.
		Fixture.waitFor(() -> app.treedata.getChildCount() == 3, 10);
	}

	/**
	 * Children are joined with commas in tree order, so each assert checks both the names and
	 * their order.
	 */
	static String children(TreeNode n) {
		String s = "";
		for (int i = 0; i < n.getChildCount(); i++)
			s += (i > 0 ? "," : "") + n.getChildAt(i);
		return s;
	}

	@Test
	void remoteIsFoundAndTheSearchListsEverySystemOfEveryChannel() throws Exception {
		// The search may still be running when this test is first, so the test waits before
		// comparing.
		Fixture.waitFor(() -> app.treedata.getChildCount() == 3, 10);
		assertEquals("Console,System 230001,System 230002", children(app.treedata));
		assertEquals("Summary,Day,Moon,Special settings,Control", children(f.node("Program")));
		assertEquals("Temp control,Status", children(f.node("Control")));
	}

	@Test
	void updateDevicesSearchesAgain() throws Exception {
		// The menu first clears the tree down to Console. Waiting for one child proves the
		// clearing happened before systems are counted again.
		f.menu("menu_update_devices");
		Fixture.waitFor(() -> app.treedata.getChildCount() == 1, 5);
		Fixture.waitFor(() -> app.treedata.getChildCount() >= 2, 5);
		assertEquals("System 230001", app.treedata.getChildAt(1).toString());
	}

	@Test
	void selectRemoteReopensItClearsTheConsoleAndSearchesAgain() throws Exception {
		// The console gets a line so that the following step can show the console being emptied.
		app.consolePanel.addString("old line\n");
		f.menu("menu_select_remote");
		// OK confirms the remote choice dialog, and the device is then opened again.
		click(Fixture.button(Fixture.showing(JOptionPane.class, 10), "OK"));
		Fixture.waitFor(() -> app.treedata.getChildCount() >= 2, 5);
		assertEquals("", ((XllConsole) app.consolePanel).consoleTextArea.getText());
		// The first device is the one chosen.
		assertEquals(0, app.device.id_selected);
	}

	@Test
	void selectedSystemShowsItsLinkQuality() throws Exception {
		f.select("Summary");
		// The status text starts with LQI only once the answer for the selected system has
		// arrived.
		Fixture.waitFor(() -> app.statusText.getText().startsWith("LQI"), 10);
		assertEquals("LQI:-20.0dBm", app.statusText.getText());
	}

	@Test
	void consoleSendsTypedLinesShowsTheRemotesAndPausesOnSpace() throws Exception {
		XllConsole console = (XllConsole) f.select("Console").display;
		Fixture.edt(() -> {
			// Each character is sent as its own KEY_PRESSED event with VK_UNDEFINED. The newline
			// ends the line that goes to the remote.
			for (char c : "hello\n".toCharArray())
				console.consoleTextArea.dispatchEvent(new KeyEvent(console.consoleTextArea, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			return null;
		});
		// The test waits until the typed line shows at the end of the console text.
		Fixture.waitFor(() -> console.consoleTextArea.getText().endsWith("hello\n"), 5);
		// A space shows a modal "Paused" dialog, so the event is queued. A second space shows
		// "Continue" and resets paused to 0.
		Fixture.later(() -> console.consoleTextArea.dispatchEvent(new KeyEvent(console.consoleTextArea, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' ')));
		assertEquals("Paused", Fixture.dismiss());
		assertEquals(1, app.paused);
		Fixture.later(() -> console.consoleTextArea.dispatchEvent(new KeyEvent(console.consoleTextArea, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' ')));
		assertEquals("Continue", Fixture.dismiss());
		assertEquals(0, app.paused);
	}

	@Test
	void saveLogWritesTheConsoleText() throws Exception {
		app.consolePanel.addString("a line of the remote\n");
		f.menu("menu_save_log");
		// The name has no extension; the saved log gets ".txt".
		Fixture.choose(new File(dir, "log"));
		File log = new File(dir, "log.txt");
		Fixture.waitFor(() -> log.exists(), 5);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("a line of the remote\n"));
	}

	@Test
	void summaryReadsTheLampAndAppliesFanAndAlias() throws Exception {
		XllSummary summary = (XllSummary) ((TreeInfo) f.node("Summary").getUserObject()).display;
		Fixture.edt(() -> {
			summary.blversion_value.setText(""); // read last, after the fan mode
			return null;
		});
		f.select("Summary");
		// Once this field is filled, the summary's reads have all arrived.
		Fixture.waitFor(() -> !summary.blversion_value.getText().isEmpty(), 10);
		Calendar now = Calendar.getInstance();
		Fixture.waitFor(() -> !summary.timedate_value.getText().isEmpty(), 10);
		// The date is shown as day.month.year without leading zeros, so 5 March gives "5.3.20"
		// followed by the two-digit year.
		assertTrue(summary.timedate_value.getText().startsWith(now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + ".20"));
		assertEquals("230001", summary.serial_value.getText());
		assertFalse(summary.swversion_value.getText().isEmpty());
		Fixture.edt(() -> {
			// Fan mode index 2 and the alias are set in the panel first, then applied by the two
			// clicks below.
			summary.fanmode_value.setSelectedIndex(2);
			summary.name_value.setText("Reef tank");
			return null;
		});
		click(next(summary.fanmode_value));
		click(summary.name_update);
		// Parameter 44 of module 0 reads back 2, the index chosen above.
		assertArrayEquals(new int[] { 2 }, f.read(0, 44, 44, 0));
		// The alias is stored in the database under the system's serial.
		assertEquals("Reef tank", app.dataBase.getValue("230001", "alias"));
	}

	@Test
	void timeDialogReadsTheLampsDateAndUploadsWhatReadsBack() throws Exception {
		XllSummary summary = (XllSummary) f.select("Summary").display;
		Calendar now = Calendar.getInstance();
		click(summary.timedate_set);
		XllTimeSettings dialog = Fixture.window(XllTimeSettings.class);
		// The dialog is ready once it shows the lamp's current date. The combo index is the
		// zero-based Calendar month.
		Fixture.waitFor(() -> dialog.month_combo.getSelectedIndex() == now.get(Calendar.MONTH)
				&& dialog.day_model.getNumber().intValue() == now.get(Calendar.DAY_OF_MONTH), 10);
		Fixture.edt(() -> {
			// These values set day 24, December, year 27, time 5:07 and a full moon value of 10.
			dialog.day_model.setValue(24);
			dialog.month_combo.setSelectedIndex(11);
			dialog.year_model.setValue(27);
			dialog.timetrapez.setValue(0, 5 * 60 + 7);
			dialog.fullmoon_model.setValue(10);
			Fixture.button(dialog, "OK").doClick();
			return null;
		});
		int[] clock = f.read(0, 39, 41, 0);
		// Parameter 40 packs the day into the low byte and the month into the high byte: 24 + 3072
		// = 3096. Combo index 11 is sent as month 12.
		assertEquals(24 + (12 << 8), clock[1]);
		assertEquals(27, clock[2]);
		// The high byte holds the hour and the low byte the minute. 5:08 is also accepted in case
		// the lamp's clock ticks over before the read.
		assertTrue(clock[0] == (5 << 8) + 7 || clock[0] == (5 << 8) + 8);
		// A fresh dialog has to read back everything that the first one uploaded.
		XllTimeSettings again = Fixture.edt(() -> new XllTimeSettings(app));
		Fixture.waitFor(() -> again.day_model.getNumber().intValue() == 24, 10);
		assertEquals(11, again.month_combo.getSelectedIndex());
		assertEquals(27, again.year_model.getNumber().intValue());
		assertEquals(10, again.fullmoon_model.getNumber().intValue());
		Fixture.edt(() -> {
			app.par_request_val = new int[] { 7, 1, 26, 3 }; // an unset clock reports month 0
			again.timedate_callback.run();
			// Here the day field carries month 0 in its high byte, and the combo still shows index
			// 0.
			assertEquals(0, again.month_combo.getSelectedIndex());
			again.dispose();
			// Today's date is written back, because the summary test expects the lamp to show the
			// current day.
			app.set_parameter(0, 40, 0, now.get(Calendar.DAY_OF_MONTH) + ((now.get(Calendar.MONTH) + 1) << 8));
			app.set_parameter(0, 41, 0, now.get(Calendar.YEAR) % 100);
			return null;
		});
	}

	@Test
	void saveSettingsStoresThePanelsOfTheShownSystemOnly() throws Exception {
		// The test needs both systems listed so that a wrong system would be saved.
		bothSystems();
		XllSummary summary = (XllSummary) f.select("Summary").display; // System 230001, not the last in the tree
		f.read(0, 45, 45, 0); // after the summary's own reads
		Fixture.edt(() -> {
			summary.fanmode_value.setSelectedIndex(2);
			return null;
		});
		XllLightDesigner ld = (XllLightDesigner) f.select("Day").display;
		// This read waits for the Day panel's own reads too, so the click below is not overwritten
		// by them.
		f.read(0, 25, 25, 0);
		click(ld.daylightpanel.dayprgbutton[XllLightDesignerDay.DAYPROGRAM_CUSTOM]);
		f.menu("menu_save_settings");
		// The chosen name "two" is saved with ".csv" added.
		Fixture.choose(new File(dir, "two"));
		File saved = new File(dir, "two.csv");
		Fixture.waitFor(() -> saved.exists(), 10);
		java.util.List<String> lines = Files.readAllLines(saved.toPath());
		// The saved lines hold the changed fan mode and the Custom day program of the shown
		// system.
		assertTrue(lines.contains("common;fanmode;2"));
		assertTrue(lines.contains("common;dayprogram;" + XllLightDesignerDay.DAYPROGRAM_CUSTOM));
	}

	@Test
	void uploadedProgramsRunAndDownloadBack() throws Exception {
		XllLightDesigner ld = (XllLightDesigner) f.select("Day").display;
		Fixture.edt(() -> {
			ld.daylightpanel.dayprgbutton[XllLightDesignerDay.DAYPROGRAM_EXPERT].doClick();
			// The arguments are a time in seconds, four channel values (255 leaves a channel
			// unset) and a flags value.
			ld.program_expert = new ColorGoal[] { new ColorGoal(3600, 10, 20, 30, 255, 0), new ColorGoal(7200, 40, 255, 60, 70, 2) };
			return null;
		});
		// The custom array is kept to compare its length after the download has replaced it.
		ColorGoal[] custom = ld.program_custom;
		Fixture.later(() -> ld.uploadbutton.doClick());
		assertFalse(Fixture.edt(() -> ld.uploadbutton.isEnabled() || ld.downloadbutton.isEnabled())); // while it runs
		assertEquals(application.message.getString("message_successful_upload_graphs"), Fixture.dismiss());
		Fixture.waitFor(() -> ld.uploadbutton.isEnabled(), 5);
		assertEquals(4, f.read(0, 25, 25, 0)[0]); // then runs the expert program
		assertArrayEquals(new int[] { 2 }, f.read(0, 19, 19, 10));

		Fixture.edt(() -> {
			// Both programs are emptied, so only the download can fill them again.
			ld.program_expert = new ColorGoal[0];
			ld.program_custom = new ColorGoal[0];
			return null;
		});
		Fixture.later(() -> ld.downloadbutton.doClick());
		assertEquals(application.message.getString("label_finished"), Fixture.dismiss());
		// The download runs in the background, so the test waits until both expert points are
		// back.
		Fixture.waitFor(() -> ld.program_expert.length == 2, 5);
		assertEquals(7200, ld.program_expert[1].time);
		assertEquals(2, ld.program_expert[1].flags);
		// The channel values, time and flags of the point come back exactly as uploaded.
		assertArrayEquals(new int[] { 40, 255, 60, 70 }, ld.program_expert[1].channel);
		assertEquals(3600, ld.program_expert[0].time);
		assertEquals(custom.length, ld.program_custom.length);
	}

	@Test
	void uploadToARemoteThatWentAwayReportsTheError() throws Exception {
		XllLightDesigner ld = (XllLightDesigner) f.select("Day").display;
		java.util.List<String> shown = new java.util.ArrayList<>();
		try {
			// The handle is closed behind the program's back.
			FTDILIB.INSTANCE.FT_Close(app.device.handle); // unplugged
			Fixture.later(() -> ld.uploadbutton.doClick());
			for (int i = 0; i < 3; i++) // the upload's two errors and the timer's "disconnected"
				shown.add(Fixture.dismiss());
		} finally {
			// The finally block waits until the timer has marked the device closed, opens device 0
			// again, re-enables the remote menus and searches. Later tests then find the systems
			// listed again.
			Fixture.waitFor(() -> app.device.handle == -1, 5);
			Fixture.edt(() -> {
				app.device.change(0);
				app.setMenusValidRemote(true);
				app.system.start_search();
				return null;
			});
			Fixture.waitFor(() -> app.treedata.getChildCount() >= 2, 10);
		}
		// The message list is printed if the assert fails.
		assertTrue(shown.contains(application.message.getString("message_error_during_custom_program")), "" + shown);
	}

	@Test
	void runAndSetStartup() throws Exception {
		XllLightDesigner ld = (XllLightDesigner) f.select("Day").display;
		click(ld.daylightpanel.dayprgbutton[XllLightDesignerDay.DAYPROGRAM_DEFAULT]);
		click(ld.runbutton);
		// After Run with the default program, parameter 25 of module 0 reads 2.
		assertEquals(2, f.read(0, 25, 25, 0)[0]);
		// Running a program sets this flag, and only Set startup clears it.
		assertTrue(app.applied_but_no_startup);
		click(ld.setstartupbutton);
		assertFalse(app.applied_but_no_startup);
	}

	@Test
	void moonProgramRangeTimingsAndColourReachTheLamp() throws Exception {
		XllLightDesigner ld = (XllLightDesigner) f.select("Moon").display;
		XllLightDesignerMoon moon = ld.moonlightpanel;
		Fixture.waitFor(() -> moon.ambientmaxslider.getValue() == 200, 10); // read from the lamp
		click(ld.daylightpanel.dayprgbutton[XllLightDesignerDay.DAYPROGRAM_EXPERT]);
		// A moon program is chosen first, so the ambient range can be applied.
		click(moon.moonprgbutton[1]);
		Fixture.edt(() -> {
			// These steps apply an ambient range of 20 to 150, then moon timings starting at 20:00
			// (1200 minutes). One "+" click in the Light Studio sets the moon colour before the
			// program is run.
			moon.ambientminslider.setValue(20);
			moon.ambientmaxslider.setValue(150);
			Fixture.button(moon, application.message.getString("label_apply_ambient_range")).doClick();
			moon.moonprgbutton[2].doClick();
			moon.moonprgsyncombo.setSelectedIndex(1);
			moon.moontimetrapez.setValue(0, 20 * 60);
			Fixture.button(moon, application.message.getString("label_apply_moon_timings")).doClick();
			moon.lightstudio.doClick();
			Fixture.button(app.lightStudio.sliderpanel[0], "+").doClick();
			Fixture.button(app.lightStudio.getContentPane(), "").doClick();
			ld.runprogramaction();
			return null;
		});
		assertEquals(3, moon.getMoonProgram());
		// Parameter 26 holds the moon program that getMoonProgram() returned.
		assertArrayEquals(new int[] { 3 }, f.read(0, 26, 26, 0));
		assertArrayEquals(new int[] { 20, 150 }, f.read(0, 21, 22, 0));
		// The first timing reads back as 1200, that is 20 * 60.
		assertEquals(20 * 60, f.read(0, 27, 30, 0)[0]);
		// The lamp holds twice the panel's colour value, so 5 in the panel reads back as 10.
		assertEquals(moon.moon_color[0] * 2, f.read(0, 7, 10, 7)[0]);
		assertEquals(5, moon.moon_color[0]);
	}

	@Test
	void specialSettingsReadOnOpenAndApply() throws Exception {
		Fixture.edt(() -> {
			// The value is put on the lamp first, so the panel's read on opening has something
			// known to show.
			app.set_parameter(0, 34, 0, 5);
			return null;
		});
		XllConfig config = (XllConfig) f.select("Special settings").display;
		Fixture.waitFor(() -> config.cloud_amount_model.getNumber().intValue() == 5, 10);
		Fixture.edt(() -> {
			config.cloud_dimout_model.setValue(42);
			Fixture.button(config, application.message.getString("label_apply_settings")).doClick();
			Fixture.button(config, application.message.getString("label_module") + 2).doClick(); // module 2 off
			Fixture.button(config, application.message.getString("label_docloud")).doClick();
			return null;
		});
		assertEquals(42, f.read(0, 35, 35, 0)[0]);
		// The button labelled with module 2 acts on module index 1, whose parameter 11 then reads
		// 0.
		assertEquals(0, f.read(1, 11, 11, 0)[0]);

		// -debug: parameter read/write by module, parameter and option
		JComboBoxN par = Fixture.find(JComboBoxN.class, config);
		// A value is written to the language parameter, the field is cleared, and the value is
		// read back. It only returns through the lamp.
		Fixture.edt(() -> {
			par.setSelectedIndex(application.IDENT_LANGUAGE);
			config.param_val.setText("3");
			Fixture.button(config, application.message.getString("label_write")).doClick();
			config.param_val.setText("");
			Fixture.button(config, application.message.getString("label_read")).doClick();
			return null;
		});
		Fixture.waitFor(() -> config.param_val.getText().equals("3"), 10);
	}

	@Test
	void temperatureLoggingCollectsEveryModuleAndSavesAndLoads() throws Exception {
		XllTempControl tc = (XllTempControl) f.select("Temp control").display;
		// Add puts one entry into the shared list.
		click(Fixture.button(tc, application.message.getString("label_add")));
		assertEquals(1, app.tempcontrol_list.length);
		// Logging shows a modal "Continue" dialog once it runs, so the click is queued. Answering
		// the dialog turns logging off.
		Fixture.later(() -> Fixture.button(tc, application.message.getString("label_start_logging")).doClick());
		Fixture.waitFor(() -> tc.dataSize >= 3, 20);
		assertEquals("Continue", Fixture.dismiss());
		Fixture.waitFor(() -> !app.tempcontrol_enabled, 5);
		// The first record holds 27 for the first module and 29 for the second.
		assertEquals(27, tc.data[0].temp[0]);
		assertEquals(29, tc.data[0].temp[1]);
		int size = tc.dataSize;
		// saveData() adds ".txt". dataSize is cleared before loadData() so that the load has to
		// restore the count.
		Fixture.later(() -> tc.saveData());
		Fixture.choose(new File(dir, "temps"));
		Fixture.waitFor(() -> new File(dir, "temps.txt").exists(), 5);
		Fixture.edt(() -> tc.dataSize = 0);
		Fixture.later(() -> tc.loadData());
		Fixture.choose(new File(dir, "temps.txt"));
		Fixture.waitFor(() -> tc.dataSize == size, 5);

		File empty = new File(dir, "empty.txt"); // a log of no records, then logging again
		// A log holding only a count of 0 loads as an empty data array.
		Files.write(empty.toPath(), "0\r\n".getBytes());
		Fixture.later(() -> tc.loadData());
		Fixture.choose(empty);
		Fixture.waitFor(() -> tc.data.length == 0, 5);
		// Continuing after loading an empty log must still collect new records.
		Fixture.later(() -> Fixture.button(tc, application.message.getString("label_continue_logging")).doClick());
		Fixture.waitFor(() -> tc.dataSize >= 1, 20);
		assertEquals("Continue", Fixture.dismiss());

		f.select("Control"); // the selection leaves the panel's own node
		// With another node selected, Remove leaves the list unchanged. It acts only while the
		// panel's own node is selected.
		click(Fixture.button(tc, application.message.getString("label_remove")));
		assertEquals(1, app.tempcontrol_list.length);
		f.select("Temp control");
		click(Fixture.button(tc, application.message.getString("label_remove")));
		assertEquals(0, app.tempcontrol_list.length);
	}

	@Test
	void statusAsksEveryModuleOfTheShownSystemForItsParameters() throws Exception {
		bothSystems();
		for (String system : new String[] { "230002", "230001" }) {
			// Each system has its own Status node, so the node is looked up below that system's
			// node.
			XllStatus status = (XllStatus) f.select(Fixture.node(f.node("System " + system), "Status")).display;
			// Row 0 is not a module, so the number of modules is the row count minus one: 3 for
			// 230001 and 2 for 230002.
			int modules = status.statusTable.getRowCount() - 1;
			assertEquals(system.equals("230001") ? 3 : 2, modules);
			// The last module's column 34 fills last, so waiting on it waits for the whole table.
			Fixture.waitFor(() -> !status.statusTable.getValueAt(modules, 34).equals(""), 10);
			for (int m = 1; m <= modules; m++) {
				// Column 33 shows the low 16 bits of the serial: 230001 & 0xffff is 33393.
				assertEquals("" + (Integer.parseInt(system) & 0xffff), status.statusTable.getValueAt(m, 33));
				// Table row m belongs to module m - 1.
				assertEquals("" + f.read(m - 1, 17, 17, 0)[0], status.statusTable.getValueAt(m, 18));
				assertEquals("" + modules, status.statusTable.getValueAt(m, 19));
			}
		}
	}

	@Test
	void screenDumpShowsTheRemotesPagesAndReadsAndSavesFiles() throws Exception {
		f.menu("menu_screen_dump");
		XllScreenDump dump = Fixture.window(XllScreenDump.class);
		XllScreenDumpPanel graph = dump.graph;
		int[] row = new int[132]; // the page of key 3: a frame and three blocks
		row[0] = row[131] = 1;
		for (int k = 0; k < 3; k++)
			for (int x = 4 + 16 * k; x < 16 + 16 * k; x++)
				row[x] = 1;
		// The button shows the page of key 3. The test waits until row 10 matches the expected
		// pixels.
		click(Fixture.button(dump, "3"));
		Fixture.waitFor(() -> java.util.Arrays.equals(row, graph.pixeldata[10]), 5);

		File text = new File(dir, "a.txt");
		Files.write(text.toPath(), ("A1" + "Z".repeat(30) + "\nA\n\n\nA\n").getBytes()); // past the screen's width and height
		Fixture.later(() -> dump.readAsciiAction());
		Fixture.choose(text);
		// Pixel [1][0] is set only once the file has been drawn.
		Fixture.waitFor(() -> graph.pixeldata[1][0] == 1, 5);
		// Each entry is a row, a column and the expected pixel there.
		int[][] expected = { { 0, 0, 0 }, { 1, 0, 1 }, { 6, 0, 1 }, { 7, 0, 0 }, { 0, 8, 1 }, { 6, 8, 1 }, { 0, 7, 0 }, { 1, 7, 1 }, { 9, 0, 1 } };
		for (int[] e : expected)
			assertEquals(e[2], graph.pixeldata[e[0]][e[1]], "row " + e[0] + " column " + e[1]);

		File bitmap = new File(dir, "b.txt");
		// In this format X sets a pixel and a dot clears it. The first line is longer than the
		// screen is wide, and the 40 lines below are more than it is high.
		Files.write(bitmap.toPath(), ("X." + "X".repeat(140) + "\n.X\n" + "X\n".repeat(40)).getBytes());
		Fixture.later(() -> dump.readBitmapAction());
		Fixture.choose(bitmap);
		// Row 0 starts with X and a dot, and row 1 with a dot and X, so pixeldata is indexed by
		// row first.
		Fixture.waitFor(() -> graph.pixeldata[1][1] == 1 && graph.pixeldata[0][1] == 0 && graph.pixeldata[0][0] == 1, 5);

		File png = new File(dir, "dump.png");
		Fixture.later(() -> dump.saveFileAction());
		Fixture.choose(png);
		Fixture.waitFor(() -> png.length() > 0, 5);
		// The saved PNG is as wide as the graph panel.
		assertEquals(graph.getWidth(), javax.imageio.ImageIO.read(png).getWidth());
		Fixture.edt(() -> {
			dump.dispose();
			return null;
		});
	}

	@Test
	void screenDumpLinesFillTheirPlaceOfThePage() throws Exception {
		// The dump window is built directly, without the menu, so deliver() can be fed a line by
		// hand.
		XllScreenDump dump = Fixture.edt(() -> new XllScreenDump(app));
		Fixture.edt(() -> {
			dump.dump_offset = 5; // second row of pages, second column
			dump.deliver("81" + "00".repeat(31) + "02");
			// With offset 5 the line fills the block starting at row 8, column 33, as these pixels
			// show.
			assertEquals(1, dump.graph.pixeldata[8][33]);
			assertEquals(1, dump.graph.pixeldata[15][33]);
			assertEquals(0, dump.graph.pixeldata[9][33]);
			assertEquals(1, dump.graph.pixeldata[9][65]);
			// Each delivered line moves the offset to the next place on the page.
			assertEquals(6, dump.dump_offset);
			dump.dispose();
			return null;
		});
	}

	@Test
	void remoteFirmwareVersionIsShown() throws Exception {
		f.menu("menu_display_remote_firmware");
		// The dialog text starts with the current remote firmware message.
		assertTrue(Fixture.dismiss().startsWith(application.message.getString("message_current_remote_firmware")));
	}

	@Test
	void parameterRequestsRetryThenGiveUpWithAnEmptyResult() throws Exception {
		long start = System.currentTimeMillis();
		assertEquals(0, f.read(9, 17, 17, 0).length); // no module 9: three trials of 10 ticks
		// Three timed-out trials take more than 8 s.
		assertTrue(System.currentTimeMillis() - start > 8000);
		start = System.currentTimeMillis();
		assertEquals(0, f.read(9, 5, 5, 0).length); // link quality is not repeated
		// A single trial stays under 7 s.
		assertTrue(System.currentTimeMillis() - start < 7000);
	}

	@Test
	void acknowledgementCountsOnlyForTheAwaitedIndex() throws Exception {
		app.device.write("@M");
		// The first wait, for index 0, returns true.
		assertTrue(app.wait_for_acknowledge(0));
		app.device.write("@M");
		// The second line comes back with index 0 again, so waiting for index 1 returns false.
		assertFalse(app.wait_for_acknowledge(1));
	}
}
