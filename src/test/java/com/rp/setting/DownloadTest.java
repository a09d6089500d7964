package com.rp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rp.camera.CameraServer;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is a new SettingUtil rather than the shared getInstance one, and each test gives it its
	 * own temporary folder.
	 */
	private final SettingUtil util = new SettingUtil();
	private final CameraServer camera = new CameraServer();

	/** waits up to ten seconds for the background downloads and value loading */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart, so about ten seconds, then checks once more so that
		// a timeout fails the test.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void startCamera() throws Exception {
		camera.start();
	}

	@After
	public void stopCamera() {
		camera.stop();
	}

	@Test
	public void downloadsFromCamera() throws Exception {
		String dir = tmp.getRoot().getPath();
		util.initLocalRawFiles(context, camera.url("en.bin"), camera.url("menu.cfg"), dir, dir);
		// Matching the length of stubs/camera/en.bin waits until the file is fully written, not
		// merely created.
		waitFor(() -> util.getStoredValue("loop_recording") == 3 && new File(dir, "en.bin").length() == new File("stubs/camera/en.bin").length());
		assertEquals(0, util.getStoredValue("beep"));
		assertEquals(3, util.readMenuValue(context, "loop_recording"));
		assertEquals(Arrays.asList("20M", "16M", "12M"), util.getItemById(context, "photo_resolution").getValues());
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		String dir = tmp.getRoot().getPath();
		// A null url throws inside download, and nothing.cfg gets a 404 before any file is opened,
		// so both downloads fail and neither name exists.
		util.initLocalRawFiles(context, null, camera.url("nothing.cfg"), dir, dir);
		waitFor(() -> util.getStoredValue("loop_recording") == 2);
		assertFalse(new File(dir, "menu.cfg").exists());
		assertFalse(new File(dir, "en.bin").exists());
	}
}
