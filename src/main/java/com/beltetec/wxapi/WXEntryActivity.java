/*
 * Receives WeChat SDK answers for both shares and login and tells them apart by the auth state. A
 * share answer shows its outcome and closes the activity. A login answer runs three chained
 * asynchronous requests: the code is exchanged for an access token and openid, the WeChat profile
 * is fetched, and then the app server's third-party login is called. The openid is kept in a field
 * between steps, and the progress dialog is shown in the second step and dismissed in the third.
 * On success it saves the user id and phone, sets the push alias and returns the avatar and
 * nickname to the caller.
 */
package com.beltetec.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.beltetec.R;
import com.beltetec.command.AppContext;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.DES3Utils;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** WeChat's sign-in API; the setting beltetec.weixin.api points it elsewhere. */
    private static final String WX_API = System.getProperty("beltetec.weixin.api", "https://api.weixin.qq.com/");
    /**
     * Set by getToken's callback and read by getUserInfo's callback, which runs only after
     * getToken has stored it.
     */
    private String openId;
    /**
     * Built in onCreate, shown once the profile arrives, and dismissed by whichever login callback
     * finishes.
     */
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry_activity);
        // handleIntent passes the SDK's answer to onReq or onResp of this activity.
        AppContext.api.handleIntent(getIntent(), this);

        dialog = new ProgressDialog(this);
        dialog.setMessage("登录中...");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        AppContext.api.handleIntent(intent, this);
        // When the activity is reused, the new answer is dispatched and the activity closes
        // straight away.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("onReq", req.toString());
        System.out.println("onReq = " + req.toString());
    }

    private void showDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(WXEntryActivity.this);
        builder.setTitle(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WXEntryActivity.this.finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.println("errCode = " + resp.errCode);
        // A share answers with SendMessageToWX.Resp: only a login answer is a SendAuth.Resp
        String state = resp instanceof SendAuth.Resp ? ((SendAuth.Resp)resp).state : "";
        System.out.println("state = " + state);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // Only login requests carry this state value; any other state, including the empty
                // one used for shares, is treated as a share.
                if (!state.equals("ftoutiao")) {
                    SystemUtil.showResult(WXEntryActivity.this, "分享已被拒绝");
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (!state.equals("ftoutiao")){
                    SystemUtil.showResult(WXEntryActivity.this, "分享已被取消");
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (!state.equals("ftoutiao")){
                    SystemUtil.showResult(WXEntryActivity.this, "分享成功");
                    finish();
                    showDialog("分享成功");
                }else{
                    // This cast holds because the state can only equal the login value when resp
                    // is a SendAuth.Resp; otherwise state was set to "".
                    String code = ((SendAuth.Resp)resp).code;
                    System.out.println("onResp = " + ((SendAuth.Resp)resp).state);
                    getToken(code);
                }
                break;
            case BaseResp.ErrCode.ERR_COMM:
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                if (!state.equals("ftoutiao")) {
                    SystemUtil.showResult(WXEntryActivity.this, "分享失败");
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                break;
        }
    }

    private void getToken(String code){
        // Builds the OAuth token-exchange URL from WX_API, the app id and secret, and the one-time
        // code.
        String url = WX_API + "sns/oauth2/access_token?appid=YOUR_WX_APP_ID"
                + "&secret=YOUR_WX_APP_SECRET" + "&code=" + code
                + "&grant_type=authorization_code";
        Loopj.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    System.out.println("openId = " + jsonObject.getString("openid"));
                    // Kept in the field because getUserInfo's callback passes this value on to the
                    // server login.
                    openId = jsonObject.getString("openid");
                    getUserInfo(jsonObject.getString("access_token"), jsonObject.getString("openid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    private void getUserInfo(String token, String openID){
        String url = WX_API + "sns/userinfo?access_token=" + token + "&openid=" + openID;
        Loopj.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Skips showing the dialog if the activity is already closing, since a dialog
                // cannot be attached to a window that is going away.
                if (!isFinishing()) {
                    dialog.show();
                }
                System.out.println("getUserInfo = " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A sex of 1 maps to "男"; any other value, including 0, maps to "女".
                    threePartyLogin(openId, jsonObject.getString("nickname"), jsonObject.getString("headimgurl"),
                            jsonObject.getInt("sex") == 1 ? "男" : "女");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    private void threePartyLogin(final String openId, final String nickName, final String headImg, String sex){
        RequestParams params = new RequestParams();
        // The signature is the MD5 of ServerUrl.SIGN in upper case and does not depend on the
        // request's own fields.
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        try {
            // If encoding throws, loginId is left out and the request is still sent without it.
            params.put("loginId", DES3Utils.encode(openId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("sex", sex);
        params.put("nickName", nickName);
        params.put("headImg", headImg);
        Loopj.post(ServerUrl.THREEPARTYLOGIN, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The dialog is dismissed first in both callbacks so it never outlives the
                // request.
                dialog.dismiss();
                System.out.println(getRequestURI());
                System.out.println(s);
                try {
                    // Expects the user under "appUser"; if it or any field read from it is
                    // missing, JSONException sends control to the failure message below.
                    JSONObject jsonObject = new JSONObject(s).getJSONObject("appUser");
                    SavaData.savaId(WXEntryActivity.this, jsonObject.getString("id"));
                    SavaData.savaUsername(WXEntryActivity.this, jsonObject.getString("telephone"));
                    SystemUtil.showResult(WXEntryActivity.this, "登录成功");
                    //设置极光推送Alias
                    JPushInterface.setAlias(WXEntryActivity.this, "ftt"+jsonObject.getString("id"), new TagAliasCallback() {
                        @Override
                        public void gotResult(int arg0, String arg1, Set<String> arg2) {
                            System.out.println("arg0 = " + arg0 + "  alias = " + arg1);
                        }
                    });
                    Intent intent = new Intent();
                    intent.putExtra("headImg", headImg);
                    intent.putExtra("nickName", nickName);
                    // The caller gets the WeChat avatar URL and nickname as extras with RESULT_OK.
                    setResult(RESULT_OK, intent);
                    finish();
                    // overridePendingTransition must come right after finish() for the exit
                    // animation to apply.
                    overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the activity stays open and no result is set.
                    SystemUtil.showResult(WXEntryActivity.this, "登录失败");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                dialog.dismiss();
                // A failed request leaves the activity open after the message is shown.
                SystemUtil.showResult(WXEntryActivity.this, "网络连接失败");
            }
        });
    }
}
