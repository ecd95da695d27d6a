/*
 * Checks start-up and the first things a user meets, each test starting and closing its own
 * program instance. A bad argument is caught by main() before any window exists, so that test only
 * redirects System.out. The other tests start in dummy mode through Fixture and check the theme,
 * the tree, the texts chosen from the settings file, the quit prompt and the About dialog. The
 * language test also checks that each translation bundle has the same keys as the English one.
 */
package com.drabeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import com.drabeto.xll.About;
import com.drabeto.xll.XllLightDesigner;
import com.drabeto.xll.vertexlogo;

/** Start, UI language, bad flag, dummy mode, quit, about */
class StartTest {
	@Test
	void unknownArgumentPrintsTheMessageAndStartsNothing() {
		// System.out is saved and restored in finally, so a failing main() cannot leave later
		// tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			application.main(new String[] { "-dummy", "-nonsense" });
		} finally {
			System.setOut(out);
		}
		// trim() drops the line terminator of println. Exact equality means this one line is all
		// that main() printed.
		assertEquals("Unknown command-line argument: -nonsense", buf.toString().trim());
	}

	@Test
	void dummyModeStartsThemedWindowWithSplashAndFakeSystem() throws Exception {
		// Dummy mode needs no remote, so the constructor only waits until the tree has at least
		// one child.
		Fixture f = new Fixture(true, false);
		try {
			// makeTheme(), called in the Fixture constructor, has put a black panel background
			// into UIManager.
			assertEquals(Color.BLACK, UIManager.getColor("Panel.background"));
			assertTrue(f.app.isShowing());
			// The shell panel's first component is the splash logo.
			assertTrue(f.app.ShellPanel.getComponent(0) instanceof vertexlogo);
			assertEquals("System 123456", f.app.treedata.getChildAt(0).toString());
			// Day and Moon share one designer; the panels open without a remote
			assertSame(f.select("Day").display, f.select("Moon").display);
			assertTrue(f.select("Moon").display instanceof XllLightDesigner);
			f.select("Summary");
			// The Summary node sits under System 123456, so selecting it makes that serial the
			// selected system.
			assertEquals("123456", f.app.selected_system);
			f.select("Special settings");
		} finally {
			// close() stops the timer, releases any open device and disposes the window, so the
			// next test's Fixture starts afresh.
			f.close();
		}
	}

	/**
	 * The name is resolved relative to the application class's package. Reading through a UTF-8
	 * reader keeps umlauts and Japanese characters intact.
	 */
	static Properties bundle(String name) throws Exception {
		Properties p = new Properties();
		p.load(new InputStreamReader(application.class.getResourceAsStream(name + ".properties"), StandardCharsets.UTF_8));
		return p;
	}

	@Test
	void languageFromTheSettingsFileSelectsTheTexts() throws Exception {
		// xll.csv is looked up in the working directory. Any existing file is kept as bytes here
		// and put back in finally, so the test leaves no trace.
		Path csv = Paths.get("xll.csv");
		byte[] old = Files.exists(csv) ? Files.readAllBytes(csv) : null;
		// Language 1 selects the German texts, as the following asserts show.
		Files.write(csv, "common;language;1\r\n".getBytes());
		Fixture f = null;
		try {
			f = new Fixture(true, false);
			assertEquals("Datei", f.app.getJMenuBar().getMenu(0).getText());
			assertEquals("Übersicht", f.node("Programm").getChildAt(0).toString());
		} finally {
			// If there was no file before, the one written here is deleted instead of restored.
			if (old == null)
				Files.delete(csv);
			else
				Files.write(csv, old);
			// f stays null when the constructor threw, and then there is no window to close.
			if (f != null)
				f.close();
		}
		Properties english = bundle("Strings");
		// Equal key sets mean that no translation lacks a text or has an extra one.
		assertEquals(english.keySet(), bundle("Strings_de").keySet());
		assertEquals(english.keySet(), bundle("Strings_ja").keySet());
	}

	@Test
	void quitWarnsAboutUnsavedSettingsAndStaysOnNo() throws Exception {
		Fixture f = new Fixture(true, false);
		try {
			// This flag alone makes quitAction() ask before closing.
			f.app.applied_but_no_save = true;
			// quitAction() blocks in a modal dialog, so it is queued with later(). A call through
			// edt() would block the test thread too.
			Fixture.later(() -> f.app.quitAction());
			assertEquals(application.message.getString("message_settings_not_saved"), Fixture.answer(JOptionPane.NO_OPTION, 10));
			// Answering No must leave the window undisposed.
			assertTrue(f.app.isDisplayable());
		} finally {
			f.close();
		}
	}

	@Test
	void aboutNamesTheProgram() throws Exception {
		// About shows a message dialog, so it is queued and dismiss() finds and answers it.
		Fixture.later(() -> new About());
		// The dialog text starts with the program's name and version.
		assertTrue(Fixture.dismiss().startsWith("Vertex Desktop v1.541"));
	}
}
