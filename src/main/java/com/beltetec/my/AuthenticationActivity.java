/*
 * Takes a phone number, asks the server to send a verification code to it, and on success opens
 * AuthenticationVerifycodeActivity with that number for request code 0. The Next button is enabled
 * only while the phone field is non-empty. A tap on Next checks the number against an 11-digit
 * pattern before showing the progress dialog and sending the request. When the code screen later
 * returns RESULT_OK with an Intent, this activity passes RESULT_OK to its own caller and closes,
 * so both steps exit together.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.DES3Utils;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends Activity implements View.OnClickListener{

	private EditText phone;
	private Button next;
	private ImageView back;
	private Context context;
	/**
	 * Shown by onClick just before getVerifyCode and dismissed in the request's success and
	 * failure callbacks.
	 */
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		// Must run before the ProgressDialog is built, because initWidgets is what assigns
		// context.
		initWidgets();
		dialog=new ProgressDialog(context);
		dialog.setMessage("正在发送验证码...");
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Re-checked on every edit, so the button is disabled exactly while the field is
				// empty; before the first edit its state comes from the layout.
				if (TextUtils.isEmpty(phone.getText().toString())) {
					next.setEnabled(false);
				}else {
					next.setEnabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	private void initWidgets() {
		this.context=this;
		phone=(EditText) findViewById(R.id.forget_phone);
		next=(Button) findViewById(R.id.forget_next_step);
		back=(ImageView) findViewById(R.id.back);
	}
	/**
	 * Sends a GET with the sign (the upper-cased MD5 of ServerUrl.SIGN), the DES3-encoded phone
	 * number and typeCode "1". An exception while building the parameters is printed, and no
	 * request is sent.
	 */
	private void getVerifyCode(){
		try {
		RequestParams params=new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("telephone", DES3Utils.encode(phone.getText().toString()));
		params.put("typeCode", "1");
			Loopj.get(ServerUrl.GET_VERIFICATIONCODE, params, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsonObject=new JSONObject(responseString);
						if (jsonObject.getBoolean("success")) {
							Intent intent = new Intent(AuthenticationActivity.this, AuthenticationVerifycodeActivity.class);
							// The next screen gets the plain, unencoded number, which it masks for
							// display and sends again when binding.
							intent.putExtra("phone",phone.getText().toString());
							// Request code 0 is the only case that onActivityResult acts on.
							startActivityForResult(intent, 0);
							overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
						}else {
							Toast.makeText(context,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					dialog.dismiss();
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The code screen sets an empty but non-null Intent on success, so the data check passes
		// in that case.
		if (resultCode==Activity.RESULT_OK && data!=null) {
			switch (requestCode) {
			case 0:
				Intent intent = new Intent();
				this.setResult(RESULT_OK,intent);
				finish();
				break;

			default:
				break;
			}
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
		case R.id.forget_next_step:
			// Matches "1", then a digit from 3 to 9, then nine more digits, 11 in all; matches()
			// requires the whole text to fit, so "13812345678" passes while "12812345678" and
			// "+8613812345678" fail.
			Pattern p = Pattern.compile("[1][3-9]\\d{9}");  
	        Matcher m = p.matcher(phone.getText()  
	                .toString());  
	        if (m.matches()) {
				dialog.show();
				getVerifyCode();
			}else {
				Toast.makeText(context,"请输入正确的手机号", Toast.LENGTH_SHORT).show();;
			}
			break;
		default:
			break;
		}
	}
}
