/*
 * Shows one task's title, gold reward and whether it was earned today, all taken from intent
 * extras, then fetches the task's type and HTML introduction from the server. onCreate binds the
 * widgets, fills them from the extras, and only then calls detail(). The success handler parses
 * "missionInfo" and renders the introduction through an ImageGetter. That getter returns an empty
 * URLDrawable at once and fills it when the image finishes loading. Both the back icon and the
 * system back key finish with the same exit animation.
 */
package com.beltetec.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.BitmapUtil;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.URLDrawable;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView title, descripe, gold;
	private String goldSize;
	private Intent intent;
	private TextView tv_mission_type, tv_html;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		initWidgets();
		back.setOnClickListener(this);
		intent = getIntent();
		// goldSize is kept in a field because the reward line and the earned-today message both
		// use it.
		goldSize = intent.getStringExtra("gold");
		title.setText(intent.getStringExtra("title"));
		gold.setText("金币奖励：    +" + goldSize);
		// If the "isCompeleted" extra is absent it reads as false, so the not-yet-earned message
		// is shown.
		if (intent.getBooleanExtra("isCompeleted", false)) {
			descripe.setText("你今天已经挣到此任务的" + goldSize + "枚金币，明天继续加油哦");
		} else {
			descripe.setText("今天你还未挣到这个任务的金币");
		}
		detail();
	}

	private void initWidgets() {
		title = (TextView) findViewById(R.id.task_detail_title);
		descripe = (TextView) findViewById(R.id.task_detail_descripe);
		gold = (TextView) findViewById(R.id.task_detail_gold);
		back = (ImageView) findViewById(R.id.back);
		tv_mission_type = (TextView) findViewById(R.id.mission_type);
		tv_html = (TextView) findViewById(R.id.oprate_intro_html);
	}

	private void detail() {
		RequestParams params = new RequestParams();
		// The server request carries the upper-cased Md5.getMD5Str digest of ServerUrl.SIGN under
		// "sign".
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("missionId", getIntent().getStringExtra("id"));
		Loopj.get(ServerUrl.GOLD_TASK_DETAIL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(getRequestURI());
				JSONObject object;
				// The outer catch covers a missing "missionInfo" or "missionType", which skips the
				// introduction as well.
				try {
					object = new JSONObject(responseString)
							.getJSONObject("missionInfo");
					tv_mission_type.setText("任务性质："
							+ object.getString("missionType"));
					Html.ImageGetter imageGetter;
					// The inner catch covers only a missing "introduction", so the mission type
					// stays shown.
					try {
						imageGetter = new Html.ImageGetter() {

							@Override
							public Drawable getDrawable(String source) {
								// The drawable starts with zero bounds and no bitmap, so nothing
								// is drawn until the load completes.
								final URLDrawable urlDrawable = new URLDrawable();
								ImageLoader.getInstance().loadImage(source,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(
													String imageUri,
													View view,
													Bitmap loadedImage) {
												// On a null bitmap the placeholder keeps zero size.
												if (loadedImage != null) {
													// The float cast stops integer division: a 700 px
													// view and a 360 px image give about 1.94, not 1.
													float proportion = (float) tv_html
															.getMeasuredWidth()
															/ loadedImage
																	.getWidth();
													// The image is scaled to the view's width and its
													// height by the same ratio: 360x200 in a 720 px view
													// becomes 720x400.
													Bitmap bitmap = BitmapUtil.zoomDrawable(
															loadedImage,
															tv_html.getMeasuredWidth(),
															loadedImage
																	.getHeight()
																	* proportion);
													urlDrawable.bitmap = bitmap;
													urlDrawable.setBounds(0, 0,
															bitmap.getWidth(),
															bitmap.getHeight());
													// Setting the same text again makes the view lay out
													// with the drawable's new bounds.
													tv_html.invalidate();
													tv_html.setText(tv_html
															.getText());
												}
											}
										});
								return urlDrawable;
							}
						};
						// fromHtml calls getDrawable once for each img tag, and no tag handler is
						// passed.
						tv_html.setText(Html.fromHtml(
								object.getString("introduction"), imageGetter,
								null));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			// Failures are ignored, so the type and introduction stay unset.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		TaskDetailActivity.this.overridePendingTransition(
				R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			TaskDetailActivity.this.overridePendingTransition(
					R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		}
	}
}
