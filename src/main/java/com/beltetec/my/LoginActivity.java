/*
 * Runs the login screen, with a phone-and-password form and buttons for QQ, Weibo and WeChat
 * sign-in. A password login sends DES3-encoded credentials to the server. QQ and Weibo first fetch
 * the user's profile from their SDK, then pass it to threePartyLogin. A successful login saves the
 * user id and username through SavaData and registers a JPush alias. It then returns RESULT_OK to
 * the caller and finishes. The forget and register screens are started with request code 1, and
 * their result can trigger an automatic password login in onActivityResult.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.beltetec.R;
import com.beltetec.command.AppContext;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.AccessTokenKeeper;
import com.beltetec.news.SharePop;
import com.beltetec.util.DES3Utils;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{

	/**
	 * The same listener is given to mTencent.login and to Tencent.onActivityResultData, so the QQ
	 * result reaches one handler whichever route delivers it.
	 */
	private BaseUiListener baseUiListener = new BaseUiListener();
	private BaseApiListener baseApiListener = new BaseApiListener();
	private EditText et_password,et_username;
	private Button login;
	private TextView tv_forget,tv_regist;
	private Context context;
	private ImageView status,back;
	private ProgressDialog dialog;
	private UserInfo info;
	/**
	 * Written by BaseUiListener.onComplete and read later by its nested profile callback, which
	 * runs after the QQ token is stored.
	 */
	private String openId;
	private ImageView qqLogin,weiboLogin,weixinLogin;
	private Oauth2AccessToken accessToken;
	private AuthInfo mAuthInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		SystemUtil.showStatusBar(this);
		setContentView(R.layout.activity_login);
		initWidgets();
		// Must come after initWidgets, because initWidgets is what assigns context; before it,
		// context would still be null here.
		singleTencent(context);
		SystemUtil.setStatusHeight(status, this);
		back.setOnClickListener(this);
		login.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		weiboLogin.setOnClickListener(this);
		weixinLogin.setOnClickListener(this);
	}

	private void initWidgets() {
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("登录中...");
		status = (ImageView) findViewById(R.id.statusbar_image_bg);
		back = (ImageView) findViewById(R.id.back);
		et_password = (EditText) findViewById(R.id.login_password);
		et_username = (EditText) findViewById(R.id.login_username);
		login = (Button) findViewById(R.id.login_login);
		tv_forget = (TextView) findViewById(R.id.login_forget);
		tv_regist = (TextView) findViewById(R.id.login_regist);
		qqLogin = (ImageView) findViewById(R.id.login_qq);
		weiboLogin = (ImageView) findViewById(R.id.login_weibo);
		weixinLogin = (ImageView) findViewById(R.id.login_weixin);
	}

	/**
	 * Static and created lazily, so every instance of this activity and loginOut share one Tencent
	 * client once it exists.
	 */
	public static Tencent mTencent;
	public static Tencent singleTencent(Context context) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(AppContext.appId, context);
		}
		return mTencent;
	}
	/**
	 * Calls singleTencent first so logout works even if this activity was never created.
	 */
	public void loginOut(Context context) {
		singleTencent(context);
		mTencent.logout(context);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("data = " + data);
		// Every result is also passed to the shared Weibo SSO handler, which lets the authorize
		// call started from onClick finish and reach AuthListener.
		if(SharePop.singleSsoHandler(this) != null){
			SharePop.singleSsoHandler(this).authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case 11101:
			// QQ login result
			Tencent.onActivityResultData(requestCode,resultCode,data,baseUiListener);
			break;
		// Code 1 is the request code used for ForgetActivity and RegistActivity; when they return
		// data, its telephone and password extras are used to log in at once.
		case 1:
			if(data !=null){
				dialog.show();
				login(data.getStringExtra("telephone"),data.getStringExtra("password"));
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Registers or logs in an account found through QQ or Weibo, keyed by the provider's user id.
	 * It expects the progress dialog to be showing already and dismisses it on every server reply.
	 */
	private void threePartyLogin(String openId,String nickName,String headImg,String sex) {
		RequestParams params = new RequestParams();
		// The sign parameter is the uppercase hex MD5 of ServerUrl.SIGN, built the same way as in
		// login.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		try {
			// If DES3 encoding throws, the exception is only printed and the request is still
			// posted without a loginId.
			params.put("loginId", DES3Utils.encode(openId));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		params.put("sex", sex);
		params.put("nickName", nickName);
		params.put("headImg", headImg);
		Loopj.post(ServerUrl.THREEPARTYLOGIN, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				dialog.dismiss();
				System.out.println(getRequestURI());
				System.out.println(arg2);
				try {
					JSONObject object = new JSONObject(arg2);
					// The reply must hold an appUser object with id and telephone; a missing key
					// raises JSONException and shows the failure message instead of finishing.
					JSONObject appUser = object.getJSONObject("appUser");
					SavaData.savaId(context, appUser.getString("id"));
					SavaData.savaUsername(context, appUser.getString("telephone"));
					SystemUtil.showResult(context, "登录成功");
					// The alias is "ftt" plus the user id, so id "42" registers alias "ftt42"; the
					// callback only prints the result code.
					JPushInterface.setAlias(context, "ftt"+appUser.getString("id"), new TagAliasCallback() {
						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2) {
							System.out.println("arg0 = "+arg0+"  alias = "+arg1);
						}
					});
					// The result intent carries no extras here, unlike the password login, which
					// can add headImg and nickName.
					Intent data = new Intent();
					setResult(RESULT_OK,data);
					finish();
					overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
				} catch (JSONException e) {
					e.printStackTrace();
					SystemUtil.showResult(context, "登录失败");
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				dialog.dismiss();
				SystemUtil.showResult(context, "网络连接失败");
			}
			
		});
	}

	/**
	 * Sends the password login as a GET request with DES3-encoded telephone and password. Any
	 * exception while building the parameters is caught below, and then no request is sent.
	 */
	private void login(String telephone,String password) {
		try {
			RequestParams params = new RequestParams();
			params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
			params.put("telephone", DES3Utils.encode(telephone));
			params.put("password", DES3Utils.encode(password));
			Loopj.get(ServerUrl.LOGIN, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					System.out.println(getRequestURI());
					try {
						JSONObject jsonObject = new JSONObject(arg2);
						// On a reply with success false, the server's message is shown and the
						// screen stays open.
						if(jsonObject.getBoolean("success")){
							Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
							JSONObject object = jsonObject.getJSONObject("appUser");
							SavaData.savaId(context, object.getString("id"));
							// Stores the telephone typed by the user rather than one from the
							// reply.
							SavaData.savaUsername(context, telephone);
							JPushInterface.setAlias(context, "ftt"+object.getString("id"), null);
							Intent data = new Intent();
							// headImg and nickName are added only when present and not JSON null,
							// so the caller must allow for either extra being absent.
							if(!object.isNull("headImg")){
								data.putExtra("headImg", object.getString("headImg"));
							}
							if(!object.isNull("nickName")){
								data.putExtra("nickName", object.getString("nickName"));
							}
							setResult(RESULT_OK,data);
							finish();
							overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
						}else{
							Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
						// Runs after both branches, but a JSONException while parsing skips it and
						// goes to the catch.
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					dialog.dismiss();
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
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
		case R.id.login_login:
			// Both fields are checked in order; the first empty one gets the error and focus, and
			// no request is made.
			if(TextUtils.isEmpty(et_username.getText().toString())){
				et_username.setError("不能为空");
				et_username.requestFocus();
				return;
			}
			if(TextUtils.isEmpty(et_password.getText().toString())){
				et_password.setError("不能为空");
				et_password.requestFocus();
				return;
			}
			dialog.show();
			login(et_username.getText().toString(),et_password.getText().toString());
			break;
		case R.id.login_forget:
			Intent intent = new Intent(this,ForgetActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.login_regist:
			Intent intent2 = new Intent(this,RegistActivity.class);
			startActivityForResult(intent2, 1);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.login_qq:
			// A QQ login starts only when the shared session is not valid; with a valid session,
			// tapping does nothing.
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "all", baseUiListener);
			}
			break;
		case R.id.login_weibo:
			SharePop.singleSsoHandler(this).authorize(new AuthListener());
			break;
		case R.id.login_weixin:
			// Asks WeChat for the snsapi_userinfo scope with a fixed state value, then finishes
			// this screen at once without waiting for any reply here.
			SendAuth.Req req = new SendAuth.Req();
        	req.scope = "snsapi_userinfo";
        	req.state = "ftoutiao";
        	AppContext.api.sendReq(req);
        	finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the QQ authorization result by storing the openid and access token on the shared
	 * Tencent client. It then requests the QQ profile and forwards it to threePartyLogin.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object arg0) {
			// The dialog is shown before parsing, and threePartyLogin's response handler is what
			// dismisses it.
			dialog.show();
			try {
				JSONObject json = (JSONObject) arg0;
				openId = json.getString("openid");
				mTencent.setOpenId(openId);
				// The token and expiry must be set before getQQToken below, since UserInfo is
				// built from that token.
				mTencent.setAccessToken(json.getString("access_token"), json.getString("expires_in"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			info = new UserInfo(context, mTencent.getQQToken());
			info.getUserInfo(new IUiListener() {
				@Override
				public void onError(UiError arg0) {
				}
				@Override
				public void onComplete(Object arg0) {
					System.out.println("info = "+arg0.toString());
					JSONObject json = (JSONObject) arg0;
					try {
						// QQ's nickname, figureurl_2 and gender fields become the nickName,
						// headImg and sex values sent to the server.
						threePartyLogin(openId, json.getString("nickname"), json.getString("figureurl_2"), json.getString("gender"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onCancel() {
				}
			});
		}
		@Override
		public void onError(UiError e) {
			SystemUtil.showResult(context, "onError:" + e.errorCode + " Msg:" + e.errorMessage + " Detail:" + e.errorDetail);
		}
		@Override
		public void onCancel() {
			SystemUtil.showResult(context, "onCancel");
		}
	}
	/**
	 * Shows every outcome of a Tencent API request, success or each kind of failure, as a result
	 * message on screen.
	 */
	private class BaseApiListener implements IRequestListener {
		@Override
		public void onComplete(JSONObject arg0) {
			SystemUtil.showResult(context, arg0.toString());
			System.out.println("info = "+arg0.toString());
		}

		@Override
		public void onIOException(IOException arg0) {
			SystemUtil.showResult(context, arg0.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException arg0) {
			SystemUtil.showResult(context, arg0.getMessage());
		}

		@Override
		public void onJSONException(JSONException arg0) {
			SystemUtil.showResult(context, arg0.getMessage());
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0) {
			SystemUtil.showResult(context, arg0.getMessage());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0) {
			SystemUtil.showResult(context, arg0.getMessage());
		}

		@Override
		public void onUnknowException(Exception arg0) {
			SystemUtil.showResult(context, arg0.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException arg0) {
			SystemUtil.showResult(context, arg0.getMessage());
		}

		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException arg0) {
			SystemUtil.showResult(context, arg0.getMessage());
		}
	}
	/**
	 * Handles Weibo authorization by building an access token from the returned bundle. It then
	 * fetches the Weibo profile and forwards it to threePartyLogin.
	 */
	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle result) {
			String token = result.getString("access_token");
			String expires_in = result.getString("expires_in");
			String idstr = result.getString("uid");
			accessToken = new Oauth2AccessToken(token, expires_in);
			accessToken.setUid(idstr);
			// The token is saved through AccessTokenKeeper only when it is valid, but the profile
			// request below runs either way.
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(context, accessToken);	
			} 
			UsersAPI mUsersAPI = new UsersAPI(context, "YOUR_WEIBO_APP_KEY", accessToken);
			// The uid string must parse as a long, or Long.parseLong throws NumberFormatException
			// before any request is made.
			mUsersAPI.show(Long.parseLong(accessToken.getUid()), new RequestListener() {
				@Override
				public void onWeiboException(WeiboException arg0) {
					System.out.println("error = "+arg0.getMessage());
				}
				@Override
				public void onComplete(String arg0) {
					System.out.println("info = "+arg0);
					dialog.show();
					if(!TextUtils.isEmpty(arg0)){
						try {
							JSONObject object = new JSONObject(arg0);
							// Only gender "m" maps to "男"; every other value, including "f" or an
							// unknown one, is sent as "女".
							if(object.getString("gender").equals("m")){
								threePartyLogin(object.getString("id"),object.getString("name"),object.getString("avatar_hd"),"男");
							}else{
								threePartyLogin(object.getString("id"),object.getString("name"),object.getString("avatar_hd"),"女");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		@Override
		public void onWeiboException(WeiboException e) {
		}
		@Override
		public void onCancel() {
			System.out.println("onCancel");
		}
	}

}
