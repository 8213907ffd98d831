/*
 * Feedback form: the feedback text is required and the contact field may be blank. On submit, the
 * text, the contact info and the stored user id are posted to the server. A progress dialog covers
 * the request. A true success flag closes the screen with the exit animation; anything else keeps
 * the form open so the user can resend.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBckAvtivity extends Activity{
	
	private ProgressDialog dialog;
	
	private ImageButton back;
	private EditText et_content,et_way;
	private Button commit;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交您的反馈信息...");
		back = (ImageButton) findViewById(R.id.ib_back);
		commit = (Button) findViewById(R.id.commit);
		et_content = (EditText) findViewById(R.id.conn_content);
		et_way = (EditText) findViewById(R.id.conn_way);
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With empty feedback text, the field gets focus and an error mark, and no request
				// is sent.
				if(TextUtils.isEmpty(et_content.getText().toString())){
					et_content.requestFocus();
					et_content.setError("不能为空");
				}else{
					// The progress dialog is shown before the request starts and is dismissed in
					// both callbacks.
					dialog.show();
					commitFeedBack();
				}
				
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition
				(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
				
			}
		});
	}
	private void commitFeedBack(){
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("feedBack",et_content.getText().toString());
		params.put("userId", SavaData.getId(FeedBckAvtivity.this));
		params.put("contactInfo", et_way.getText().toString());
		Loopj.post(ServerUrl.FEEBBACK, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject json = new JSONObject(arg2);
					dialog.dismiss();
					// A false success keeps the typed text, so the user can submit again.
					if(json.getBoolean("success")){
						SystemUtil.showResult(FeedBckAvtivity.this, "提交成功");
						finish();
						overridePendingTransition
						(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
					}else{
						SystemUtil.showResult(FeedBckAvtivity.this, "提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				dialog.dismiss();
				SystemUtil.showResult(FeedBckAvtivity.this, "网络连接失败");
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Back uses the same exit animation as the back button and a successful submit.
		finish();
		overridePendingTransition
		(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
}
