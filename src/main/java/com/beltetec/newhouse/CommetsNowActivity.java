/*
 * Lets a logged-in user post a text comment with a good or bad rating on the house whose id
 * arrives in the "id" extra. The publish button is enabled once both the text and the rating are
 * set. Pressing it with no stored user id opens LoginActivity. Otherwise it posts the comment
 * behind a progress dialog, and on success returns RESULT_OK with "flag" = "finish" and closes.
 * initWidgets must run before the dialog is built because it sets context.
 */
package com.beltetec.newhouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.my.LoginActivity;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommetsNowActivity extends Activity {

	private Context context;
	private TextView tv_publish;
	private EditText et_content;
	private ImageView back;
	/**
	 * state stays null until a rating is picked, then holds "0" for good or "1" for bad. Both
	 * enabling checks treat null as no rating.
	 */
	private String state = null;
	private RadioGroup rg;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_now);
		initWidgets();
		// The dialog uses context, which initWidgets set just before.
		dialog = new ProgressDialog(context);
		dialog.setMessage("发表中...");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				CommetsNowActivity.this.overridePendingTransition(
						R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The check runs on every edit, so clearing the text disables publishing again.
				if (!TextUtils.isEmpty(et_content.getText().toString())
						&& !TextUtils.isEmpty(state)) {
					tv_publish.setEnabled(true);
				} else {
					tv_publish.setEnabled(false);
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
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.good_comments:
					// Picking a rating enables publishing only if text is already present. A
					// rating change never disables the button.
					if (!TextUtils.isEmpty(et_content.getText().toString())) {
						tv_publish.setEnabled(true);
					}
					state = "0";
					break;
				case R.id.bad_comments:
					if (!TextUtils.isEmpty(et_content.getText().toString())) {
						tv_publish.setEnabled(true);
					}
					state = "1";
					break;
				}

			}
		});
		tv_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null stored id means the user is not logged in.
				if (SavaData.getId(context) != null) {
					dialog.show();
					RequestParams params = new RequestParams();
					params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
					params.put("houseId", getIntent().getStringExtra("id"));
					// The content is URL-encoded as UTF-8 before it is added, so a space becomes
					// "+". UTF-8 is always supported, so the catch does not run in practice.
					try {
						params.put("content", URLEncoder.encode(
								et_content.getText().toString(), "UTF-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					params.put("userId", SavaData.getId(context));
					params.put("state", state);
					Loopj.post(ServerUrl.ADD_HOUSE_COMMENTS, params,
							new TextHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String responseString) {
									System.out.println("path = "
											+ getRequestURI());
									JSONObject object;
									try {
										// A response without a boolean "success" throws, so no
										// toast is shown, but the dialog is still dismissed.
										object = new JSONObject(responseString);
										boolean success = object
												.getBoolean("success");
										if (success) {
											Toast.makeText(context, "发表成功",
													Toast.LENGTH_SHORT).show();
											// The caller receives "flag" = "finish" with
											// RESULT_OK, and this screen closes.
											Intent intent = new Intent();
											intent.putExtra("flag", "finish");
											setResult(Activity.RESULT_OK,
													intent);
											finish();
										} else {
											Toast.makeText(context, "发表失败",
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Dismissing after the try/catch closes the progress dialog
									// even when parsing fails.
									dialog.dismiss();
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString, Throwable throwable) {
									// On a network failure the screen stays open with the text
									// kept, so the user can press publish again.
									Toast.makeText(context, "网络连接失败",
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							});
				} else {
					// Login opens on top of this screen, so the user comes back here afterwards.
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					CommetsNowActivity.this.overridePendingTransition(
							R.anim.enter_from_right_to_defaut,
							R.anim.enter_from_right_to_left);
				}
			}
		});
	}

	private void initWidgets() {
		context = this;
		tv_publish = (TextView) findViewById(R.id.comments_now_publish);
		et_content = (EditText) findViewById(R.id.comments);
		back = (ImageView) findViewById(R.id.back);
		rg = (RadioGroup) findViewById(R.id.rg);
	}

	@Override
	public void onBackPressed() {
		finish();
		CommetsNowActivity.this.overridePendingTransition(
				R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
}
