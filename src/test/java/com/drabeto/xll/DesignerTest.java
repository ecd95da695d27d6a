/*
 * Tests the day light designer in dummy mode on a single Fixture shared by all tests. Each test
 * starts from day program OFF and drives the Day panel's buttons and spinners, or dispatches mouse
 * and key events to the graph, always on the EDT. Results are checked in the program arrays, where
 * 255 marks a channel the point leaves unset. The drawn graph is checked by counting pixels in the
 * royal blue channel's colour.
 */
package com.drabeto.xll;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.drabeto.Fixture;

/** Day programs, custom and expert programs, Light Studio (dummy mode) */
class DesignerTest {
	static Fixture f;
	static XllLightDesigner ld;
	static XllLightDesignerDay day;

	@BeforeAll
	static void start() throws Exception {
		f = new Fixture(true, false);
		ld = (XllLightDesigner) f.select("Day").display;
		day = ld.daylightpanel;
	}

	@AfterAll
	static void stop() throws Exception {
		f.close();
	}

	/**
	 * Resetting to OFF before each test makes the tests independent of their order. With OFF the
	 * graph holds no royal blue pixel, which the first test relies on.
	 */
	@BeforeEach
	void off() throws Exception {
		Fixture.edt(() -> {
			day.dayprgbutton[XllLightDesignerDay.DAYPROGRAM_OFF].doClick();
			return null;
		});
	}

	static void click(int program) throws Exception {
		Fixture.edt(() -> {
			day.dayprgbutton[program].doClick();
			return null;
		});
	}

	/** Pixels of the graph drawn in the royal blue channel's colour */
	static int royalPixels() throws Exception {
		return Fixture.edt(() -> {
			// The image takes the panel's current size. TYPE_INT_RGB has no alpha, so getRGB() can
			// be compared directly with an opaque channel colour.
			BufferedImage img = new BufferedImage(ld.drawingPanel.getWidth(), ld.drawingPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
			ld.drawingPanel.paint(img.getGraphics());
			int n = 0;
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					if (img.getRGB(x, y) == ld.app.colors[1].getRGB())
						n++;
			return n;
		});
	}

	/**
	 * time is cast to int so that whole programs can be compared with assertArrayEquals.
	 */
	static int[] times(ColorGoal[] program) {
		int[] t = new int[program.length];
		for (int i = 0; i < t.length; i++)
			t[i] = (int) program[i].time;
		return t;
	}

	@Test
	void dayProgramChoiceShowsInTheGraph() throws Exception {
		assertEquals(0, royalPixels());
		click(XllLightDesignerDay.DAYPROGRAM_DEFAULT);
		assertEquals(XllLightDesignerDay.DAYPROGRAM_DEFAULT, day.getDayProgram());
		assertTrue(royalPixels() > 100);
	}

	@Test
	void customTimesAndIntensityMakeTheProgram() throws Exception {
		// Custom mode builds program_custom from the trapezium spinners and the channel intensity.
		click(XllLightDesignerDay.DAYPROGRAM_CUSTOM);
		Fixture.edt(() -> {
			TimeTrapez t = day.channeltrapez[0];
			t.timespinner[0].setValue(7); // sunrise 7:00
			t.timespinner[4].setValue(19); // sunset 19:00
			t.timespinner[7].setValue(30); // ramp 1:30
			day.channelspinner[0].spinner.setValue(80);
			return null;
		});
		// Only points that set channel 0 are checked. Intensity 80 in the spinner appears as value
		// 160, twice the percentage.
		ColorGoal[] p = ld.program_custom;
		// In seconds since midnight: 25200, 28800, 63000 and 68400.
		int[] expected = { 7 * 3600, 8 * 3600, 17 * 3600 + 30 * 60, 19 * 3600 };
		int[] values = { 0, 160, 160, 0 };
		int n = 0;
		for (ColorGoal g : p)
			if (g.channel[0] != 255) {
				assertEquals(expected[n], g.time);
				assertEquals(values[n++], g.channel[0]);
			}
		// Exactly four points of channel 0 must exist: rise start, full, fall start and off.
		assertEquals(4, n);
		assertTrue(royalPixels() > 100);
	}

	@Test
	void customProgramSurvivesTheRoundTrip() throws Exception {
		click(XllLightDesignerDay.DAYPROGRAM_CUSTOM);
		Fixture.edt(() -> {
			// Channel 2 rises at 22:00 (22 * 60 minutes) and index 2 sets 5:00, so its light runs
			// past midnight.
			day.channeltrapez[2].setValue(0, 22 * 60); // sunrise late, sunset the next morning
			day.channeltrapez[2].setValue(2, 5 * 60);
			// A conversion to points, back to custom settings and to points again must give the
			// same times and channel values. This shows that programToCustom() restores a program
			// that wraps past midnight.
			ColorGoal[] before = ld.customToProgram();
			ld.programToCustom(before);
			ColorGoal[] after = ld.customToProgram();
			assertArrayEquals(times(before), times(after));
			for (int i = 0; i < before.length; i++)
				assertArrayEquals(before[i].channel, after[i].channel);
			return null;
		});
	}

	@Test
	void expertPointFromSpinnersShowsAndKeysDeleteAndUndo() throws Exception {
		click(XllLightDesignerDay.DAYPROGRAM_EXPERT);
		Fixture.edt(() -> {
			ld.eraseAll();
			for (int c = 0; c < 4; c++) // royal blue only, whatever an earlier test left
				day.channelspinner[c].checkbox.setSelected(c == 1);
			// 75 percent in the spinner becomes 150 in channel 1. The channels left unchecked stay
			// 255, as the next asserts show.
			day.channelspinner[1].spinner.setValue(75);
			day.timevalue.timespinner[0].setValue(10);
			// The new point takes its time from the time spinner, here 10 hours or 36000 s.
			day.newptbutton.doClick();
			return null;
		});
		assertEquals(1, ld.program_expert.length);
		assertEquals(10 * 3600, ld.program_expert[0].time);
		assertArrayEquals(new int[] { 255, 150, 255, 255 }, ld.program_expert[0].channel);
		assertTrue(royalPixels() > 100);
		Fixture.edt(() -> {
			// a click on the point selects it, Delete removes it, 'u' brings it back
			int x = ld.offxgraph + ld.widthgraph * 10 / 24;
			ld.drawingPanel.dispatchEvent(new MouseEvent(ld.drawingPanel, MouseEvent.MOUSE_PRESSED, 0, 0, x, 50, 1, false, MouseEvent.BUTTON1));
			assertEquals(0, ld.selectedpoint);
			ld.drawingPanel.dispatchEvent(new KeyEvent(ld.drawingPanel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			assertEquals(0, ld.program_expert.length);
			ld.drawingPanel.dispatchEvent(new KeyEvent(ld.drawingPanel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_U, 'u'));
			assertEquals(1, ld.program_expert.length);
			return null;
		});
	}

	static MouseEvent mouse(int id, int hour, int y) {
		// With a width of 500, for example, hour 10 gives 5023 / 24 = 209. Plain truncation would
		// give 208, which could map back to a time just before 10:00.
		int x = ld.offxgraph + (ld.widthgraph * hour + 23) / 24; // rounded up: on the full hour
		return new MouseEvent(ld.drawingPanel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
	}

	@Test
	void pointDraggedPastItsNeighbourStaysSelected() throws Exception {
		click(XllLightDesignerDay.DAYPROGRAM_EXPERT);
		Fixture.edt(() -> {
			ld.program_expert = new ColorGoal[] { new ColorGoal(10 * 3600, 255, 100, 255, 255, 0), new ColorGoal(14 * 3600, 255, 100, 255, 255, 0) };
			// Panel y grows downwards, so the offset is counted up from the bottom row. Value 100
			// lies at half the graph's height.
			int y = ld.drawingPanel.getHeight() - 1 - ld.offygraph - ld.heightgraph / 2; // royal blue at 100
			ld.drawingPanel.dispatchEvent(mouse(MouseEvent.MOUSE_PRESSED, 10, y));
			// Dragging from 10:00 to 16:00 moves the first point past the 14:00 one.
			ld.drawingPanel.dispatchEvent(mouse(MouseEvent.MOUSE_DRAGGED, 16, y));
			ld.drawingPanel.dispatchEvent(mouse(MouseEvent.MOUSE_RELEASED, 16, y));
			// After the release the array is sorted again: the former 14:00 point is now at index
			// 0, and the selection follows the dragged point to index 1.
			assertEquals(14 * 3600, ld.program_expert[0].time);
			assertEquals(1, ld.selectedpoint);
			return null;
		});
	}

	@Test
	void pointsAreKeptSortedAndPolishMergesThoseUnderAMinuteApart() throws Exception {
		Fixture.edt(() -> {
			ld.program_expert = new ColorGoal[0];
			// addPoint() returns the sorted index of the new point: 7200 starts the list, 3600
			// goes in front of it, and 3630 lands between them at index 1.
			assertEquals(0, ld.addPoint(new ColorGoal(7200, 1, 1, 1, 1, 0)));
			assertEquals(0, ld.addPoint(new ColorGoal(3600, 2, 2, 2, 2, 0)));
			assertEquals(1, ld.addPoint(new ColorGoal(3630, 3, 3, 3, 3, 0)));
			// The snapshot holds all three points, taken before polishing.
			ld.undoSave();
			// 3600 and 3630 are 30 s apart, so polishing keeps only the 3630 point.
			ld.expertProgramPolish();
			assertArrayEquals(new int[] { 3630, 7200 }, times(ld.program_expert));
			ld.deletePoint(1);
			assertArrayEquals(new int[] { 3630 }, times(ld.program_expert));
			// undoRestore() returns the snapshot from before both the polish and the delete, so
			// all three points are back.
			ld.undoRestore();
			assertArrayEquals(new int[] { 3600, 3630, 7200 }, times(ld.program_expert));
			return null;
		});
	}

	@Test
	void lightStudioComposesTheChannelIntensities() throws Exception {
		click(XllLightDesignerDay.DAYPROGRAM_CUSTOM);
		Fixture.edt(() -> {
			// The Light Studio starts from the spinner's 40.
			day.channelspinner[0].spinner.setValue(40);
			day.composebutton.doClick();
			XllLightStudio ls = ld.app.lightStudio;
			// Two clicks on channel 0's "+" raise 40 to 50, five per click, as the assert below
			// shows.
			Fixture.button(ls.sliderpanel[0], "+").doClick();
			Fixture.button(ls.sliderpanel[0], "+").doClick();
			Fixture.button(ls.getContentPane(), "").doClick(); // OK
			return null;
		});
		// The OK button closes the Light Studio: the reference is cleared, the value goes back
		// into the spinner and the main window is enabled again.
		assertNull(ld.app.lightStudio);
		assertEquals(50, ((Number) day.channelspinner[0].spinner.getValue()).intValue());
		assertTrue(ld.app.isEnabled());
	}
}
