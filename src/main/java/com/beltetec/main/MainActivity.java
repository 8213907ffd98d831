/*
 * Hosts the app's main tab screen: a radio group switches one of four fragments in and out of a
 * single container, and first_fragment records which fragment is showing so each switch can
 * replace it. Only the checked news, conversation or new-house tab gets a touch listener, which
 * feeds its taps to a gesture detector; a double tap there sends a broadcast. The window is set to
 * full screen, and the tab bar is padded when soft navigation keys are present. Pressing Back
 * twice within two seconds sends the user to the home screen.
 */
package com.beltetec.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.conversation.ConversationFragment;
import com.beltetec.my.MyFragment;
import com.beltetec.newhouse.NewHouseFragment;
import com.beltetec.news.NewsFragment;
import com.beltetec.news.RecommandItemFragment;
import com.beltetec.util.FragmentUtils;
import com.beltetec.util.SystemUtil;

public class MainActivity extends FragmentActivity implements RecommandItemFragment.ToActivity {

	private RadioButton rb_zixun;
	private RadioButton rb_huati;
	private RadioButton rb_house;
	private RadioGroup rg_tab;
	/**
	 * All four tab fragments come from getInstance when the activity is built and are reused on
	 * every tab switch.
	 */
	private NewsFragment newsFragment = NewsFragment.getInstance();
	private ConversationFragment conversationFragment = ConversationFragment.getInstance();
	private NewHouseFragment newhouseFragment = NewHouseFragment.getInstance();
	private MyFragment myFragment = MyFragment.getInstance();
	/**
	 * Holds the fragment now in R.id.main_fragment. It starts as the news fragment, which onCreate
	 * adds, and each tab switch passes it to setContentFragment as the fragment to replace.
	 */
	private Fragment first_fragment = newsFragment;
	/**
	 * Time in milliseconds of the last Back press that showed the toast. It starts at 0, so the
	 * first Back press always shows the toast.
	 */
	private long mkeyTime;
	/**
	 * Detectors 1 to 3 serve the news, conversation and new-house tabs. No detector is made for
	 * the fourth.
	 */
	private GestureDetector mGestureDetector1;
	private GestureDetector mGestureDetector2;
	private GestureDetector mGestureDetector3;
	private GestureDetector mGestureDetector4;
	private String TAG = "MainActivity";


	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		SystemUtil.showStatusBar(this);
		setContentView(R.layout.activity_main);
		// Must run before the next two lines, which use rb_zixun and the layout's views.
		initWidgets();
		FragmentUtils.addFragment(R.id.main_fragment, this, first_fragment);
		// Runs before the checked-change listener is set below, so checking the news tab here runs
		// none of the switch cases.
		rb_zixun.setChecked(true);
		mGestureDetector1 = new GestureDetector(this, new MyGesture());
		mGestureDetector2 = new GestureDetector(this, new MyGestureHuati());
		mGestureDetector3= new GestureDetector(this, new MyGestureHouse());

		// Returning true consumes every touch, so the button's own touch handling does not run
		// while this listener is set; only the detector sees the events.
		rb_zixun.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				mGestureDetector1.onTouchEvent(event);
				return true;
			}
		});

		// With on-screen navigation keys, the tab bar gets 4 dp of top padding and bottom padding
		// equal to the navigation bar height, so it stays above the translucent navigation bar.
		if (SystemUtil.hasSoftKeys(getWindowManager())) {
			rg_tab.setPadding(0, SystemUtil.dip2px(this, 4),
					0, SystemUtil.getNavigationBarHeight(this));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case moves the touch listener onto the newly checked tab and clears it from
				// the others, so a double tap only counts on the active tab. It then swaps
				// fragments and updates first_fragment. The "my" tab gets no listener.
				switch (checkedId) {
				case R.id.main_rb_news:
					rb_zixun.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							mGestureDetector1.onTouchEvent(event);
							return true;
						}
					});

					rb_huati.setOnTouchListener(null);
					rb_house.setOnTouchListener(null);
					FragmentUtils.setContentFragment(R.id.main_fragment, MainActivity.this, newsFragment,
							first_fragment);

					first_fragment = newsFragment;
					break;
				case R.id.main_rb_conversation:
					rb_huati.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							mGestureDetector2.onTouchEvent(event);
							return true;
						}
					});
					rb_zixun.setOnTouchListener(null);
					rb_house.setOnTouchListener(null);
					FragmentUtils.setContentFragment(R.id.main_fragment, MainActivity.this,
							conversationFragment, first_fragment);

					first_fragment = conversationFragment;
					break;
				case R.id.main_rb_newhouse:
					rb_house.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							mGestureDetector3.onTouchEvent(event);
							return true;
						}
					});
					rb_huati.setOnTouchListener(null);
					rb_zixun.setOnTouchListener(null);
					FragmentUtils.setContentFragment(R.id.main_fragment, MainActivity.this,
							newhouseFragment, first_fragment);
					first_fragment = newhouseFragment;
					break;
				case R.id.main_rb_my:
					rb_house.setOnTouchListener(null);
					rb_huati.setOnTouchListener(null);
					rb_zixun.setOnTouchListener(null);
					FragmentUtils.setContentFragment(R.id.main_fragment, MainActivity.this, myFragment,
							first_fragment);

					first_fragment = myFragment;
					break;

				default:
					break;
				}
			}
		});
	}


	/**
	 * The fourth tab button is never looked up, because it needs no touch listener.
	 */
	private void initWidgets() {
		rb_zixun = (RadioButton) findViewById(R.id.main_rb_news);
		rg_tab = (RadioGroup) findViewById(R.id.main_group);
		rb_huati = (RadioButton) findViewById(R.id.main_rb_conversation);
		rb_house = (RadioButton) findViewById(R.id.main_rb_newhouse);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and leaves the other flags as they are.
		// For example, flags 0x10 with on=true gives 0x10 | FLAG_TRANSLUCENT_STATUS.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: mkeyTime is 0, so the first press shows the toast and records the time. A
		// second press 1500 ms later fails the 2000 ms check and goes home, while a press 2500 ms
		// later shows the toast again and resets the time.
		if (keyCode == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() - mkeyTime > 2000) {
			mkeyTime = System.currentTimeMillis();
			Toast.makeText(MainActivity.this, "再按一次返回桌面", Toast.LENGTH_LONG).show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Starts the launcher's home activity in a new task. This activity is not finished, so
			// it stays in the back stack.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		}
		// Keys other than Back are not handled here.
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Instance state is deliberately not saved.
	}

	@Override
	public void onAttachFragment(android.app.Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public void refresh() {
	}

	/**
	 * On a double tap of the news tab, broadcasts the "RecommandItemFragment.updateReceiver"
	 * action. The conversation and house listeners below do the same with their own action
	 * strings.
	 */
	private class MyGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.d(TAG, "onDoubleTap: ");
			Intent updateIntent = new Intent("RecommandItemFragment.updateReceiver");
			sendBroadcast(updateIntent);

			return false;
		}
	}
	private class MyGestureHuati extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.d(TAG, "onDoubleTap: ");
			Intent updateIntent = new Intent("RecommandFragment.updateReceiver");
			sendBroadcast(updateIntent);
			return false;
		}
	}
	private class MyGestureHouse extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.d(TAG, "onDoubleTap: ");
			Intent updateIntent = new Intent("HouseFragment.updateReceiver");
			sendBroadcast(updateIntent);
			return false;
		}
	}
}
