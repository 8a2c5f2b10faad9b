/*
 * Shows the app version after the version_pre string and sets the version screen's title.
 */
package com.mibetia.vapor.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;

public class VersionActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_version);
		initToolBar();
		TextView version = (TextView) findViewById(R.id.version);
		version.setText(getText(R.string.version_pre) + App.getVersion());
		settingVersionTitle();
	}
}
