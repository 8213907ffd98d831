/*
 * Loads a gold-shop prize by the "id" extra (sent as shopId) and fills in the banner, name, gold
 * cost and three HTML sections. A progress dialog stays up from onCreate until the request
 * returns. The share icon shows SharePop over the fl frame and reveals the rl_share overlay. The
 * exchange button opens an ExchangeDialog with the shop id and the displayed gold, sized to 90% of
 * the screen width.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.ReportDialog;
import com.beltetec.news.SharePop;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CashPrizeActivity extends Activity implements View.OnClickListener{

	private ImageView banner;
	private TextView exchange;
	private Activity activity;
	private Context context;
	private ProgressDialog dialog;
	private ImageView back;
	private SharePop pop;
	private RelativeLayout rl_share;
	private FrameLayout fl;
	private ImageView share;
	private TextView tv_name;
	private TextView tv_gold;
	private TextView tv_intro;
	private TextView tv_process;
	private TextView tv_attention;
	private ExchangeDialog exchangeDialog;
	private Button btn_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crash_prize);
		initWidget();
		// The context was assigned in initWidget just above, so it is ready here.
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		exchange.setOnClickListener(this);
		// The popup is built around the rl_share overlay and set up once here; onClick only shows
		// it.
		pop = new SharePop(rl_share, this);
		pop.initPopupWindow();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
		// Banner height is the screen width divided by 1.8, truncated to int: e.g. 1080 px wide
		// gives 600 px and 720 px gives 400 px.
		layoutParams.height = (int) (SystemUtil.getScreenWidth(this) / 1.8f);
		banner.setLayoutParams(layoutParams);
		goldDetail();
	}

	private void initWidget() {
		this.context = this;
		this.activity = this;
		banner = (ImageView) findViewById(R.id.crash_image);
		back = (ImageView) findViewById(R.id.back);
		share = (ImageView) findViewById(R.id.luck_share);
		rl_share = (RelativeLayout) findViewById(R.id.main_background);
		fl = (FrameLayout) findViewById(R.id.fl);
		exchange = (TextView) findViewById(R.id.crash_draw);

		tv_name = (TextView) findViewById(R.id.crash_title);
		tv_gold = (TextView) findViewById(R.id.crash_gold);
		tv_intro = (TextView) findViewById(R.id.crash_description);
		tv_process = (TextView) findViewById(R.id.crash_technological_process);
		tv_attention = (TextView) findViewById(R.id.crash_matters_needing_attention);
	}

	private void goldDetail() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("shopId", getIntent().getStringExtra("id"));
		Loopj.get(ServerUrl.GOLDSHOP_DETAIL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject prize = new JSONObject(responseString).getJSONObject("shopPrize");
					ImageLoader.getInstance().displayImage(prize.getString("thumb"), banner);
					tv_name.setText(prize.getString("name"));
					tv_gold.setText(prize.getString("gold"));
					// Html.fromHtml renders the markup in the server's text, so tags show as
					// formatting rather than as raw text.
					tv_intro.setText(Html.fromHtml(prize.getString("intro")));
					tv_process.setText(Html.fromHtml(prize.getString("process")));
					tv_attention.setText(Html.fromHtml(prize.getString("attention")));

					// Dismissed only after every field is set from the response.
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				SystemUtil.showResult(context, "网络连接失败");
			}
		});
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
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.luck_share:
			pop.show(fl, Gravity.BOTTOM, 0, 0);
			// The overlay is made visible along with the popup.
			rl_share.setVisibility(View.VISIBLE);
			break;
		case R.id.crash_draw:
			// A new dialog is built on each tap, so it always gets the current shop id and gold.
			exchangeDialog = new ExchangeDialog(activity, R.style.add_dialog);
			exchangeDialog.setShopId(getIntent().getStringExtra("id"));
			// Passes the gold as displayed: the server's value once loaded, or the layout's
			// default text if tapped earlier.
			exchangeDialog.setGold(tv_gold.getText().toString());
			exchangeDialog.show();
			// Applied after show(); the width is 90% of the screen width, truncated, e.g. 1080 px
			// gives 972 px.
			ReportDialog.setDialog(exchangeDialog, activity, (int) (SystemUtil.getScreenWidth(activity) * 0.9));
			break;
		default:
			break;
		}
	}
}
