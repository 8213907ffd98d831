/*
 * Second step of phone registration or password recovery. The caller passes a phone extra and a
 * flag extra: the value regist selects registration, and any other value selects recovery. The
 * screen shows the masked number and starts a 90-second countdown that locks the resend label. It
 * then checks the code and the password typed twice, and posts to the server through regist or
 * findPassword. Every request carries an uppercase MD5 sign and the DES3-encoded phone, and a
 * successful reply finishes the screen with RESULT_OK and an intent holding the phone and the
 * typed password.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.DES3Utils;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends Activity implements View.OnClickListener{
	private Context context;
	private TextView send;
	private ImageView back;
	private Button btn;
	private TextView second;
	private EditText et_verification_code;
	private EditText et_password;
	private EditText et_password_agin;
	/**
	 * 60000*1+30000 gives 90,000 ms in total with a tick every 1000 ms, so the resend label counts
	 * down from about 90 seconds.
	 */
	private CdTimer cdTimer = new CdTimer(60000*1+30000, 1000);
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		initWidgets();
		dialog=new ProgressDialog(context);
		dialog.setMessage("请稍候...");
		back.setOnClickListener(this);
		second.setOnClickListener(this);
		btn.setOnClickListener(this);
		// Both extras are required: a missing flag makes this equals call throw, and a missing
		// phone makes resetSend throw.
		if (getIntent().getStringExtra("flag").equals("regist")) {
			btn.setText("注册");
		}
		resetSend();
		// The screen opens stating that the SMS has already been sent, so resending is locked from
		// the start.
		cdTimer.start();
	}
	/**
	 * Masks the middle of the number: characters from index 3 up to length minus 3 become five
	 * asterisks, so 12345678901 shows as 123*****901. The number needs at least 6 characters,
	 * otherwise the start index passes the end index and replace throws.
	 */
	private void resetSend() {
		String phone=getIntent().getStringExtra("phone");
		StringBuilder stringBuilder=new StringBuilder(phone);
		stringBuilder.replace(3,phone.length()-3,"*****");
		send.setText("验证短信已发送至"+stringBuilder.toString());
		
	}
	private void initWidgets() {
		context=this;
		second=(TextView) findViewById(R.id.second);
		back=(ImageView) findViewById(R.id.back);
		send=(TextView) findViewById(R.id.send_phone);
		btn=(Button) findViewById(R.id.confirm);
		et_password=(EditText) findViewById(R.id.password);
		et_verification_code=(EditText) findViewById(R.id.sms_verification_code);
		et_password_agin=(EditText) findViewById(R.id.make_sure_password);
	}
	/**
	 * Keeps the resend label disabled while it ticks, then re-enables it with the get-code prompt
	 * when time runs out.
	 */
	private class CdTimer extends CountDownTimer {

		public CdTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			second.setEnabled(false);
			// Integer division truncates, so 89,600 ms left shows 89.
			second.setText((millisUntilFinished / 1000) + "秒后重新获取");
		}

		@Override
		public void onFinish() {
			second.setEnabled(true);
			second.setText("获取验证码");

		}
	}
	private void getVerifyCode() {
		try {
			RequestParams params=new RequestParams();
			params.put("sign",Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
			params.put("telephone",DES3Utils.encode(getIntent().getStringExtra("phone")));
			// typeCode 2 asks for a registration code and 1 for a recovery code, chosen by the
			// same flag that labels the confirm button.
			params.put("typeCode",getIntent().getStringExtra("flag").equals("regist") ? "2" : "1");
			Loopj.get(ServerUrl.GET_VERIFICATIONCODE, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					try {
						JSONObject object=new JSONObject(arg2);
						// When success is false the server's message is shown. A network failure
						// shows nothing, and the countdown keeps running.
						if (!object.getBoolean("success")) {
							Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void regist() {
		try {
			RequestParams params=new RequestParams();
			params.put("sign",Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
			params.put("telephone",DES3Utils.encode(getIntent().getStringExtra("phone")));
			params.put("password",DES3Utils.encode(et_password.getText().toString()));
			params.put("verifyCode",et_verification_code.getText().toString());
			// The caller has already shown the dialog. Both callbacks dismiss it first, so it
			// closes even when the body is not valid JSON.
			Loopj.post(ServerUrl.REGIST, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					dialog.dismiss();
					try {
						JSONObject object=new JSONObject(arg2);
						if (object.getBoolean("success")) {
							Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent();
							// The password goes back in the plain form the user typed, not
							// DES3-encoded as it was sent.
							intent.putExtra("telephone", getIntent().getStringExtra("phone"));
							intent.putExtra("password", et_password.getText().toString());
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
						}else {
							Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					dialog.dismiss();
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void findPassword() {
		try {
			RequestParams params=new RequestParams();
			params.put("sign",Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
			params.put("telephone",DES3Utils.encode(getIntent().getStringExtra("phone")));
			// Same request as regist, except that the password key is newPassword and it posts to
			// the recovery endpoint.
			params.put("newPassword",DES3Utils.encode(et_password.getText().toString()));
			params.put("verifyCode",et_verification_code.getText().toString());
			Loopj.post(ServerUrl.FIND_PASSWORD, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					dialog.dismiss();
					try {
						JSONObject object=new JSONObject(arg2);
						if (object.getBoolean("success")) {
							Toast.makeText(context, "找回成功", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent();
							intent.putExtra("telephone", getIntent().getStringExtra("phone"));
							intent.putExtra("password", et_password.getText().toString());
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
						}else {
							Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					dialog.dismiss();
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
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
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.confirm:
			// Checks run in a fixed order and stop at the first failure, focusing that field:
			// code, password, confirmation, then whether the two passwords match. Only
			// registration also rejects passwords shorter than 6 characters, so a 5-character
			// password passes recovery but not registration.
			if (getIntent().getStringExtra("flag").equals("regist")) {
				if (TextUtils.isEmpty(et_verification_code.getText().toString())) {
					et_verification_code.setError("不能为空");
					et_verification_code.requestFocus();
				}else if (TextUtils.isEmpty(et_password.getText().toString())) {
					et_password.setError("不能为空");
					et_password.requestFocus();
				}else if (TextUtils.isEmpty(et_password_agin.getText().toString())) {
					et_password_agin.setError("不能为空");
					et_password_agin.requestFocus();
				}else if (!et_password.getText().toString().equals(et_password_agin.getText().toString())) {
					Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
					et_password_agin.requestFocus();
				}else if (et_password.getText().toString().length()<6) {
					SystemUtil.showResult(context, "密码过于简单");
				}else {
					// Shown here and dismissed only in the request callbacks.
					dialog.show();
					regist();
				}
			}else {
				if (TextUtils.isEmpty(et_verification_code.getText().toString())) {
					et_verification_code.setError("不能为空");
					et_verification_code.requestFocus();
				}else if (TextUtils.isEmpty(et_password.getText().toString())) {
					et_password.setError("不能为空");
					et_password.requestFocus();
				}else if (TextUtils.isEmpty(et_password_agin.getText().toString())) {
					et_password_agin.setError("不能为空");
					et_password_agin.requestFocus();
				}else if (!et_password.getText().toString().equals(et_password_agin.getText().toString())) {
					Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
					et_password_agin.requestFocus();
				}else {
					dialog.show();
					findPassword();
				}
			}
			break;
		case R.id.second:
			// Each tick disables this label, so a tap normally comes after the countdown has
			// ended. Restarting the timer locks the label for another 90 seconds.
			getVerifyCode();
			cdTimer.start();
			break;
		default:
			break;
		}
	}
}
