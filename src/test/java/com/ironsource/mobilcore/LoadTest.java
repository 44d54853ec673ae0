/*
 * Tests loading. An init on the default server reports ready exactly once, for STICKEEZ. An init
 * on a folder that does not exist logs the feed failure and never reports ready. FileVerifier
 * unpacks a zip into the given folder, keeping the entries' paths, and refuses a file with a zip
 * name that is not a zip, and an empty file.
 */
package com.ironsource.mobilcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoadTest {

	private final List<MobileCore.AD_UNITS> ready = new ArrayList<MobileCore.AD_UNITS>();

	@Before
	public void setUp() throws Exception {
		LibraryHarness.reset();
		// Set before any init, so every ready announcement lands in the list.
		MobileCore.setStickeezReadyListener(new OnReadyListener() {
			@Override
			public void onReady(MobileCore.AD_UNITS unit) {
				ready.add(unit);
			}
		});
	}

	@Test
	public void initLoadsTheStickeeUntilReady() throws Exception {
		MobileCore.init(RuntimeEnvironment.getApplication(), LibraryHarness.server(null));
		LibraryHarness.await(() -> !ready.isEmpty());
		// Exactly one announcement, for STICKEEZ alone.
		assertEquals(Collections.singletonList(MobileCore.AD_UNITS.STICKEEZ), ready);
		assertTrue(MobileCore.isStickeeReady());
	}

	@Test
	public void missingServerFolderLogsTheFeedErrorAndNeverReadies() throws Exception {
		MobileCore.init(RuntimeEnvironment.getApplication(), new File("target/no-server").getAbsoluteFile().toURI().toString());
		LibraryHarness.await(() -> LibraryHarness.logged("Failed to bring stickeez feed"));
		// Runs any posts still queued after the failure, so that a late ready would show up in the
		// checks below.
		ShadowLooper.idleMainLooper();
		assertTrue(ready.isEmpty());
		assertFalse(MobileCore.isStickeeReady());
	}

	@Test
	public void fileVerifierUnpacksZipsAndRefusesEmptyOrUnreadableFiles() throws Exception {
		File dir = Files.createTempDirectory("verify").toFile();
		File zip = new File(dir, "a.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// One entry, a/b.txt, holding a single byte.
		out.putNextEntry(new ZipEntry("a/b.txt"));
		out.write('x');
		out.close();
		assertTrue(FileVerifier.verify(dir.getPath(), zip));
		// The entry is unpacked under the verified file's folder, keeping its path.
		assertTrue(new File(dir, "a/b.txt").isFile());
		File notZip = new File(dir, "bad.zip");
		Files.write(notZip.toPath(), "not a zip".getBytes());
		// A .zip name with content that is not a zip fails.
		assertFalse(FileVerifier.verify(dir.getPath(), notZip));
		File empty = new File(dir, "empty.png");
		empty.createNewFile();
		// A zero-length file fails; once the same file has 3 bytes, it passes.
		assertFalse(FileVerifier.verify(dir.getPath(), empty));
		Files.write(empty.toPath(), "png".getBytes());
		assertTrue(FileVerifier.verify(dir.getPath(), empty));
	}
}
