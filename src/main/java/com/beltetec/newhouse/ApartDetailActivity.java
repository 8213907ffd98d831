/*
 * Shows one apartment image and its description from the "imageUrl" and "descripe" extras. The
 * image frame is sized to two thirds of the screen height. The download icon saves the same URL
 * through FocusImageActivity's DownLoadImageTask, and the back icon and back key finish with an
 * exit animation.
 */
package com.beltetec.newhouse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.news.FocusImageActivity;
import com.beltetec.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ApartDetailActivity extends Activity implements View.OnClickListener {

	private ImageView image, save, back;
	private FrameLayout fl;
	private Context context;
	private String url;
	private TextView tv_room;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apart_detail);
		initWidgets();
		// The cast requires the frame's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl.getLayoutParams();
		// For example, a 1920 px screen gives a 1280 px frame, with the fraction truncated by the
		// int cast.
		params.height = (int) (SystemUtil.getScreenHeight(this) * 0.6666666666666666);
		fl.setLayoutParams(params);
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		tv_room.setText(getIntent().getStringExtra("descripe"));
		// The URL is kept in a field so the save button downloads the same image that is
		// displayed.
		url = getIntent().getStringExtra("imageUrl");
		ImageLoader.getInstance().displayImage(url, image);
	}

	private void initWidgets() {
		// context is set here because the download task needs it.
		context = this;
		fl = (FrameLayout) findViewById(R.id.apart_fl);
		save = (ImageView) findViewById(R.id.image_download);
		back = (ImageView) findViewById(R.id.back);
		tv_room = (TextView) findViewById(R.id.apart_room);
		image = (ImageView) findViewById(R.id.apart_image);
	}

	@Override
	public void onBackPressed() {
		finish();
		ApartDetailActivity.this.overridePendingTransition(
				R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			ApartDetailActivity.this.overridePendingTransition(
					R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.image_download:
			FocusImageActivity activity = new FocusImageActivity();
			// DownLoadImageTask is an inner class, so it needs an enclosing FocusImageActivity
			// instance. It runs with this screen's context and URL.
			activity.new DownLoadImageTask(context).execute(url);
			break;

		}
	}
}
