/*
 * Loads one ongoing topic by the id string from the launching intent and shows its name, pay,
 * participant count, image and HTML content. onCreate sets up the views, shows a progress dialog
 * and starts an asynchronous GET. The response handler fills the views and closes the dialog on
 * success and on failure alike. The back icon and the system back key both finish with the same
 * exit animation.
 */
package com.beltetec.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行中选题的详情，"id" 为选题的 ID
 */
public class TopicDetailActivity extends Activity implements OnClickListener {
	private ImageView back, iv_image;
	private TextView tv_name, tv_money, tv_person, tv_content;
	private Context context;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_topic_detail);
		// Must run before the ProgressDialog is built, because it sets context, which is still
		// null until then.
		initWidgets();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		back.setOnClickListener(this);
		getData();
	}

	private void initWidgets() {
		context = this;
		back = (ImageView) findViewById(R.id.back);
		iv_image = (ImageView) findViewById(R.id.topic_detail_image);
		tv_name = (TextView) findViewById(R.id.topic_detail_name);
		tv_money = (TextView) findViewById(R.id.topic_detail_money);
		tv_person = (TextView) findViewById(R.id.topic_detail_person);
		tv_content = (TextView) findViewById(R.id.topic_detail_content);
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("id", getIntent().getStringExtra("id"));
		params.put("userId", SavaData.getId(context));
		Loopj.get(ServerUrl.SELECT_TOPIC_DETAIL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				try {
					// The whole reply must be JSON holding a newsTopic object; otherwise the
					// JSONException skips every setText below.
					JSONObject object = new JSONObject(arg2).getJSONObject("newsTopic");
					tv_name.setText(object.getString("topicName"));
					// With royalties 200 this line reads 稿酬：200元, and joinNumber 12 gives 12人参加.
					tv_money.setText("稿酬：" + object.getString("royalties") + "元");
					tv_person.setText(object.getString("joinNumber") + "人参加");
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.moren) // 设置图片下载期间显示的图片
							.showImageForEmptyUri(R.drawable.jiazashib) // 设置图片Uri为空或是错误的时候显示的图片
							.showImageOnFail(R.drawable.jiazashib) // 设置图片加载/解码过程中错误时候显示的图片
							.cacheInMemory(false).cacheOnDisk(true).build();
					ImageLoader.getInstance().displayImage(object.getString("thumb"), iv_image, options);
					// Html.fromHtml turns the content markup into styled text instead of showing
					// the raw tags.
					tv_content.setText(Html.fromHtml(object.getString("content")));
				} catch (JSONException e) {
					// A key missing partway leaves the earlier views filled and the later ones as
					// laid out; for example, without royalties only the name is set.
					e.printStackTrace();
				}
				// Placed after the try, so a parse error still closes the dialog.
				dialog.dismiss();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				dialog.dismiss();
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so the exit animation replaces the default one;
		// super.onBackPressed is not called.
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		default:
			break;
		}
	}
}
