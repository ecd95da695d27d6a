/*
 * JUnit tests drive the settings save and load menus through one Fixture, started once for the
 * class and closed after it, and also make a direct round trip through XllDatabase. The first test
 * saves a slider value, checks the written line and the cleared unsaved flag, changes the slider,
 * then loads the file and waits for the saved value to return.
 */
package com.drabeto.xll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.drabeto.Fixture;
import com.drabeto.application;

/** File > Save settings / Load settings, and the settings file's rules */
class SettingsTest {
	/**
	 * A new folder is made for each test, so every saved file starts in an empty folder.
	 */
	@TempDir
	File dir;
	static Fixture f;

	@BeforeAll
	static void start() throws Exception {
		f = new Fixture(true, false);
	}

	@AfterAll
	static void stop() throws Exception {
		f.close();
	}

	@Test
	void savedSettingsOfAllPanelsLoadBack() throws Exception {
		XllLightDesigner ld = (XllLightDesigner) f.select("Day").display;
		Fixture.edt(() -> {
			ld.moonlightpanel.ambientmaxslider.setValue(123);
			return null;
		});
		f.menu("menu_save_settings");
		Fixture.choose(new File(dir, "mine"));
		// The chooser was given "mine" with no extension, and the test expects ".csv" to be added.
		File saved = new File(dir, "mine.csv");
		Fixture.waitFor(() -> saved.exists(), 10);
		assertTrue(Files.readAllLines(saved.toPath()).contains("common;ambientmoonmax;123"));
		assertFalse(f.app.applied_but_no_save);

		Fixture.edt(() -> {
			ld.moonlightpanel.ambientmaxslider.setValue(7);
			return null;
		});
		f.menu("menu_load_settings");
		Fixture.choose(saved);
		Fixture.waitFor(() -> ld.moonlightpanel.ambientmaxslider.getValue() == 123, 10);
	}

	@Test
	void saveToAFolderThatIsNotThereSaysSoAndStaysUnsaved() throws Exception {
		f.app.applied_but_no_save = true;
		f.menu("menu_save_settings");
		// The "gone" subfolder is never created, so the save cannot write and the flag set above
		// must stay true.
		Fixture.choose(new File(dir, "gone/mine"));
		assertEquals(application.message.getString("message_cannot_save_data"), Fixture.dismiss());
		assertTrue(f.app.applied_but_no_save);
	}

	@Test
	void valuesWithSemicolonsSurviveSaveAndLoad() throws Exception {
		application app = f.app;
		File csv = new File(dir, "s.csv");
		XllDatabase db = new XllDatabase(app, csv.getPath());
		db.setValue("123456", "alias", "tank;left;front");
		// This second value for the same key replaces the first, so only "tank;left" should load
		// back.
		db.setValue("123456", "alias", "tank;left");
		db.saveGlobal();
		XllDatabase back = new XllDatabase(app, csv.getPath());
		back.loadGlobal();
		assertEquals("tank;left", back.getValue("123456", "alias"));
		// A key that was never set reads back as an empty string.
		assertEquals("", back.getValue("123456", "other"));
	}
}
