/*
 * Launches MainActivity with the shared SettingUtil pointed at CameraServer, then waits for en.bin
 * to reach external storage and for loop_recording to load as 3.
 */
package com.aidewin.sbox4kpro.view;

import static com.rp.setting.DownloadTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.rp.camera.CameraServer;
import com.rp.setting.SettingUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startDownloadsAndLoadsValues() throws Exception {
		CameraServer camera = new CameraServer();
		camera.start();
		try {
			SettingUtil util = SettingUtil.getInstance();
			// The URLs must be set before setup, because onCreate reads getCfgUrl and getLangUrl
			// from this same getInstance object.
			util.setCfgUrl(camera.url("menu.cfg"));
			util.setLangUrl(camera.url("en.bin"));
			Robolectric.buildActivity(MainActivity.class).setup();
			File lang = new File(Environment.getExternalStorageDirectory(), "en.bin");
			// Comparing lengths waits until en.bin is fully written, not just created.
			waitFor(() -> util.getStoredValue("loop_recording") == 3 && lang.length() == new File("stubs/camera/en.bin").length());
			assertTrue(new File(util.getMenuPath()).isFile());
		} finally {
			camera.stop();
		}
	}
}
