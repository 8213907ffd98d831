/*
 * Second step of phone authentication, reached with the number in the "phone" extra. It shows the
 * number partly masked and runs a 90-second countdown that keeps the resend button disabled. The
 * user can request a new code, which restarts the countdown, or submit the entered code to bind
 * the phone to the stored user id. A successful bind sets RESULT_OK with an empty Intent and
 * finishes, which AuthenticationActivity relies on to close itself too.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.DES3Utils;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationVerifycodeActivity extends Activity implements View.OnClickListener {

	private Button receive;
	private Button bind;
	private EditText verifyCode;
	private String phone;
	private TextView sendPhone;
	private Context context;
	private ProgressDialog dialog;
	/**
	 * 90000 ms in total with a tick every 1000 ms. The same instance is started in onCreate and on
	 * every resend tap.
	 */
	private CdTimer cdTimer=new CdTimer(90000,1000);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_verifycode);
		initWidgets();
		bind.setOnClickListener(this);
		receive.setOnClickListener(this);
		dialog=new ProgressDialog(context);
		dialog.setMessage("正在绑定...");
		// Started at once, since this screen opens only after a code was just sent.
		cdTimer.start();
		phone=getIntent().getStringExtra("phone");
		// Keeps the first three and last three characters around five asterisks, e.g.
		// "13812345678" becomes "138*****678", and appends this to the label's layout text. The
		// previous screen's pattern ensures 11 digits.
		sendPhone.setText(sendPhone.getText().toString()+phone.substring(0, 3)+"*****"+phone.substring(phone.length()-3, phone.length()));
		verifyCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(verifyCode.getText().toString())) {
					bind.setEnabled(false);
				}else {
					bind.setEnabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	private void initWidgets() {
		this.context=this;
		receive=(Button) findViewById(R.id.receive_verifycode);
		// In this layout the code entry field has the id forget_phone.
		verifyCode=(EditText) findViewById(R.id.forget_phone);
		bind=(Button) findViewById(R.id.authentication_bind);
		sendPhone=(TextView) findViewById(R.id.send_to_phone);
	}
	/**
	 * POSTs the sign, the plain phone number, the entered code and the user id read from SavaData.
	 * The progress dialog was shown by onClick and is dismissed on every response that parses.
	 */
	private void bindHeadMan(){
		RequestParams params=new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("certificationPhone", phone);
		params.put("verifyCode", verifyCode.getText().toString());
		params.put("userId", SavaData.getId(this));
		Loopj.post(ServerUrl.AUTHENTICATION, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(responseString);
				try {
					JSONObject jsonObject=new JSONObject(responseString);
					if (jsonObject.getBoolean("success")) {
						SystemUtil.showResult(context,"绑定成功");
						Intent intent = new Intent();
						// A non-null Intent together with RESULT_OK meets the check in
						// AuthenticationActivity.onActivityResult.
						AuthenticationVerifycodeActivity.this.setResult(RESULT_OK,intent);
						finish();
					}else {
						SystemUtil.showResult(context,jsonObject.getString("message"));
					}
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				SystemUtil.showResult(context,"网络连接失败");
			}
		});
	}
	/**
	 * Sends the same request as the first screen but only reports the outcome in a toast and stays
	 * here. The dismiss below targets the bind dialog, which has no effect when that dialog is not
	 * showing.
	 */
	private void getVerifyCode(){
		try {
		RequestParams params=new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("telephone", DES3Utils.encode(phone));
		params.put("typeCode", "1");
			Loopj.get(ServerUrl.GET_VERIFICATIONCODE, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsonObject=new JSONObject(responseString);
						if (!jsonObject.getBoolean("success")) {
							Toast.makeText(context,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}else {
							SystemUtil.showResult(context,"发送成功");
						}
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receive_verifycode:
			// Pressed look while counting down; CdTimer.onFinish restores the normal background.
			receive.setBackgroundResource(R.drawable.authentication_click_bg);
			cdTimer.start();
			getVerifyCode();
			break;
		case R.id.authentication_bind:
			dialog.show();
			bindHeadMan();
			break;
		default:
			break;
		}
	}
	private class CdTimer extends CountDownTimer{
		public CdTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Disabled on every tick, so the button stays unclickable for the whole countdown.
			// Integer division shows whole seconds, e.g. 45500 ms gives "45".
			receive.setEnabled(false);
			receive.setText(millisUntilFinished/1000+"秒后重新获取");
		}
		
		@Override
		public void onFinish() {
			// Only the end of the countdown re-enables resending.
			receive.setEnabled(true);
			receive.setText("重新发送");
			receive.setBackgroundResource(R.drawable.authentication_bg);
		}
	}
}
