/*
 * Screen that shows the app name and a version label. The back icon and the system back key both
 * finish the screen and play the same exit animation pair.
 */
package com.beltetec.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.util.SystemUtil;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView tv_name, tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		back = (ImageView) findViewById(R.id.back);
		tv_name = (TextView) findViewById(R.id.about_name);
		tv_version = (TextView) findViewById(R.id.about_version);
		tv_name.setText(R.string.app_name);
		// The label is "v" plus the version name, so a version name of 2.1 shows as v2.1.
		tv_version.setText("v" + SystemUtil.getVersionName(this));
		back.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// overridePendingTransition comes after finish, so this exit animation replaces the
			// default one.
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		}
	}
}
