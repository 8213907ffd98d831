/*
 * Lets the signed-in user change the password. onClick checks the three fields in a fixed order
 * and only calls modify when every check passes. modify DES3-encodes the saved username and both
 * passwords and posts them. On a "success" reply of true it toasts and closes the activity;
 * otherwise it shows the server's message.
 */
package com.beltetec.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends Activity implements View.OnClickListener {

	private Context context;
	private ImageView back;
	private Button confirm;
	/**
	 * Old password, new password and the retyped new password, in that order.
	 */
	private EditText et_old_psw, et_new_psw, et_agin_psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initWidgets();
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	/**
	 * 初始化组件
	 */
	private void initWidgets() {
		context = this;
		back = (ImageView) findViewById(R.id.back);
		et_old_psw = (EditText) findViewById(R.id.old_password);
		et_new_psw = (EditText) findViewById(R.id.new_password);
		et_agin_psw = (EditText) findViewById(R.id.confirm_new_password);
		confirm = (Button) findViewById(R.id.confirm);
	}

	/**
	 * 修改密码
	 */
	private void modify() {
		// Any exception here, including one from DES3Utils.encode, is only printed, and in that
		// case no request is sent.
		try {
			RequestParams params = new RequestParams();
			params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
			// The saved username is sent as the "telephone" field.
			params.put("telephone", DES3Utils.encode(SavaData.getUsername(context)));
			params.put("oldPassword", DES3Utils.encode(et_old_psw.getText().toString()));
			params.put("newPassword", DES3Utils.encode(et_new_psw.getText().toString()));
			// onFailure is empty, so a network failure leaves the screen as it is with no message.
			Loopj.post(ServerUrl.MODIFY_PASSWORD, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						// Only a true "success" closes the screen, leaving with the same exit
						// animation as the back button; a missing key lands in the JSONException
						// catch.
						if (jsonObject.getBoolean("success")) {
							Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
							overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
						} else {
							Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		case R.id.confirm:
			// Checks stop at the first failure: empty old, empty new, empty retype, mismatch, then
			// length. For example, new "abc" retyped as "abc" passes the match and then fails the
			// length check, since 3 < 6. The old password is only checked for emptiness.
			if (TextUtils.isEmpty(et_old_psw.getText().toString())) {
				et_old_psw.setError("不能为空");
				et_old_psw.requestFocus();
			} else if (TextUtils.isEmpty(et_new_psw.getText().toString())) {
				et_new_psw.setError("不能为空");
				et_new_psw.requestFocus();
			} else if (TextUtils.isEmpty(et_agin_psw.getText().toString())) {
				et_agin_psw.setError("不能为空");
				et_agin_psw.requestFocus();
			} else if (!et_new_psw.getText().toString().equals(et_agin_psw.getText().toString())) {
				Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
				et_agin_psw.requestFocus();
			} else if (et_new_psw.getText().toString().length() < 6) {
				SystemUtil.showResult(context, "密码至少为6位");
			} else {
				modify();
			}
			break;
		}
	}
}
