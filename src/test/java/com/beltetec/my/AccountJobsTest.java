package com.beltetec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.beltetec.Album;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.MainActivity;

/** Jobs 31, 35, 36: change the password, edit the profile and avatar, 头条客 certification. */
public class AccountJobsTest extends MyTabSteps {

	private static JSONObject user(String id) throws Exception {
		return server(ServerUrl.GET_USER_INFO, "userId=" + id).getJSONObject("fttUser");
	}

	// Job 31, from settings: each check of the form, a wrong old password (the server's message), then the
	// change, after which the server takes the new password.
	@Test
	public void job31ChangePassword() throws Exception {
		loginAs("2", "13900000000");
		SetActivity set = start(SetActivity.class, new Intent());
		click(set, R.id.set_modify_psw);
		ModifyPasswordActivity modify = next(set);
		click(modify, R.id.confirm);
		assertEquals("不能为空", error(modify, R.id.old_password));
		type(modify, R.id.old_password, "111111");
		click(modify, R.id.confirm);
		assertEquals("不能为空", error(modify, R.id.new_password));
		type(modify, R.id.new_password, "abc12");
		click(modify, R.id.confirm);
		assertEquals("不能为空", error(modify, R.id.confirm_new_password));
		type(modify, R.id.confirm_new_password, "abc123");
		click(modify, R.id.confirm);
		assertEquals("两次密码不一致", toast());
		type(modify, R.id.confirm_new_password, "abc12");
		click(modify, R.id.confirm);
		assertEquals("密码至少为6位", toast());
		type(modify, R.id.new_password, "abc123");
		type(modify, R.id.confirm_new_password, "abc123");
		click(modify, R.id.confirm);
		waitToast("原密码错误");
		type(modify, R.id.old_password, "123456");
		click(modify, R.id.confirm);
		waitToast("修改成功");
		assertTrue(modify.isFinishing());
		assertTrue(server(ServerUrl.LOGIN, "telephone=" + des("13900000000") + "&password=" + des("abc123")).getBoolean("success"));
	}

	// Job 35, from the my tab: the profile as the server holds it; an avatar from the gallery (pick, crop) and one
	// from the camera, each uploaded at once; sex and nickname saved; the my tab then shows the new name. An
	// empty nickname is refused with "修改个人资料失败". User 4, whose profile no other test reads.
	@Test
	public void job35EditProfileAndAvatar() throws Exception {
		loginAs("4", "13500000001");
		final MainActivity my = myTab();
		click(my, R.id.my_person_info);
		final PersonInfoActivity person = next(my);
		waitFor("the profile", () -> text(person, R.id.person_nick).length() > 0);
		assertEquals("蓉城楼市观察", text(person, R.id.person_nick));
		assertEquals("13500000001", text(person, R.id.person_phone));
		assertEquals("男", text(person, R.id.person_sex));
		assertEquals("已认证", text(person, R.id.isAuthen));

		Album.put(1);
		Uri picked = Uri.parse("content://media/external/images/media/0");
		final String before = user("4").getString("headImg");
		click(person, R.id.rl_avatar);
		choose(0);
		IntentForResult pick = shadowOf(person).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(person).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(person).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(person).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(picked));
		waitFor("the gallery avatar", () -> !user("4").getString("headImg").equals(before));

		final String gallery = user("4").getString("headImg");
		click(person, R.id.rl_avatar);
		choose(1);
		IntentForResult camera = shadowOf(person).getNextStartedActivityForResult();
		shadowOf(person).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		waitFor("the camera avatar", () -> !user("4").getString("headImg").equals(gallery));

		click(person, R.id.sex_click);
		choose(1);
		assertEquals("女", text(person, R.id.person_sex));
		type(person, R.id.person_nick, "蓉城看房人");
		click(person, R.id.person_save);
		waitToast("修改完成");
		assertEquals("蓉城看房人", user("4").getString("nickName"));
		assertEquals(0, user("4").getInt("sex"));
		back(my, person);
		assertEquals("蓉城看房人", text(my, R.id.my_username));

		final PersonInfoActivity again = start(PersonInfoActivity.class, person.getIntent());
		waitFor("the profile", () -> text(again, R.id.person_nick).length() > 0);
		type(again, R.id.person_nick, "");
		click(again, R.id.person_save);
		waitToast("修改个人资料失败");
		assertEquals("蓉城看房人", user("4").getString("nickName"));

		// Offline, saving says so and closes its progress.
		PersonInfoActivity offline = start(PersonInfoActivity.class, person.getIntent());
		failsOffline(offline, R.id.person_save, ServerUrl.MODIFY_USER_INFO);
	}

	// Job 36, from the profile: a wrong phone, the code, a wrong code (the server's message), a resent code, then
	// the binding; the result runs back along the chain and the profile and the server show the user certified.
	@Test
	public void job36CertifyByPhone() throws Exception {
		loginAs("2", "13900000000");
		final PersonInfoActivity person = start(PersonInfoActivity.class, new Intent());
		waitFor("the profile", () -> "去认证".equals(text(person, R.id.isAuthen)));
		assertEquals("去绑定", text(person, R.id.person_phone));
		click(person, R.id.head_line_click);
		final AuthenticationActivity auth = next(person);
		type(auth, R.id.forget_phone, "12912345678");
		click(auth, R.id.forget_next_step);
		assertEquals("请输入正确的手机号", toast());
		type(auth, R.id.forget_phone, "13912345678");
		click(auth, R.id.forget_next_step);
		final String code = codeFor("13912345678");
		waitFor("the code screen", () -> shadowOf(auth).peekNextStartedActivity() != null);
		AuthenticationVerifycodeActivity verify = next(auth);
		assertTrue(text(verify, R.id.send_to_phone).endsWith("139*****678"));
		assertFalse(verify.findViewById(R.id.authentication_bind).isEnabled());
		type(verify, R.id.forget_phone, "000000".equals(code) ? "111111" : "000000");
		click(verify, R.id.authentication_bind);
		waitToast("验证码错误");

		assertFalse(verify.findViewById(R.id.receive_verifycode).isEnabled());
		later(90000);
		assertTrue(verify.findViewById(R.id.receive_verifycode).isEnabled());
		click(verify, R.id.receive_verifycode);
		waitToast("发送成功");
		waitFor("a new code", () -> !codeFor("13912345678").equals(code));
		type(verify, R.id.forget_phone, codeFor("13912345678"));
		click(verify, R.id.authentication_bind);
		waitToast("绑定成功");
		back(auth, verify);
		back(person, auth);
		assertEquals("已认证", text(person, R.id.isAuthen));
		click(person, R.id.head_line_click);
		assertNull(started(person));
		assertEquals(1, user("2").getInt("isTtk"));
		assertEquals("13912345678", user("2").getString("certificationPhone"));

		// A phone of 16x is taken. Offline, binding and asking for a code say so and close their progress.
		final AuthenticationActivity again = start(AuthenticationActivity.class, new Intent());
		type(again, R.id.forget_phone, "16612345678");
		click(again, R.id.forget_next_step);
		waitFor("the code screen", () -> shadowOf(again).peekNextStartedActivity() != null);
		AuthenticationVerifycodeActivity failed = next(again);
		type(failed, R.id.forget_phone, codeFor("16612345678"));
		failsOffline(failed, R.id.authentication_bind, ServerUrl.AUTHENTICATION);
		failsOffline(again, R.id.forget_next_step, ServerUrl.GET_VERIFICATIONCODE);
	}
}
