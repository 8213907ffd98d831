/*
 * Submission screen whose category label either opens ClassificationActivity for a result or, when
 * the screen is launched with isClassification true, shows a fixed category and cannot be clicked.
 * A channel name chosen in the picker comes back in onActivityResult under request code 0 and is
 * shown in the label in the same framed, dark style that the fixed case uses.
 */
package com.beltetec.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;

public class ContributeActivity extends Activity implements OnClickListener {

	private ImageView back;
	private TextView tv_classification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contribute);
		initwidgets();
		back.setOnClickListener(this);
		tv_classification.setOnClickListener(this);
		// When the flag is true, the label gets a preset text and its click listener is removed,
		// so the picker cannot be opened.
		boolean isClassification = getIntent().getBooleanExtra("isClassification", false);
		if (isClassification) {
			tv_classification.setText("二手房");
			tv_classification.setBackgroundResource(R.drawable.classification_frame);
			tv_classification.setTextColor(getResources().getColor(R.color.text_color_black));
			tv_classification.setOnClickListener(null);
		}
	}

	private void initwidgets() {
		back = (ImageView) findViewById(R.id.back);
		tv_classification = (TextView) findViewById(R.id.contribute_classification);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the data intent is checked, not resultCode; leaving the picker by back or cancel
		// returns no data, so the label keeps its current text.
		if (data != null) {
			switch (requestCode) {
			case 0:
				tv_classification.setText(data.getStringExtra("channel"));
				tv_classification.setBackgroundResource(R.drawable.classification_frame);
				tv_classification.setTextColor(getResources().getColor(R.color.text_color_black));
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.contribute_classification:
			Intent intent = new Intent(this, ClassificationActivity.class);
			// Request code 0 matches the only case handled in onActivityResult.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		default:
			break;
		}
	}

}
