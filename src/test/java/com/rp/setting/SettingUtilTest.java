/*
 * Exercises SettingUtil with no downloads, using a new instance per test and Robolectric's
 * application context. It covers group and setting names, item lookups by position, id and command
 * code, the language index taken from the locale, menu values, the stored value map and precedence
 * of a settings file.
 */
package com.rp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final SettingUtil util = new SettingUtil();

	/**
	 * Writes the text as UTF-8 and returns the path, ready for setMenuPath or setLangPath.
	 */
	private String write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void menuStructure() {
		// Groups and each group's setting names come back in menu order as nested lists.
		assertEquals(Arrays.asList("Video", "Photo", "System"), util.getGroupNames(context));
		assertEquals(Arrays.asList(Arrays.asList("Video Resolution", "Loop Recording"),
				Arrays.asList("Photo Resolution"), Arrays.asList("Beep", "Firmware Version")), util.getSetNames(context));
	}

	@Test
	public void itemLookups() {
		// The first index picks the group and the second the setting in it, so 0, 1 is Video's
		// Loop Recording.
		SettingItem item = util.getItemByIndex(context, 0, 1);
		assertEquals("loop_recording", item.getIdName());
		assertEquals("Loop Recording", item.getName());
		assertEquals(0x10A2, item.getCmdSend());
		assertEquals(0x10B2, item.getCmdResp());
		assertEquals("list", item.getUiType());
		assertEquals(Arrays.asList("Off", "1 min", "3 min", "5 min"), item.getValues());
		assertEquals("beep", util.getItemById(context, "beep").getIdName());
		assertEquals("beep", util.getItemByCmdSend(context, 0x30A1).getIdName());
		assertEquals("loop_recording", util.getItemByCmdResp(context, 0x10B2).getIdName());

		// An index past a group's end or an unknown id gives null. Send and response codes are
		// matched separately, so 0x10B2 is no send code and 0x10A2 no response code.
		assertNull(util.getItemByIndex(context, 0, 9));
		assertNull(util.getItemById(context, "zoom"));
		assertNull(util.getItemByCmdSend(context, 0x10B2));
		assertNull(util.getItemByCmdResp(context, 0x10A2));

		// Firmware Version carries no command codes, both are 0, and its values are null rather
		// than an empty list.
		SettingItem version = util.getItemByIndex(context, 2, 1);
		assertEquals(0, version.getCmdSend());
		assertEquals(0, version.getCmdResp());
		assertNull(version.getValues());
	}

	@Test
	public void resolutionOptions() {
		assertEquals(Arrays.asList("4K 30fps", "2.7K 30fps", "1080P 60fps"), util.getItemById(context, "video_resolution").getValues());
		assertEquals(Arrays.asList("12M", "8M"), util.getItemByCmdSend(context, 0x20A1).getValues());
	}

	@Test
	public void languageByLocale() {
		// The default locale gives index 2. zh-rCN gives 0 along with Chinese group names, while
		// zh-rTW still gives 2.
		assertEquals(2, util.getLanguageIndex(context));
		RuntimeEnvironment.setQualifiers("zh-rCN");
		SettingUtil zhCN = new SettingUtil();
		assertEquals(0, zhCN.getLanguageIndex(context));
		assertEquals(Arrays.asList("视频", "拍照", "系统"), zhCN.getGroupNames(context));
		RuntimeEnvironment.setQualifiers("zh-rTW");
		assertEquals(2, new SettingUtil().getLanguageIndex(context));
	}

	@Test
	public void menuValues() throws Exception {
		// Both reads return -1 for an id they hold no value for, such as version here and
		// loop_recording for readCurrentValue.
		assertEquals(2, util.readMenuValue(context, "loop_recording"));
		assertEquals(1, util.readMenuValue(context, "video_resolution"));
		assertEquals(-1, util.readMenuValue(context, "version"));
		assertEquals(3, util.readCurrentValue(context, "video_resolution"));
		assertEquals(-1, util.readCurrentValue(context, "loop_recording"));

		// Once both paths point at these small files, loop_recording reads 1 from its line and
		// photo_resolution's options shrink to the single label 16M.
		util.setMenuPath(write(tmp.newFile(), "loop_recording = 1\nphoto_resolution\ncurrent = 2\ncount = 1\n"));
		util.setLangPath(write(tmp.newFile(), "English\nPhoto Resolution\n16M\n"));
		assertEquals(1, util.readMenuValue(context, "loop_recording"));
		assertEquals(Arrays.asList("16M"), util.getItemById(context, "photo_resolution").getValues());
	}

	@Test
	public void valuesMap() {
		// getStoredValue answers 0 before loadValueMap fills the map and for unknown ids such as
		// zoom. setValue replaces just one entry.
		assertEquals(0, util.getStoredValue("beep"));
		Map<String, Integer> expected = new HashMap<String, Integer>();
		expected.put("video_resolution", 1);
		expected.put("loop_recording", 2);
		expected.put("photo_resolution", 0);
		expected.put("beep", 1);
		expected.put("version", -1);
		assertEquals(expected, util.loadValueMap(context));
		util.setValue("loop_recording", 3);
		assertEquals(3, util.getStoredValue("loop_recording"));
		assertEquals(0, util.getStoredValue("zoom"));
	}

	@Test
	public void settingsFileReadFirst() throws Exception {
		// A file at getSettingsPath is read ahead of the default menu, so its single Camera group
		// is all that is listed.
		write(new File(util.getSettingsPath()), "<device><languages><language language_android=\"en\">1</language></languages>"
				+ "<settings index=\"1\"><group_type><value>Camera</value></group_type></settings></device>");
		assertEquals(Arrays.asList("Camera"), util.getGroupNames(context));
	}
}
