/*
 * Shows one prize from the gold shop and lets the user draw for it. onCreate builds the views,
 * shows a loading dialog and calls goldDetail. goldDetail fetches the prize named by the "id"
 * intent extra, fills the banner and text fields, and disables the draw button once the end date
 * has passed. A tap on draw shows a PrizeDialog, and one second later exchange posts the draw,
 * dismisses that dialog and reacts to the server's result code with a toast, the winning dialog or
 * an AginDialog.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.ReportDialog;
import com.beltetec.news.SharePop;
import com.beltetec.util.DateTimeFormat;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖
 */
public class LuckDrawActivity extends Activity implements View.OnClickListener {
	private ImageView banner, back, share;
	private Context context;
	private Activity activity;
	private FrameLayout fl;
	private TextView tv_name, tv_gold, tv_intro, tv_time, draw_prize, tv_process, tv_attention;
	private SharePop pop;
	/**
	 * Created once in onCreate and shown again for each win, unlike aginDialog, which is rebuilt
	 * for each result 2, and prizeDialog, which is rebuilt on each draw tap.
	 */
	private WinningDialog winningDialog;
	private AginDialog aginDialog;
	private PrizeDialog prizeDialog;
	private RelativeLayout rl_share;
	/**
	 * Loading dialog shown from onCreate until goldDetail gets a reply.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck_draw);
		initWidget();
		// Needs context, which initWidget sets, so initWidget must run before any dialog is built.
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		winningDialog = new WinningDialog(context, R.style.add_dialog);
		winningDialog.setCanceledOnTouchOutside(false);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		draw_prize.setOnClickListener(this);
		pop = new SharePop(rl_share, this);
		pop.initPopupWindow();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
		// The banner keeps a 1.8:1 ratio to the screen width, e.g. 1080 px wide gives a height of
		// 1080 / 1.8 = 600 px.
		params.height = (int) (SystemUtil.getScreenWidth(this) / 1.8f);
		banner.setLayoutParams(params);
		goldDetail();
	}

	/**
	 * 初始化组件
	 */
	@SuppressWarnings("deprecation")
	private void initWidget() {
		context = this;
		activity = this;
		banner = (ImageView) findViewById(R.id.luck_image);
		back = (ImageView) findViewById(R.id.back);
		share = (ImageView) findViewById(R.id.luck_share);
		rl_share = (RelativeLayout) findViewById(R.id.main_background);
		fl = (FrameLayout) findViewById(R.id.fl);
		draw_prize = (TextView) findViewById(R.id.luck_draw);
		tv_name = (TextView) findViewById(R.id.luck_title);
		tv_gold = (TextView) findViewById(R.id.luck_gold);
		tv_intro = (TextView) findViewById(R.id.luck_description);
		tv_time = (TextView) findViewById(R.id.luck_time);
		tv_process = (TextView) findViewById(R.id.luck_technological_process);
		tv_attention = (TextView) findViewById(R.id.luck_matters_needing_attention);
	}

	/**
	 * 获取商品详情
	 */
	private void goldDetail() {
		RequestParams params = new RequestParams();
		// The request signature is the upper-cased MD5 of ServerUrl.SIGN, built the same way for
		// every request here.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// The same "id" extra is sent again by exchange and passed to AginDialog, so all of them
		// refer to one prize.
		params.put("shopId", getIntent().getStringExtra("id"));
		Loopj.get(ServerUrl.GOLDSHOP_DETAIL, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The loading dialog must be closed on failure too, or it would stay on screen.
				dialog.dismiss();
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONObject object = new JSONObject(responseString).getJSONObject("shopPrize");
					ImageLoader.getInstance().displayImage(object.getString("thumb"), banner);
					tv_name.setText(object.getString("name"));
					tv_gold.setText(object.getString("gold"));
					tv_intro.setText(Html.fromHtml(object.getString("intro")));
					// The raw endDate string is shown with "前" appended; it is not reformatted.
					tv_time.setText(object.getString("endDate") + "前");
					System.out.println("time = " + DateTimeFormat.getDateFromString("yyyy-MM-dd HH:mm:ss",
							object.getString("endDate")));
					System.out.println("now = " + System.currentTimeMillis());
					// endDate is parsed with the pattern to milliseconds and compared with the
					// clock, e.g. an end of 2 pm checked at 3 pm is in the past, so the user is
					// told and the draw button is disabled.
					if (DateTimeFormat.getDateFromString("yyyy-MM-dd HH:mm:ss", object.getString("endDate")) < System
							.currentTimeMillis()) {
						SystemUtil.showResult(context, "很抱歉，抽奖已结束");
						draw_prize.setEnabled(false);
					} else {
						draw_prize.setEnabled(true);
					}
					tv_process.setText(object.getString("process"));
					tv_attention.setText(object.getString("attention"));
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 兑换礼品
	 */
	private void exchange() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("shopId", getIntent().getStringExtra("id"));
		params.put("userId", SavaData.getId(context));
		// goldNum is whatever tv_gold displays, so it is the "gold" value goldDetail wrote there.
		params.put("goldNum", tv_gold.getText().toString());
		params.put("type", "1");
		Loopj.post(ServerUrl.EXCHANGE_PRIZE, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// prizeDialog was created by the draw tap that scheduled this call, so it is not
				// null here.
				prizeDialog.dismiss();
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(responseString);
				try {
					// The waiting dialog is closed before the reply is parsed, so it closes even
					// when the JSON is malformed.
					prizeDialog.dismiss();
					JSONObject jsonObject = new JSONObject(responseString);
					// Codes: 0 shows the server message, 1 the winning dialog, 2 an AginDialog for
					// this prize and gold value, 3 that the prizes are gone, 4 that there is not
					// enough gold. Any other code only closes the waiting dialog.
					switch (jsonObject.getInt("result")) {
					case 0:
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						winningDialog.show();
						// setDialog runs after show and sizes the dialog to 90% of the screen
						// width, e.g. 972 px on a 1080 px screen.
						ReportDialog.setDialog(winningDialog, activity,
								(int) (SystemUtil.getScreenWidth(activity) * 0.9));
						break;
					case 2:
						aginDialog = new AginDialog(activity, R.style.add_dialog, getIntent().getStringExtra("id"),
								tv_gold.getText().toString());
						aginDialog.show();
						ReportDialog.setDialog(aginDialog, activity,
								(int) (SystemUtil.getScreenWidth(activity) * 0.9));
						break;
					case 3:
						Toast.makeText(context, "奖品已经抽完", Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(context, "金币不够", Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Leaves with the same exit animation as the on-screen back button.
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.luck_share:
			// The share popup opens at the bottom of fl, and rl_share is made visible along with
			// it.
			pop.show(fl, Gravity.BOTTOM, 0, 0);
			rl_share.setVisibility(View.VISIBLE);
			break;
		case R.id.luck_draw:
			// Each tap builds a new PrizeDialog and the field keeps only the latest one, which
			// exchange then dismisses.
			prizeDialog = new PrizeDialog(context, R.style.add_dialog);
			prizeDialog.setCanceledOnTouchOutside(false);
			prizeDialog.show();
			ReportDialog.setDialog(prizeDialog, activity, (int) (SystemUtil.getScreenWidth(activity) * 0.9));
			// Created on the main thread, so the Handler runs exchange on the main thread 1000 ms
			// after the dialog appears.
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					exchange();
				}
			};
			handler.postDelayed(runnable, 1000);
			break;
		}
	}
}
