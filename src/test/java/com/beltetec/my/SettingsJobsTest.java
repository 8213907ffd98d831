package com.beltetec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.AccessTokenKeeper;
import com.beltetec.main.MainActivity;
import com.beltetec.util.SavaData;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Jobs 32-34: settings, feedback, the my-tab dashboard and its login gate. */
public class SettingsJobsTest extends MyTabSteps {

	// Job 32, from the my tab's gear: the cache size and version, clearing the cache, about, then logging out,
	// which clears the stored id and Weibo token; the my tab goes back to "请登录" and the news is refreshed.
	// Logged out, 退出 is disabled.
	@Test
	public void job32Settings() throws Exception {
		loginAs("1", "13800000000");
		Oauth2AccessToken token = new Oauth2AccessToken("t", "3600");
		token.setUid("42");
		AccessTokenKeeper.writeAccessToken(context(), token);
		FileOutputStream out = new FileOutputStream(new File(context().getCacheDir(), "c.bin"));
		out.write(new byte[3072]);
		out.close();
		MainActivity my = myTab();
		waitFor("the name", () -> "房小编".equals(text(my, R.id.my_username)));
		click(my, R.id.my_set);
		final SetActivity set = next(my);
		assertEquals("v1.0", text(set, R.id.set_version));
		assertFalse("0KB".equals(text(set, R.id.cache)));
		click(set, R.id.set_clear_cache);
		waitFor("the cache cleared", () -> toast() != null && toast().startsWith("共清理了"));
		assertEquals("0KB", text(set, R.id.cache));

		click(set, R.id.set_about_us);
		AboutUsActivity about = next(set);
		assertEquals("v1.0", text(about, R.id.about_version));
		assertEquals(context().getString(R.string.app_name), text(about, R.id.about_name));

		click(set, R.id.set_exit);
		assertEquals("已退出当前账号", toast());
		assertNull(SavaData.getId(context()));
		ShadowLooper.idleMainLooper();
		assertEquals("", AccessTokenKeeper.readAccessToken(context()).getUid());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		back(my, set);
		assertEquals("请登录", text(my, R.id.my_username));
		assertEquals("0", text(my, R.id.my_topic_num));
		assertNull(((TextView) my.findViewById(R.id.my_username)).getCompoundDrawables()[2]);
		assertTrue(refreshed());

		SetActivity loggedOut = start(SetActivity.class, new Intent());
		assertFalse(loggedOut.findViewById(R.id.set_exit).isEnabled());
	}

	// Job 33, from settings (not gated): an empty content is refused; a filled one is sent.
	@Test
	public void job33Feedback() throws Exception {
		SetActivity set = start(SetActivity.class, new Intent());
		click(set, R.id.set_feedback);
		FeedBckAvtivity feedback = next(set);
		click(feedback, R.id.commit);
		assertEquals("不能为空", error(feedback, R.id.conn_content));
		type(feedback, R.id.conn_content, "首页加载有点慢");
		type(feedback, R.id.conn_way, "qq 10001");
		click(feedback, R.id.commit);
		waitToast("提交成功");
		assertTrue(feedback.isFinishing());

		// Offline, sending says so and closes its progress; the screen stays for another try.
		click(set, R.id.set_feedback);
		FeedBckAvtivity offline = next(set);
		type(offline, R.id.conn_content, "首页加载有点慢");
		failsOffline(offline, R.id.commit, ServerUrl.FEEBBACK);
		assertFalse(offline.isFinishing());
	}

	// Job 34: logged in, the dashboard shows the server's name, counts and badge; the message count resets when
	// opened, and the rows open their screens.
	@Test
	public void job34Dashboard() throws Exception {
		loginAs("1", "13800000000");
		final MainActivity my = myTab();
		JSONObject index = server(ServerUrl.GET_HOMEPAGE_INFO, "userId=1").getJSONArray("userIndex").getJSONObject(0);
		waitFor("the name", () -> "房小编".equals(text(my, R.id.my_username)));
		assertEquals(index.getString("topicCount"), text(my, R.id.my_topic_num));
		assertEquals(index.getString("attentionCount"), text(my, R.id.my_attention_num));
		assertEquals(index.getString("toMsgCount"), text(my, R.id.my_message_num));
		assertNotNull(((TextView) my.findViewById(R.id.my_username)).getCompoundDrawables()[2]);

		int[] rows = { R.id.my_message_num_click, R.id.my_topic_num_click, R.id.my_attention_num_click, R.id.my_gold_shop,
				R.id.my_gold, R.id.my_gold_task, R.id.my_collect, R.id.my_footprint, R.id.my_guess_your_like, R.id.my_article,
				R.id.my_drafts };
		Class<?>[] screens = { MyMessageActivity.class, MyPracticeActivity.class, AttentionActivity.class, GoldShopActivity.class,
				MyGoldActivity.class, GoldTaskActivity.class, MyCollectActivity.class, MyFootActivity.class,
				GuessYourLikeActivity.class, MyArticleActivity.class, DraftsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(my, rows[i]);
			assertStarts(screens[i], started(my));
		}
		assertEquals("0", text(my, R.id.my_message_num));
	}

	// Job 34: the dashboard's reply that comes after the app's screen is gone (closed while the my tab loads) is
	// dropped without a crash.
	@Test
	public void job34ReplyAfterTheScreenIsGone() throws Exception {
		loginAs("1", "13800000000");
		MainActivity main = launch();
		click(main, R.id.main_rb_my);
		main.getSupportFragmentManager().executePendingTransactions();
		// The reply has come but is not handed over yet: the main looper is not run until the screen is gone.
		answered();
		controller(main).pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	// The login gate: logged out, the dashboard says "请登录" and every row but settings opens LoginActivity for
	// result 1 instead of its screen.
	@Test
	public void loginGateOnTheMyTab() throws Exception {
		MainActivity my = myTab();
		assertEquals("请登录", text(my, R.id.my_username));
		int[] rows = { R.id.my_person_info, R.id.my_message_num_click, R.id.my_topic_num_click, R.id.my_attention_num_click,
				R.id.my_gold_shop, R.id.my_gold, R.id.my_gold_task, R.id.my_collect, R.id.my_footprint, R.id.my_guess_your_like,
				R.id.my_article, R.id.my_drafts, R.id.my_submission };
		for (int row : rows) {
			click(my, row);
			IntentForResult started = shadowOf(my).getNextStartedActivityForResult();
			assertStarts(LoginActivity.class, started.intent);
			assertEquals(1, started.requestCode & 0xffff);
		}
		click(my, R.id.my_set);
		assertStarts(SetActivity.class, started(my));
	}
}
