package com.beltetec.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.TopicTextActivity;
import com.beltetec.util.Loopj;
import com.beltetec.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/** Job 50 of jobs.md: sharing through SharePop to WeChat, Moments, QQ and Weibo, and the answers that come back. */
public class ShareTest extends AppTest {

	private static int shares() throws Exception {
		return server(ServerUrl.GET_TOPIC_DETAIL, "topicId=400&categoryId=11").getJSONArray("topic").getJSONObject(0)
				.getInt("sharingCount");
	}

	/** Opens the share popup with the given share button and taps that button in it. */
	private static void share(View button, int target) {
		button.performClick();
		PopupWindow pop = popup();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(target).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void job50_shareTopicPostIsCounted() throws Exception {
		loginAs("3", "13700000000");
		final TopicTextActivity t = start(TopicTextActivity.class,
				new Intent(context(), TopicTextActivity.class).putExtra("id", "400").putExtra("categoryId", "11"));
		waitFor("the post", () -> t.findViewById(R.id.content_view).getVisibility() == View.VISIBLE);
		final int before = shares();
		share(t.findViewById(R.id.text_comment_share), R.id.share_qq);
		waitFor("the QQ share counted", () -> shares() == before + 1);
		assertEquals("分享成功", toast());
		// with no WeChat app here the WeChat SDK sends nothing, so WeChat and Moments shares are not counted
		share(t.findViewById(R.id.text_comment_share), R.id.share_weixin);
		share(t.findViewById(R.id.text_comment_share), R.id.share_pengyouquan);
		share(t.findViewById(R.id.text_comment_share), R.id.share_weibo);
		waitFor("the Weibo share counted", () -> shares() >= before + 2);
		waitFor("the app's requests", () -> ((ThreadPoolExecutor) Loopj.getInstance().getThreadPool()).getActiveCount() == 0);
		assertEquals(before + 2, shares());
	}

	@Test
	public void shareAnswers() throws Exception {
		// WeChat answers a share through WXEntryActivity: a cancel shows only the cancel
		WXEntryActivity cancelled = start(WXEntryActivity.class, new Intent(context(), WXEntryActivity.class));
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		cancelled.onResp(resp);
		assertEquals("分享已被取消", toast());
		assertFalse(ShadowToast.showedToast("分享成功"));
		assertTrue(cancelled.isFinishing());
		WXEntryActivity sent = start(WXEntryActivity.class, new Intent(context(), WXEntryActivity.class));
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		sent.onResp(resp);
		assertEquals("分享成功", toast());

		// Weibo answers through the news article's onNewIntent
		final RecommandDetailActivity d = start(RecommandDetailActivity.class,
				new Intent(context(), RecommandDetailActivity.class).putExtra("id", "101").putExtra("labelId", "1"));
		waitFor("the article", () -> d.findViewById(R.id.content_view).getVisibility() == View.VISIBLE);
		ShadowToast.reset();
		share(d.findViewById(R.id.detail_comment_share), R.id.share_weibo);
		d.onNewIntent(new Intent());
		assertEquals("分享成功", toast());
	}
}
