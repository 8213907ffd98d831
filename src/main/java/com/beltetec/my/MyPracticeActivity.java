/*
 * Hosts two fragments in R.id.topic_fragment and switches between them with a radio group: the
 * participate option shows MyPracticeFragment and the administration option shows
 * AdministrationFragment. firstFragment records the one on screen. Each switch passes it to
 * FragmentUtils.setContentFragment together with the new fragment, then updates it, so it must
 * follow every switch. Back and the back button both finish with the same exit animation.
 */
package com.beltetec.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.beltetec.R;
import com.beltetec.util.FragmentUtils;

public class MyPracticeActivity extends FragmentActivity implements
		View.OnClickListener {
	private RadioGroup rg;
	private ImageView back;
	private Context context;
	/**
	 * Each field keeps what getInstance returns for the activity's life, and that object is reused
	 * on every switch.
	 */
	private MyPracticeFragment myPracticeFragment = new MyPracticeFragment()
			.getInstance();
	private AdministrationFragment administrationFragment = new AdministrationFragment()
			.getInstance();
	/**
	 * Starts as myPracticeFragment because onCreate adds that one first.
	 */
	private Fragment firstFragment = myPracticeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_topic);
		initWidget();
		// Only the participate fragment is added here; the other one enters through
		// setContentFragment when its option is checked.
		FragmentUtils.addFragment(R.id.topic_fragment, this, myPracticeFragment);

		back.setOnClickListener(this);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.my_topic_participate:
					FragmentUtils.setContentFragment(R.id.topic_fragment,
							MyPracticeActivity.this, myPracticeFragment,
							firstFragment);
					firstFragment = myPracticeFragment;
					break;
				case R.id.my_topic_administration:
					FragmentUtils.setContentFragment(R.id.topic_fragment,
							MyPracticeActivity.this, administrationFragment,
							firstFragment);
					firstFragment = administrationFragment;
					break;
				}
			}
		});
	}

	private void initWidget() {
		context = this;
		back = (ImageView) findViewById(R.id.back);
		rg = (RadioGroup) findViewById(R.id.my_topic_rg);
	}

	/**
	 * This override does not call super, so the activity saves no instance state through it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onBackPressed() {
		// onDestroy is called directly on whichever fragment is visible before the activity
		// finishes.
		if (myPracticeFragment.isVisible()) {
			myPracticeFragment.onDestroy();
		}

		if (administrationFragment.isVisible()) {
			administrationFragment.onDestroy();
		}
		finish();
		overridePendingTransition(R.anim.exit_from_default,
				R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		default:
			break;
		}
	}
}
