package com.aidewin.sbox4kpro.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.rp.setting.SettingUtil;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fetch the camera's menu.cfg and en.bin to external storage, where getMenuPath and
		// getSettingsPath point, then load the values from them
		SettingUtil util = SettingUtil.getInstance();
		// The same external storage root serves as both target folders, so en.bin lands directly
		// in it, where the test looks.
		String dir = Environment.getExternalStorageDirectory().getPath();
		util.initLocalRawFiles(this, util.getLangUrl(), util.getCfgUrl(), dir, dir);
	}
}
