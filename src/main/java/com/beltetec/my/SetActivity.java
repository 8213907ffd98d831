/*
 * Settings screen that shows the cache size and app version, clears cached data on a background
 * task, opens the feedback, password-change and about screens, and signs the user out. onCreate
 * must call initWidgets first, because that method also assigns context, which the dialog and
 * every helper need. This activity is the click listener for each tappable row, so onClick
 * dispatches on the clicked view's id. The cache field carries the size text from the click
 * handler to the background task's completion callback. Closing by the back key or the back icon
 * plays the same slide-out animation pair.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.main.AccessTokenKeeper;
import com.beltetec.util.DataCleanManager;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Activity implements View.OnClickListener{
	private TextView tv_cache;
	private RelativeLayout rl_cache;
	private ImageView back;
	private Context context;
	private TextView feedback;
	private TextView version;
	private TextView tv_about_us;
	private TextView tv_modify_psw;
	private TextView tv_exit;
	private ProgressDialog dialog;
	/**
	 * Size text read just before a clear starts, so the completion message can report how much was
	 * removed after the data is already gone.
	 */
	private String cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initWidgets();
		// Built after initWidgets because it needs context, which is null until then.
		dialog=new ProgressDialog(context);
		dialog.setMessage("正在清理缓存...");
		rl_cache.setOnClickListener(this);
		back.setOnClickListener(this);
		feedback.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		tv_modify_psw.setOnClickListener(this);
		tv_about_us.setOnClickListener(this);
			try {
				// A zero size shows a fixed 0KB label instead of the formatted total. If either
				// size helper throws, the label is left unchanged and the error is only printed.
				if (DataCleanManager.cacheSize(context)==0) {
					tv_cache.setText("0KB");
				}else {
					tv_cache.setText(DataCleanManager.getTotalCacheSize(context));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			version.setText("v"+SystemUtil.getVersionName(context));
			// With no stored id the exit row is disabled, and the exit branch in onClick checks
			// the id again before doing anything.
			if (SavaData.getId(context)==null) {
				tv_exit.setEnabled(false);
			}
			
	}

	private void initWidgets() {
		context=this;
		tv_cache=(TextView) findViewById(R.id.cache);
		rl_cache=(RelativeLayout) findViewById(R.id.set_clear_cache);
		back=(ImageView) findViewById(R.id.back);
		version=(TextView) findViewById(R.id.set_version);
		feedback=(TextView) findViewById(R.id.set_feedback);
		tv_exit=(TextView) findViewById(R.id.set_exit);
		tv_modify_psw=(TextView) findViewById(R.id.set_modify_psw);
		tv_about_us=(TextView) findViewById(R.id.set_about_us);
	}
	/**
	 * Clears on the calling thread. The size is read before clearing so the toast reports the
	 * amount removed rather than the empty remainder.
	 */
	private void clearCache() {
		String cache = null;
		try {
			cache = DataCleanManager.getTotalCacheSize(context);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			if (DataCleanManager.cacheSize(context)==0) {
				Toast.makeText(context, "暂时没有缓存数据", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context, "共清除了"+cache+"缓存数据", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataCleanManager.clearAllCache(context);
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.back:
			finish();
		    overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.set_feedback:
			intent=new Intent(context,FeedBckAvtivity.class);
			startActivity(intent);
		    overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.set_modify_psw:
			intent=new Intent(context,ModifyPasswordActivity.class);
			startActivity(intent);
		    overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.set_clear_cache:
			// The size is read on the UI thread before the task starts, so it describes the data
			// about to be deleted.
			dialog.show();
			try {
				cache=DataCleanManager.getTotalCacheSize(context);
			} catch (Exception e2) {
			  e2.printStackTrace();
			}
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					// Deletion runs off the UI thread, and the returned value is not used.
					DataCleanManager.clearAllCache(context);
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					try {
					// Runs on the UI thread after deletion: it refreshes the label the same way
					// onCreate does, shows the saved size and then dismisses the progress dialog.
					if (DataCleanManager.cacheSize(context)==0) {
						tv_cache.setText("0KB");
					}else {
						tv_cache.setText(DataCleanManager.getTotalCacheSize(context));
					}
					SystemUtil.showResult(context, "共清理了"+cache+"内存");
					dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
			break;
		case R.id.set_about_us:
			intent=new Intent(context,AboutUsActivity.class);
			startActivity(intent);
		    overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.set_exit:
			if (SavaData.getId(context)!=null) {
				// The remote logout is asynchronous, and the local sign-out below runs at once
				// without waiting for it. The stored access token is cleared only if the response
				// JSON has a result field equal to true, compared without case.
				LogoutAPI mLogoutAPI = new LogoutAPI(context, "YOUR_WEIBO_APP_KEY",AccessTokenKeeper.readAccessToken(context));
				mLogoutAPI.logout(new RequestListener() {
					@Override
					public void onWeiboException(WeiboException arg0) {

					}
					@Override
					public void onComplete(String result) {
						System.out.println("result = " + result);
						if (!TextUtils.isEmpty(result)) {
							try {
								String value=new JSONObject(result).getString("result");
								if (value.equalsIgnoreCase("true")) {
									AccessTokenKeeper.clear(context);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				// Local sign-out: clears the stored id, shows a toast, returns RESULT_OK to the
				// caller and closes with the slide-out animation.
				LoginActivity loginActivity=new LoginActivity();
			   loginActivity.loginOut(context);
			 SavaData.clearId(context);
			Toast.makeText(context, "已退出当前账号", Toast.LENGTH_SHORT).show();
			intent=new Intent();
			setResult(RESULT_OK, intent);
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			finish();
			}
			break;
		default:
			break;
		}
	}
}
