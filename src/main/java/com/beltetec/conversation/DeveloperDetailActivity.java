/*
 * Shows a developer detail page whose only action is going back, by button or by system back, both
 * finishing with the same slide-out animation.
 */
package com.beltetec.conversation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;

public class DeveloperDetailActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private TextView tv_html;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_developer_detail);
		initWidgets();
		back.setOnClickListener(this);
	}

	private void initWidgets() {
		tv_html = (TextView)findViewById(R.id.develop_detail_html);
		back = (ImageView)findViewById(R.id.back);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
	@Override
	public void onClick(View v) {
		// Only the back view is registered with this listener, so the default branch is not
		// reached through this class's own wiring.
		switch(v.getId()){
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		default:
			break;
		}
	}
}
