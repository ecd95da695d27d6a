/*
 * Runs the built jar in its own JVM with -swupdate and a small image file, and checks the process
 * exit value. The image is written into a temporary directory, which is also the process's working
 * directory.
 */
package com.drabeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jar's -swupdate run exits with the update's result */
class SwUpdateIT {
	@TempDir
	File dir;

	int swupdate(String image) throws Exception {
		File file = new File(dir, "pad.bin");
		Files.write(file.toPath(), image.getBytes());
		String java = System.getProperty("java.home") + "/bin/java";
		// The jar path is made absolute against the test's working directory before the process
		// runs in dir. inheritIO() shows the child's output in the test log.
		Process p = new ProcessBuilder(java, "-jar", new File("vertex-desktop.jar").getAbsolutePath(), "-swupdate", file.getPath())
				.directory(dir).inheritIO().start();
		// A run longer than 60 s fails the test instead of hanging it.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	void exitCodeIsTheUpdatesResult() throws Exception {
		// 0E is hexadecimal 14, so the module's version matches the header's 14 and the result is
		// 0.
		assertEquals(0, swupdate("14 illumina-pad\n0E112233445566778899AA\n"));
		// the module then reports version 15, not the image's 16: error 10
		assertEquals(10, swupdate("16 illumina-pad\n0F112233445566778899AA\n"));
	}
}
