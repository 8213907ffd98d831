package com.beltetec.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.my.LoginActivity;

/** Jobs 3, 4 and 5 of jobs.md: reading an article, a picture set, a channel's page. */
public class ArticleTest extends AppTest {

	private static String newestReply(String newsId) throws Exception {
		return server(ServerUrl.NEWS_REPLY_LIST, "newsId=" + newsId).getJSONArray("replyList").getJSONObject(0).getString("content");
	}

	/** A pull to refresh with no network: it stops and says so. */
	static void pullOffline(SwipeRefreshLayout refresh) throws Exception {
		ShadowToast.reset();
		pull(refresh);
		waitToast("网络连接失败");
		replies();
		later(100);
		assertTrue(!refresh.isRefreshing());
	}

	private static boolean collected(String user, String newsId) throws Exception {
		return server(ServerUrl.GET_MY_COLLECT, "userId=" + user).toString().contains("\"newsId\":" + newsId);
	}

	private static RecommandDetailActivity detail(String id) throws Exception {
		Intent i = new Intent(context(), RecommandDetailActivity.class).putExtra("id", id).putExtra("labelId", 1);
		final RecommandDetailActivity d = start(RecommandDetailActivity.class, i);
		waitFor("the article", () -> text(d, R.id.detail_title).length() > 0);
		return d;
	}

	// job 3
	@Test
	public void job3_readArticleCommentReplyLikeCollectSubscribe() throws Exception {
		RecommandDetailActivity d = detail("101");
		// logged out: collecting and publishing ask for a login
		d.findViewById(R.id.detail_comment_collect).performClick();
		assertStarts(LoginActivity.class, started(d));
		d.findViewById(R.id.detail_comment_edit).performClick();
		publish("好文");
		assertStarts(LoginActivity.class, started(d));

		loginAs("3", "13700000000");
		final RecommandDetailActivity a = detail("101");
		final ListView about = (ListView) a.findViewById(R.id.about_news_list);
		final ListView comments = (ListView) a.findViewById(R.id.comments_list);
		waitFor("the comments", () -> comments.getCount() == 2);
		assertEquals(3, about.getCount());
		assertEquals(3, about.getChildCount());
		assertEquals(2, comments.getChildCount());
		assertTrue(texts(comments).contains("张小凡：分析得很到位，准备入手了"));
		// 202 (this user's own, newest first) is not liked yet; 201 is liked by this user already
		comments.getChildAt(1).findViewById(R.id.message_zam).performClick();
		assertEquals("您已赞过", toast());
		final TextView zam = (TextView) comments.getChildAt(0).findViewById(R.id.message_zam);
		zam.performClick();
		waitFor("the like", () -> "点赞成功".equals(toast()) && "1".equals(zam.getText().toString()));
		// a comment, then a reply to 202, as typed (the server keeps what was typed)
		click(a, R.id.detail_comment_edit);
		publish("1+1=2 好");
		waitToast("发表成功");
		later(1000);
		waitFor("the comment shown", () -> comments.getCount() == 3);
		assertEquals("1+1=2 好", newestReply("101"));
		assertEquals("3", text(a, R.id.comment_number));
		comments.getChildAt(1).findViewById(R.id.message_reply).performClick();
		View pop = popup().getContentView();
		assertEquals("回复  李晓雨:", ((EditText) pop.findViewById(R.id.comments_edit)).getHint().toString());
		publish("50% 的首付");
		waitFor("the reply", () -> "50% 的首付".equals(newestReply("101")));
		assertEquals("现在入手还早吧，再观望一下", server(ServerUrl.NEWS_REPLY_LIST, "newsId=101").getJSONArray("replyList")
				.getJSONObject(0).getJSONArray("parentReply").getJSONObject(0).getString("content"));
		// collect and uncollect
		click(a, R.id.detail_comment_collect);
		waitToast("收藏成功");
		assertTrue(server(ServerUrl.GET_MY_COLLECT, "userId=3").toString().contains("\"newsId\":101"));
		click(a, R.id.detail_comment_collect);
		waitToast("取消收藏成功");
		// the channel: 楼市 is subscribed already; its logo opens its page
		assertEquals(View.GONE, a.findViewById(R.id.detail_subscribe).getVisibility());
		click(a, R.id.channel_image);
		Intent channel = started(a);
		assertEquals(4, channel.getIntExtra("id", 0));
		assertEquals("楼市", channel.getStringExtra("title"));
		about.performItemClick(null, 0, 0);
		assertEquals("124", started(a).getStringExtra("id"));
		// 财经 (news 117) is not: subscribe, then cancel
		final RecommandDetailActivity b = detail("117");
		click(b, R.id.detail_subscribe);
		waitFor("subscribed", () -> "订阅成功".equals(toast()) && b.findViewById(R.id.cancel_subcribe).isShown());
		assertTrue(server(ServerUrl.NEWS_LABEL, "userId=3").toString().contains("财经"));
		click(b, R.id.cancel_subcribe);
		waitToast("取消订阅成功");
		assertTrue(!server(ServerUrl.NEWS_LABEL, "userId=3").toString().contains("财经"));
	}

	// job 3 with no network: a pull on the comments stops and says so; collect waits for the article
	@Test
	public void job3_articleOffline() throws Exception {
		loginAs("3", "13700000000");
		RecommandDetailActivity a = detail("101");
		final ListView comments = (ListView) a.findViewById(R.id.comments_list);
		waitFor("the comments", () -> comments.getCount() > 0);
		offline(ServerUrl.NEWS_REPLY_LIST);
		pullOffline((SwipeRefreshLayout) a.findViewById(R.id.refresh));
		assertEquals(0, comments.getChildCount());
		offline(ServerUrl.NEWS_DETAIL);
		RecommandDetailActivity b = start(RecommandDetailActivity.class,
				new Intent(context(), RecommandDetailActivity.class).putExtra("id", "118").putExtra("labelId", 1));
		final Dialog loading = dialog();
		waitFor("the loading ended", () -> !loading.isShowing());
		click(b, R.id.detail_comment_collect);
		replies();
		assertTrue(!collected("3", "118"));
	}

	// job 3: a next page of comments that fails on the network is asked for again at the next scroll to the end
	@Test
	public void job3_nextCommentsAfterAFailedPage() throws Exception {
		for (int i = 0; i < 12; i++) {
			server(ServerUrl.NEWS_REPLY, "userId=2&newsId=122&parentId=0&content=" + URLEncoder.encode("第" + i + "楼", "UTF-8"));
		}
		RecommandDetailActivity a = detail("122");
		final ListView comments = (ListView) a.findViewById(R.id.comments_list);
		waitFor("page 1", () -> comments.getAdapter().getCount() == 10);
		NestedScrollView scroll = (NestedScrollView) a.findViewById(R.id.news_scroll);
		offline(ServerUrl.NEWS_REPLY_LIST);
		ShadowToast.reset();
		NewsTabTest.scrollDown(scroll);
		later(500);
		waitToast("网络连接失败");
		online();
		NewsTabTest.scrollDown(scroll);
		later(500);
		waitFor("page 2", () -> comments.getAdapter().getCount() == 12);
	}

	// job 4
	@Test
	public void job4_pictureSetSaveCollectAndComments() throws Exception {
		Intent i = new Intent(context(), FocusImageActivity.class).putExtra("id", "112").putExtra("labelId", 7);
		final FocusImageActivity f = start(FocusImageActivity.class, i);
		final ViewPager pager = (ViewPager) f.findViewById(R.id.vPager);
		waitFor("the pictures", () -> pager.getAdapter() != null);
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(texts(pager).contains("1\n/4\n"));
		// not gated: logged out, the server's answer is shown
		click(f, R.id.focus_comment_collect);
		waitToast("请先登录");
		loginAs("2", "13900000000");
		click(f, R.id.focus_comment_collect);
		waitToast("收藏成功");
		click(f, R.id.image_download);
		assertEquals("正在保存图片...", toast());
		waitFor("saved", () -> toast().startsWith("图片已保存至"));
		String dir = toast().substring("图片已保存至".length());
		assertTrue(dir.endsWith("belteTec/image") && new File(dir).list().length > 0);
		// a comment, as typed, then the comment list opens
		click(f, R.id.focus_comment_edit);
		publish("a+b");
		waitToast("发表成功");
		assertEquals("a+b", newestReply("112"));
		final MessageListActivity m = next(f);
		final ListView list = (ListView) m.findViewById(R.id.message_list);
		waitFor("the comments", () -> list.getCount() == 2);
		// scrolled to its end: page 2 is empty and ends the list
		scrollToEnd(list);
		waitFor("the end", () -> texts(list).contains("暂无更多"));
		list.getChildAt(0).findViewById(R.id.message_reply).performClick();
		publish("c+d");
		waitFor("the reply", () -> "c+d".equals(newestReply("112")));
		JSONArray replies = server(ServerUrl.NEWS_REPLY_LIST, "newsId=112").getJSONArray("replyList");
		assertEquals("a+b", replies.getJSONObject(0).getJSONArray("parentReply").getJSONObject(0).getString("content"));
	}

	// job 4: after a comment on a long list the next page is page 2, which ends with the oldest comment; a second
	// scroll that stops before it is in asks for nothing more
	@Test
	public void job4_commentsPagingAroundAComment() throws Exception {
		loginAs("2", "13900000000");
		for (int i = 1; i <= 10; i++) {
			server(ServerUrl.NEWS_REPLY, "userId=2&newsId=108&parentId=0&content=r" + i);
		}
		final MessageListActivity m = start(MessageListActivity.class, new Intent(context(), MessageListActivity.class).putExtra("id", "108"));
		final ListView list = (ListView) m.findViewById(R.id.message_list);
		waitFor("page 1", () -> list.getCount() == 11);
		click(m, R.id.detail_comment_edit);
		publish("e+f");
		waitToast("发表成功");
		later(1000);
		waitFor("the comment shown", () -> list.getCount() == 12);
		scrollToEnd(list);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("page 2 or the end", () -> list.getCount() > 12 || texts(list).contains("暂无更多"));
		replies();
		assertEquals("实景图拍得不错", ((MessageItem) list.getItemAtPosition(list.getCount() - 2)).getMessage());
		assertEquals(14, list.getCount());
	}

	// job 4 with no network: the picture set says so, and save and collect wait for it; the comments' loading
	// ends, and a pull on them stops and says so
	@Test
	public void job4_pictureSetAndCommentsOffline() throws Exception {
		loginAs("2", "13900000000");
		MessageListActivity m = start(MessageListActivity.class, new Intent(context(), MessageListActivity.class).putExtra("id", "106"));
		final ListView list = (ListView) m.findViewById(R.id.message_list);
		waitFor("the comments", () -> list.getCount() > 1);
		offline(ServerUrl.NEWS_REPLY_LIST);
		pullOffline((SwipeRefreshLayout) m.findViewById(R.id.refresh));
		assertEquals(1, list.getChildCount());

		offline(ServerUrl.NEWS_IMAGES);
		ShadowToast.reset();
		FocusImageActivity f = start(FocusImageActivity.class, new Intent(context(), FocusImageActivity.class).putExtra("id", "106")
				.putExtra("labelId", 7));
		final Dialog loading = dialog();
		waitToast("网络连接失败");
		assertTrue(!loading.isShowing());
		click(f, R.id.image_download);
		click(f, R.id.focus_comment_collect);
		replies();
		assertTrue(!collected("2", "106"));
		click(f, R.id.focus_comment_number);
		next(f);
		final Dialog comments = dialog();
		waitFor("the comments' loading ended", () -> !comments.isShowing());
	}

	// job 5
	@Test
	public void job5_channelPageSubscribe() throws Exception {
		Intent i = new Intent(context(), ChannelDetailActicity.class).putExtra("id", 8).putExtra("title", "财经")
				.putExtra("count", "530人订阅").putExtra("isSub", false).putExtra("logoUrl", ServerUrl.SERVER + "img/label8.png");
		final ChannelDetailActicity c = start(ChannelDetailActicity.class, i);
		final ListView list = (ListView) c.findViewById(R.id.channel_detail_list);
		waitFor("the channel's news", () -> list.getCount() == 4);
		assertTrue(texts(list).contains("530人订阅"));
		click(c, R.id.channel_add);
		assertStarts(LoginActivity.class, started(c));
		loginAs("2", "13900000000");
		click(c, R.id.channel_add);
		waitFor("subscribed", () -> "订阅成功".equals(toast()) && "取消".equals(text(c, R.id.channel_add)));
		assertTrue(c.getIntent().getBooleanExtra("isSub", false));
		assertTrue(server(ServerUrl.NEWS_LABEL, "userId=2").toString().contains("财经"));
		click(c, R.id.channel_add);
		waitFor("unsubscribed", () -> "取消订阅成功".equals(toast()) && "订阅".equals(text(c, R.id.channel_add)));
		assertTrue(!server(ServerUrl.NEWS_LABEL, "userId=2").toString().contains("财经"));
		list.performItemClick(null, 1, 0);
		Intent d = started(c);
		assertEquals("117", d.getStringExtra("id"));
		assertEquals(8, d.getIntExtra("labelId", 0));
	}

	// job 5: the footer opens nothing; a refresh and a first load that fail
	@Test
	public void job5_channelPageFooterAndFailedLoads() throws Exception {
		Intent i = new Intent(context(), ChannelDetailActicity.class).putExtra("id", 8).putExtra("title", "财经")
				.putExtra("count", "530人订阅").putExtra("isSub", false).putExtra("logoUrl", ServerUrl.SERVER + "img/label8.png");
		final ChannelDetailActicity c = start(ChannelDetailActicity.class, i);
		final ListView list = (ListView) c.findViewById(R.id.channel_detail_list);
		waitFor("the channel's news", () -> list.getCount() == 4);
		list.performItemClick(null, 3, 0);
		assertNull(started(c));
		// no network: a refresh leaves no rows, and a page opened then drops its loading dialog
		offline(ServerUrl.NEWS_OTHER);
		pull((SwipeRefreshLayout) c.findViewById(R.id.refresh));
		waitToast("网络连接失败");
		assertEquals(2, list.getCount());
		start(ChannelDetailActicity.class, i);
		waitFor("the dialog gone", () -> !dialog().isShowing());
	}
}
