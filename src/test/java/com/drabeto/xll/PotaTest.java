/*
 * Tests firmware updates of a module and of the remote with the real search path and debug mode.
 * Each update chooses a small image file from a temporary directory, runs the XLLPota window to
 * success and closes it. The tests then read back the version that the target reports. The last
 * test calls doAllPota() directly with an image of the wrong type and with a missing file, and
 * expects a non-zero result for each.
 */
package com.drabeto.xll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.drabeto.Fixture;
import com.drabeto.application;

/** Firmware update of the modules and of the remote */
class PotaTest {
	static Fixture f;
	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		// Without dummy mode the constructor waits until the search has listed a system.
		f = new Fixture(false, true);
	}

	@AfterAll
	static void stop() throws Exception {
		f.close();
	}

	/** A firmware image: header, then data lines; the first data byte is the version it reports */
	File image(String type, int version) throws Exception {
		File file = new File(dir, type + ".bin");
		// Version 13, for example, gives the header "13 " plus the type, and a data line starting
		// with "0D".
		Files.write(file.toPath(), String.format("%d %s\n%02X112233445566778899AA\n", version, type, version).getBytes());
		return file;
	}

	static void update(File image) throws Exception {
		// The chooser must already be opening; the XLLPota window appears only after it is
		// approved.
		Fixture.choose(image);
		XLLPota pota = Fixture.window(XLLPota.class);
		Fixture.edt(() -> {
			pota.start.doClick();
			return null;
		});
		String done = application.message.getString("message_firmware_update_succeeded");
		// The button is enabled again only once the update is finished, so both conditions are
		// needed before it can be clicked again.
		Fixture.waitFor(() -> pota.pota_info.getText().equals(done) && pota.start.isEnabled(), 30);
		Fixture.edt(() -> {
			pota.start.doClick(); // now "Close"
			return null;
		});
	}

	@Test
	void modulesFirmwareUpdateInstallsTheImage() throws Exception {
		Fixture.edt(() -> {
			f.app.set_parameter(0, 17, 0, 0); // the module reports version 0
			return null;
		});
		XllSummary summary = (XllSummary) f.select("Summary").display;
		// The click opens a modal file chooser, so it is queued instead of run through edt().
		Fixture.later(() -> summary.swversion_update.doClick());
		update(image("illumina-pad", 13));
		// Parameter 17 of module 0 now reports the image's version.
		assertEquals(13, f.read(0, 17, 17, 0)[0]);
		// The main window is disabled during the update and enabled again afterwards.
		Fixture.waitFor(() -> f.app.isEnabled(), 5);
	}

	@Test
	void remoteFirmwareUpdateInstallsTheImage() throws Exception {
		f.menu("menu_update_remote_firmware");
		update(image("illumina-remote", 21));
		// Module 253 is read here, and afterwards it reports the remote image's version 21.
		assertEquals(21, f.read(253, 17, 17, 0)[0]);
	}

	@Test
	void updateThatCannotRunEndsWithAnErrorCode() throws Exception {
		f.menu("menu_update_remote_firmware");
		// This image only opens the window; the loop below calls doAllPota() itself.
		Fixture.choose(image("illumina-remote", 22));
		XLLPota pota = Fixture.window(XLLPota.class);
		// an image of the wrong type, then a file that cannot be read
		for (File bad : new File[] { image("illumina-pad", 13), new File(dir, "missing.bin") }) {
			AtomicInteger code = new AtomicInteger(-1);
			// doAllPota() blocks while its error dialog is showing, so it runs on its own thread.
			// The code starts at -1 so that the wait can tell when the call has returned.
			new Thread(() -> code.set(pota.doAllPota(bad, "illumina-remote", 1))).start();
			// Dismissing the error dialog lets doAllPota() finish.
			Fixture.dismiss();
			Fixture.waitFor(() -> code.get() != -1, 10);
			assertNotEquals(0, code.get());
		}
	}
}
