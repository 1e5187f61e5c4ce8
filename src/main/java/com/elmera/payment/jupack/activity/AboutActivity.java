/*
 * Shows a fixed title, the app name and the installed version name, with a back button that
 * finishes the screen.
 */
package com.elmera.payment.jupack.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

/**
 * 关于: the app's name and version. SettingActivity starts it as the plain class, so it is not an
 * @EActivity.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	ImageView ivBack;
	TextView tvTitle, tvAppName, tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.about_title);
		tvAppName = (TextView) findViewById(R.id.tvAppName);
		tvAppName.setText(R.string.app_name);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		// The version name is put into the about_version format string.
		tvVersion.setText(getString(R.string.about_version, getVersionName()));
	}

	String getVersionName() {
		try {
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// versionName may be null in the package info, and a missing package also yields "",
			// so the format string always gets text.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		default:
			break;
		}
	}
}
