/*
 * Shows the about screen with a title bar and a version line built from the version name in the
 * app config's device info.
 */
package com.dortetix.freereader.ui.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.view.BaseActivity;

/**
 * 关于：应用名和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_about_activity);
		initTitle("关于我们");
		TextView versionTv = (TextView) findViewById(R.id.about_version_tv);
		versionTv.setText("版本 " + AppData.getConfig().getDeviveInfo().getVersionName());
	}
}
