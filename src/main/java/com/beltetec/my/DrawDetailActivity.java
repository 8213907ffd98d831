/*
 * Shows one prize exchange. The image, title and gold come from the starting Intent and are shown
 * at once. The lucky number, win state and start time are then filled from a server request keyed
 * by the Intent's "id" extra. That reply also stores a prizeId, which a tap on the draw area
 * passes on to LuckDrawActivity.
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

public class DrawDetailActivity extends Activity implements View.OnClickListener {
	private ImageView logo;
	private TextView title;
	private TextView gold;
	private TextView time;
	private TextView is_winning;
	private LinearLayout draw;
	private ImageView back;
	/**
	 * Holds the prizeId from the server reply, not the "id" extra; until the reply arrives it is
	 * null, and a tap on draw passes null.
	 */
	private String id;
	private TextView tv_lottery_numbers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_detail);
		initWidgets();
		setData();
		draw.setOnClickListener(this);
		back.setOnClickListener(this);
		info();
	}
	private void initWidgets(){
		logo=(ImageView) findViewById(R.id.draw_detail_image);
		title=(TextView) findViewById(R.id.draw_detail_title);
		gold=(TextView) findViewById(R.id.draw_detail_gold);
		time=(TextView) findViewById(R.id.draw_detail_time);
		is_winning=(TextView) findViewById(R.id.is_winning);
		draw=(LinearLayout) findViewById(R.id.draw_click);
		back = (ImageView) findViewById(R.id.back);
		tv_lottery_numbers = (TextView) findViewById(R.id.lottery_numbers);
	}
	
	private void setData(){
		Intent intent = getIntent();
		// ImageLoader loads the image from the "imageUrl" extra into logo.
		ImageLoader.getInstance().displayImage(intent.getStringExtra("imageUrl"), logo);
		title.setText(intent.getStringExtra("title"));
		gold.setText(intent.getStringExtra("gold"));
	}
	
	private void info(){
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// The Intent's "id" extra is sent as conversionId.
		params.put("conversionId", getIntent().getStringExtra("id"));
		Loopj.get(ServerUrl.EXCHANGE_PRIZE_DETAIL, params, new TextHttpResponseHandler() {
			
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(this.getRequestURI());
				try {
					JSONObject json = new JSONObject(arg2);
					JSONObject info = json.getJSONObject("info");
					tv_lottery_numbers.setText(info.getString("luckNum"));
					// isLuck chooses between the won and not-won texts.
					if(info.getBoolean("isLuck")){
						is_winning.setText("中奖");
					}else{
						is_winning.setText("未中奖");
					}
					time.setText("开奖时间："+info.getString("startDate"));
					// Stored for onClick, which sends it as the "id" extra.
					id = info.getString("prizeId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// A failure does nothing, so the views keep the texts they already show.
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				
			}
		});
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

		case R.id.draw_click:
			// Opens the draw screen with the prizeId from the reply, using the same enter
			// animation as the other screens.
			Intent intent=new Intent(DrawDetailActivity.this, LuckDrawActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		}
	}
}
