/*
 * Shows one redeemed prize. The image, title and gold come straight from intent extras, so they
 * appear at once. A request by the "id" extra (sent as conversionId) then fills in the redeem
 * code, the success state and the validity range, and stores the prizeId. Tapping the cash area
 * opens CashPrizeActivity with that prizeId.
 */
package com.beltetec.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CashDetailActivity extends Activity implements View.OnClickListener {

	private ImageView logo;
	private TextView title;
	private TextView time;
	private TextView tv_redeem_code;
	private TextView tv_state;
	private TextView tv_time;
	private TextView gold;
	private LinearLayout cash;
	private ImageView back;
	/**
	 * The prizeId from the detail response; it stays null until info() succeeds, so a tap before
	 * then passes a null "id" extra.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_detail);
		initWidgets();
		// Uses only intent extras, so the header is filled before any network reply.
		setData();
		back.setOnClickListener(this);
		cash.setOnClickListener(this);
		info();
	}

	private void initWidgets() {
		logo = (ImageView) findViewById(R.id.cash_detail_image);
		title = (TextView) findViewById(R.id.cash_detail_title);
		gold = (TextView) findViewById(R.id.cash_detail_gold);
		time = (TextView) findViewById(R.id.cash_detail_time);
		cash = (LinearLayout) findViewById(R.id.cash_click);
		back = (ImageView) findViewById(R.id.back);
		tv_redeem_code = (TextView) findViewById(R.id.redeem_code);
		tv_time = (TextView) findViewById(R.id.cash_detail_time);
		tv_state = (TextView) findViewById(R.id.state);
	}

	private void setData() {
		Intent intent = getIntent();
		ImageLoader.getInstance().displayImage(intent.getStringExtra("imageUrl"), logo);
		title.setText(intent.getStringExtra("title"));
		gold.setText(intent.getStringExtra("gold"));
	}

	private void info() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("conversionId", getIntent().getStringExtra("id"));
		Loopj.get(ServerUrl.EXCHANGE_PRIZE_DETAIL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject info = new JSONObject(responseString).getJSONObject("info");
					tv_redeem_code.setText(info.getString("luckNum"));
					// Only the value 1 counts as success; any other integer shows the failure
					// text.
					if (info.getInt("isSuccess") == 1) {
						tv_state.setText("兑换成功");
					} else {
						tv_state.setText("兑换失败");
					}
					// Builds "有效期 <startDate>至<endDate>" from the two server date strings as they
					// arrive.
					tv_time.setText("有效期 " + info.getString("startDate") + "至" + info.getString("endDate"));
					id = info.getString("prizeId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On failure the code, state and time views keep their layout defaults.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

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
		case R.id.cash_click:

			Intent intent = new Intent(CashDetailActivity.this, CashPrizeActivity.class);
			// CashPrizeActivity reads this "id" extra and sends it as shopId, so the prizeId
			// serves as the shop id there.
			intent.putExtra("id", id);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);

			break;
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		default:
			break;
		}
	}

}
