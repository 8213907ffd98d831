package com.beltetec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.AccessTokenKeeper;
import com.beltetec.main.MainActivity;
import com.beltetec.util.Loopj;
import com.beltetec.util.SavaData;
import com.beltetec.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/** Jobs 27-30: log in, register, recover a password, third-party login. */
public class LoginJobsTest extends MyTabSteps {

	@After
	public void forgetIdentities() {
		System.clearProperty("beltetec.qq.openid");
		System.clearProperty("beltetec.weibo.uid");
		System.clearProperty("beltetec.weixin.openid");
	}

	// Job 27, from the my tab's login gate: empty fields, a wrong password, then a login that stores the user and
	// makes MyFragment send "NewsFragment.Refresh".
	@Test
	public void job27LoginFromTheMyTab() throws Exception {
		final MainActivity my = myTab();
		click(my, R.id.my_person_info);
		IntentForResult gate = shadowOf(my).getNextStartedActivityForResult();
		assertStarts(LoginActivity.class, gate.intent);
		assertEquals(1, gate.requestCode & 0xffff);
		LoginActivity login = start(LoginActivity.class, gate.intent);

		click(login, R.id.login_login);
		assertEquals("不能为空", error(login, R.id.login_username));
		type(login, R.id.login_username, "13800000000");
		click(login, R.id.login_login);
		assertEquals("不能为空", error(login, R.id.login_password));
		type(login, R.id.login_password, "654321");
		click(login, R.id.login_login);
		waitToast("密码错误");
		assertNull(SavaData.getId(context()));

		type(login, R.id.login_password, "123456");
		click(login, R.id.login_login);
		waitToast("登录成功");
		assertEquals("1", SavaData.getId(context()));
		assertEquals("13800000000", SavaData.getUsername(context()));
		assertEquals("ftt1", JPushInterface.getAlias());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		back(my, login);
		assertTrue(refreshed());
		controller(my).pause().resume();
		waitFor("the name", () -> "房小编".equals(text(my, R.id.my_username)));
	}

	// Job 28: a wrong phone, the code, each check of SetPasswordActivity, a wrong code, then the registration
	// and the automatic login of the new user.
	@Test
	public void job28RegisterThenLogin() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.login_regist);
		RegistActivity regist = next(login);
		type(regist, R.id.regist_phone, "1351234567");
		click(regist, R.id.regist_next_step);
		assertEquals("请输入正确的手机号", toast());
		type(regist, R.id.regist_phone, "13512345678");
		click(regist, R.id.regist_next_step);
		String code = codeFor("13512345678");
		waitFor("the code screen", () -> shadowOf(regist).peekNextStartedActivity() != null);
		SetPasswordActivity set = next(regist);
		assertTrue(texts(set.getWindow().getDecorView()).contains("验证短信已发送至135*****678\n"));
		assertEquals("注册", text(set, R.id.confirm));

		click(set, R.id.confirm);
		assertEquals("不能为空", error(set, R.id.sms_verification_code));
		type(set, R.id.sms_verification_code, "000000".equals(code) ? "111111" : "000000");
		type(set, R.id.password, "abc12");
		type(set, R.id.make_sure_password, "abc123");
		click(set, R.id.confirm);
		assertEquals("两次密码不一致", toast());
		type(set, R.id.make_sure_password, "abc12");
		click(set, R.id.confirm);
		assertEquals("密码过于简单", toast());
		type(set, R.id.password, "abc123");
		type(set, R.id.make_sure_password, "abc123");
		click(set, R.id.confirm);
		waitToast("验证码错误");

		assertFalse(set.findViewById(R.id.second).isEnabled());
		later(90000);
		assertTrue(set.findViewById(R.id.second).isEnabled());
		click(set, R.id.second);
		waitToast("发送成功");
		type(set, R.id.sms_verification_code, newCode("13512345678", code));
		click(set, R.id.confirm);
		waitToast("注册成功");
		back(regist, set);
		back(login, regist);
		waitToast("登录成功");
		assertEquals("13512345678", SavaData.getUsername(context()));
		assertEquals("用户5678", server(ServerUrl.GET_USER_INFO, "userId=" + SavaData.getId(context()))
				.getJSONObject("fttUser").getString("nickName"));

		// A phone of 19x is taken. Offline, registering and asking for a code say so and close their progress.
		final RegistActivity again = start(RegistActivity.class, new Intent());
		type(again, R.id.regist_phone, "19912345678");
		click(again, R.id.regist_next_step);
		waitFor("the code screen", () -> shadowOf(again).peekNextStartedActivity() != null);
		SetPasswordActivity failed = next(again);
		type(failed, R.id.sms_verification_code, codeFor("19912345678"));
		type(failed, R.id.password, "abc123");
		type(failed, R.id.make_sure_password, "abc123");
		failsOffline(failed, R.id.confirm, ServerUrl.REGIST);
		failsOffline(again, R.id.regist_next_step, ServerUrl.GET_VERIFICATIONCODE);
	}

	// Job 29: the forgot flow asks for a type-1 code; a register (type-2) code of the same phone is refused; the
	// type-1 code sets the new password and logs in with it.
	@Test
	public void job29RecoverPasswordThenLogin() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.login_forget);
		ForgetActivity forget = next(login);
		type(forget, R.id.forget_phone, "13700000000");
		click(forget, R.id.forget_next_step);
		String code = codeFor("13700000000");
		waitFor("the code screen", () -> shadowOf(forget).peekNextStartedActivity() != null);
		SetPasswordActivity set = next(forget);
		server(ServerUrl.GET_VERIFICATIONCODE, "typeCode=2&telephone=" + des("13700000000"));
		type(set, R.id.sms_verification_code, newCode("13700000000", code));
		type(set, R.id.password, "888888");
		type(set, R.id.make_sure_password, "888888");
		click(set, R.id.confirm);
		waitToast("验证码错误");

		String registerCode = codeFor("13700000000");
		click(set, R.id.second);
		waitToast("发送成功");
		type(set, R.id.sms_verification_code, newCode("13700000000", registerCode));
		click(set, R.id.confirm);
		waitToast("找回成功");
		back(forget, set);
		back(login, forget);
		waitToast("登录成功");
		assertEquals("3", SavaData.getId(context()));
		assertFalse(server(ServerUrl.LOGIN, "telephone=" + des("13700000000") + "&password=" + des("123456")).getBoolean("success"));

		// A phone of 14x is taken. Offline, resetting the password and asking for a code say so and close their
		// progress.
		final ForgetActivity again = start(ForgetActivity.class, new Intent());
		type(again, R.id.forget_phone, "14712345678");
		click(again, R.id.forget_next_step);
		waitFor("the code screen", () -> shadowOf(again).peekNextStartedActivity() != null);
		SetPasswordActivity failed = next(again);
		type(failed, R.id.sms_verification_code, codeFor("14712345678"));
		type(failed, R.id.password, "888888");
		type(failed, R.id.make_sure_password, "888888");
		failsOffline(failed, R.id.confirm, ServerUrl.FIND_PASSWORD);
		failsOffline(again, R.id.forget_next_step, ServerUrl.GET_VERIFICATIONCODE);
	}

	// Job 30: QQ and Weibo log in with the identity their stand-ins are given (cancel when none); the server then
	// holds that user. WeChat: LoginActivity hands the request to the WeChat SDK and closes; WXEntryActivity's
	// answers to a share and to a cancelled login.
	@Test
	public void job30ThirdPartyLogin() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.login_qq);
		waitToast("onCancel");
		System.setProperty("beltetec.qq.openid", "QQ-OPENID-7");
		System.setProperty("beltetec.qq.nickname", "企鹅用户");
		System.setProperty("beltetec.qq.avatar", "http://q.example/a.png");
		click(login, R.id.login_qq);
		waitToast("登录成功");
		assertTrue(login.isFinishing());
		String qq = SavaData.getId(context());
		JSONObject user = server(ServerUrl.GET_USER_INFO, "userId=" + qq).getJSONObject("fttUser");
		assertEquals("企鹅用户", user.getString("nickName"));
		assertEquals("http://q.example/a.png", user.getString("headImg"));
		assertEquals("ftt" + qq, JPushInterface.getAlias());
		LoginActivity.mTencent.logout(context());

		SavaData.clearId(context());
		login = start(LoginActivity.class, new Intent());
		System.setProperty("beltetec.weibo.uid", "5500001");
		System.setProperty("beltetec.weibo.nickname", "微博用户");
		click(login, R.id.login_weibo);
		waitFor("the Weibo user", () -> SavaData.getId(context()) != null);
		String weibo = SavaData.getId(context());
		assertFalse(weibo.equals(qq));
		assertEquals("5500001", AccessTokenKeeper.readAccessToken(context()).getUid());
		assertEquals("微博用户", server(ServerUrl.GET_USER_INFO, "userId=" + weibo).getJSONObject("fttUser").getString("nickName"));

		login = start(LoginActivity.class, new Intent());
		click(login, R.id.login_weixin);
		assertTrue(login.isFinishing());
		WXEntryActivity wx = start(WXEntryActivity.class, new Intent());
		SendAuth.Resp cancelled = new SendAuth.Resp();
		cancelled.state = "ftoutiao";
		cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		wx.onResp(cancelled);
		assertEquals("登录成功", toast());
		SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
		shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		wx.onResp(shared);
		assertEquals("分享已被取消", toast());
		assertTrue(wx.isFinishing());

		// A QQ identity that the server refuses is told as a failure, and nobody is logged in. Offline, the login
		// says so and closes its progress.
		SavaData.clearId(context());
		login = start(LoginActivity.class, new Intent());
		System.setProperty("beltetec.qq.openid", "");
		click(login, R.id.login_qq);
		waitToast("登录失败");
		assertNull(SavaData.getId(context()));
		LoginActivity.mTencent.logout(context());
		failsOffline(login, R.id.login_qq, ServerUrl.THREEPARTYLOGIN);
	}

	/** WeChat's answer as the WeChat app hands it over: an Intent to WXEntryActivity carrying the SDK's response. */
	private static WXEntryActivity weixinAnswers(BaseResp resp) throws Exception {
		Bundle b = new Bundle();
		resp.toBundle(b);
		b.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = context().getPackageName();
		args.bundle = b;
		MMessageActV2.send(context(), args);
		return start(WXEntryActivity.class, shadowOf((Application) context()).getNextStartedActivity());
	}

	// Job 30, WeChat: the WeChat app's answer to the login logs in the identity set in WeChat's sign-in stand-in, and
	// the my tab then shows its name; with no identity set, nobody is logged in.
	@Test
	public void job30WeixinLogin() throws Exception {
		MainActivity main = myTab();
		click(main, R.id.my_person_info);
		LoginActivity login = next(main);
		click(login, R.id.login_weixin);
		assertTrue(login.isFinishing());
		final SendAuth.Resp resp = new SendAuth.Resp();
		resp.state = "ftoutiao";
		resp.code = "WX-CODE-1";
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) Loopj.getInstance().getThreadPool();
		final long asked = pool.getCompletedTaskCount();
		weixinAnswers(resp);
		waitFor("WeChat's answer", () -> pool.getCompletedTaskCount() > asked);
		later(100);
		waitFor("the app's requests", () -> pool.getActiveCount() == 0);
		assertNull(SavaData.getId(context()));

		// An identity that the server refuses is told as a failure, and nobody is logged in.
		System.setProperty("beltetec.weixin.openid", "");
		weixinAnswers(resp);
		waitToast("登录失败");
		assertNull(SavaData.getId(context()));

		System.setProperty("beltetec.weixin.openid", "WX-OPENID-9");
		System.setProperty("beltetec.weixin.nickname", "微信用户");
		System.setProperty("beltetec.weixin.avatar", "http://wx.example/a.png");
		System.setProperty("beltetec.weixin.sex", "2");
		WXEntryActivity wx = weixinAnswers(resp);
		waitToast("登录成功");
		assertTrue(wx.isFinishing());
		String id = SavaData.getId(context());
		JSONObject user = server(ServerUrl.GET_USER_INFO, "userId=" + id).getJSONObject("fttUser");
		assertEquals("微信用户", user.getString("nickName"));
		assertEquals("http://wx.example/a.png", user.getString("headImg"));
		assertEquals(0, user.getInt("sex"));
		controller(main).pause().resume();
		waitFor("the name", () -> "微信用户".equals(text(main, R.id.my_username)));
	}

	// Job 30, WeChat: an answer handed to the screen still open from a cancelled login closes it at once and logs in
	// with no dialog on the closed screen; with the server unreachable the login's dialog goes and the failure is told.
	@Test
	public void job30WeixinLoginAgain() throws Exception {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.state = "ftoutiao";
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		WXEntryActivity wx = weixinAnswers(resp);
		assertFalse(wx.isFinishing());
		System.setProperty("beltetec.weixin.openid", "WX-OPENID-10");
		System.setProperty("beltetec.weixin.nickname", "微信用户");
		resp.code = "WX-CODE-2";
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		Bundle b = new Bundle();
		resp.toBundle(b);
		b.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = context().getPackageName();
		args.bundle = b;
		MMessageActV2.send(context(), args);
		controller(wx).newIntent(shadowOf((Application) context()).getNextStartedActivity());
		assertTrue(wx.isFinishing());
		controller(wx).pause().stop().destroy();
		waitToast("登录成功");
		assertNull(dialog());

		offline(ServerUrl.THREEPARTYLOGIN);
		SavaData.clearId(context());
		weixinAnswers(resp);
		waitToast("网络连接失败");
		assertFalse(dialog().isShowing());
		assertNull(SavaData.getId(context()));
	}
}
