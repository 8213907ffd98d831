package com.beltetec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.MyTopicDetailActivity;
import com.beltetec.conversation.TopicTextActivity;
import com.beltetec.main.MainActivity;
import com.beltetec.news.FocusImageActivity;
import com.beltetec.news.RecommandDetailActivity;

/** Jobs 37-40 and 46-48: messages, collections, footprints, my topics, guess you like, my articles, drafts. */
public class MyListsJobsTest extends MyTabSteps {

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** What the server holds in the list key of the url for the user. */
	private static JSONArray held(String url, String key, String query) throws Exception {
		return server(url, query).getJSONArray(key);
	}

	private static String collectionId(String user, String newsId) throws Exception {
		JSONArray a = held(ServerUrl.GET_MY_COLLECT, "collectionList", "userId=" + user);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("newsId").equals(newsId)) {
				return a.getJSONObject(i).getString("id");
			}
		}
		return null;
	}

	private static void yes() {
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String sent(Activity a) {
		return ReflectionHelpers.getField(a, "sb").toString();
	}

	// Job 37: the messages; a news and a topic message open what they are about; a reply to each lands on the
	// server as an answer to the message's reply.
	@Test
	public void job37MessagesOpenAndReply() throws Exception {
		loginAs("1", "13800000000");
		MyMessageActivity a = fromMyTab(R.id.my_message_num_click);
		ListView list = list(a, R.id.my_message_list);
		waitRows(list, 5);
		int news = find(list, "学到了，合同条款确实要细看");
		assertTrue(row(list, news).contains("李晓雨\n"));
		assertTrue(row(list, news).contains("房小编带你读懂购房合同里的坑"));
		assertTrue(row(list, find(list, "楼市观察：刚需买房该不该等一等")).contains("点了赞"));
		tap(list, news);
		Intent open = started(a);
		assertStarts(RecommandDetailActivity.class, open);
		assertEquals("110", open.getStringExtra("id"));
		int topic = find(list, "还要算上契税和维修基金");
		assertTrue(row(list, topic).contains("买房第一步：先算清楚首付和月供\n欢迎大家补充"));
		tap(list, topic);
		open = started(a);
		assertStarts(TopicTextActivity.class, open);
		assertEquals("404", open.getStringExtra("id"));
		assertEquals("#成都买房#", open.getStringExtra("name"));

		reply(list, news, "谢谢，签约前一定细看");
		waitToast("回复成功");
		JSONObject mine = held(ServerUrl.NEWS_REPLY_LIST, "replyList", "newsId=110").getJSONObject(0);
		assertEquals("谢谢，签约前一定细看", mine.getString("content"));
		assertEquals("学到了，合同条款确实要细看", mine.getJSONArray("parentReply").getJSONObject(0).getString("content"));
		PopupWindow pop = reply(list, topic, "对，还有中介费");
		waitToast("回复成功");
		assertFalse(pop.isShowing());
		assertFalse(pop.getContentView().findViewById(R.id.publish).isEnabled());
		mine = held(ServerUrl.GET_TOPIC_REPLY_LIST, "replyList", "topicId=404").getJSONObject(0);
		assertEquals("对，还有中介费", mine.getString("content"));
		assertEquals("还要算上契税和维修基金", mine.getJSONObject("parentReply").getString("content"));
	}

	private static PopupWindow reply(ListView list, int i, String text) {
		rows(list).getView(i, null, list).findViewById(R.id.my_comments_reply).performClick();
		assertTrue(popup().isShowing());
		publish(text);
		return popup();
	}

	// Job 37, a reply that fails: the post was deleted after the messages were shown; the reply box stays open
	// with the text kept.
	@Test
	public void job37ReplyToADeletedPostFails() throws Exception {
		String post = post("周末一起去看房吗");
		server(ServerUrl.TOPIC_REPLY, "userId=3&topicId=" + post + "&content=" + URLEncoder.encode("好呀，算我一个", "UTF-8"));
		loginAs("1", "13800000000");
		MyMessageActivity a = fromMyTab(R.id.my_message_num_click);
		ListView list = list(a, R.id.my_message_list);
		waitRows(list, 1);
		int row = find(list, "好呀，算我一个");
		server(ServerUrl.DELETE_TOPIC, "topicId=" + post);
		PopupWindow pop = reply(list, row, "那周六见");
		waitToast("回复失败");
		assertTrue(pop.isShowing());
		assertEquals("那周六见", ((TextView) pop.getContentView().findViewById(R.id.comments_edit)).getText().toString());
	}

	// Jobs 13, 37-40 and 46-48 with no network: each list of the my tab says so and takes its loading dialog away.
	@Test
	public void myListsOffline() throws Exception {
		loginAs("1", "13800000000");
		MainActivity main = myTab();
		for (String url : new String[] { ServerUrl.GET_MY_MESSAGE, ServerUrl.GET_MY_PRACTICE, ServerUrl.TOPIC_ATTENTION_LIST,
				ServerUrl.GET_MY_COLLECT, ServerUrl.GET_MY_FOOT, ServerUrl.NEWS_RECOMMEND, ServerUrl.GET_MY_ARTICLE }) {
			offline(url);
		}
		int[] entries = { R.id.my_message_num_click, R.id.my_topic_num_click, R.id.my_attention_num_click, R.id.my_collect,
				R.id.my_footprint, R.id.my_guess_your_like, R.id.my_article, R.id.my_drafts };
		for (int entry : entries) {
			clearToasts();
			click(main, entry);
			Activity a = next(main);
			Dialog loading = dialog();
			waitToast("网络连接失败");
			assertFalse(a.getLocalClassName(), loading.isShowing());
		}
	}

	// Jobs 37-40 and 46-48: a stop at the list's end while a pull's reply is still out asks for nothing more, so
	// each row shows once.
	@Test
	public void myListsPullThenScroll() throws Exception {
		loginAs("1", "13800000000");
		MainActivity main = myTab();
		int[] entries = { R.id.my_message_num_click, R.id.my_topic_num_click, R.id.my_collect, R.id.my_footprint,
				R.id.my_guess_your_like, R.id.my_article, R.id.my_drafts };
		int[] lists = { R.id.my_message_list, R.id.my_practice_list, R.id.list, R.id.list, R.id.list, R.id.list, R.id.list };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			Activity a = next(main);
			final Dialog loading = dialog();
			waitFor("the first page", () -> !loading.isShowing());
			ListView list = list(a, lists[i]);
			int shown = rows(list).getCount();
			list.setSelection(list.getCount() - 1);
			later(20);
			final SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.refresh);
			pullNow(refresh);
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor("the replies", () -> !refresh.isRefreshing());
			replies();
			assertEquals(a.getLocalClassName(), shown, rows(list).getCount());
		}
	}

	// Job 38: collections open their news; delete asks for a selection; two deletes in a row each send only their
	// own id, also after a pull has loaded a new row where a deleted one was.
	@Test
	public void job38CollectionsOpenAndDelete() throws Exception {
		server(ServerUrl.COLLECT_NEWS, "userId=4&newsId=104");
		server(ServerUrl.COLLECT_NEWS, "userId=4&newsId=105");
		loginAs("4", "13500000001");
		MyCollectActivity a = fromMyTab(R.id.my_collect);
		assertEquals("我的收藏", text(a, R.id.title));
		ListView list = list(a, R.id.list);
		waitRows(list, 2);
		assertTrue(row(list, 0).contains("小户型收纳的十个妙招"));
		assertTrue(row(list, 1).contains("周末看房记：天府新区三个新盘对比"));
		tap(list, 1);
		Intent open = started(a);
		assertStarts(RecommandDetailActivity.class, open);
		assertEquals("104", open.getStringExtra("id"));
		assertEquals(4, open.getIntExtra("labelId", 0));

		click(a, R.id.edit);
		assertEquals("完成", text(a, R.id.edit));
		click(a, R.id.delete);
		assertEquals("请选择需要删除的对象", toast());
		String c104 = collectionId("4", "104"), c105 = collectionId("4", "105");
		tap(list, 1);
		click(a, R.id.delete);
		waitToast("删除成功");
		assertEquals(c104 + ",", sent(a));
		assertEquals(1, rows(list).getCount());
		assertEquals(null, collectionId("4", "104"));

		server(ServerUrl.COLLECT_NEWS, "userId=4&newsId=107");
		pull((SwipeRefreshLayout) a.findViewById(R.id.refresh));
		waitRows(list, 2);
		assertTrue(row(list, 0).contains("地铁18号线新站点本月开通"));
		tap(list, 1);
		clearToasts();
		click(a, R.id.delete);
		assertEquals(c105 + ",", sent(a));
		waitToast("删除成功");
		assertEquals(null, collectionId("4", "105"));
		assertEquals(1, held(ServerUrl.GET_MY_COLLECT, "collectionList", "userId=4").length());
	}

	// Job 38: a pull lets go of the rows picked before it, so a delete after it removes only the row picked then,
	// here and on the server; a delete that fails on the network says so and keeps the row.
	@Test
	public void job38PullAfterPickingAndOfflineDelete() throws Exception {
		for (String news : new String[] { "113", "114", "115" }) {
			server(ServerUrl.COLLECT_NEWS, "userId=2&newsId=" + news);
		}
		loginAs("2", "13900000000");
		MyCollectActivity a = fromMyTab(R.id.my_collect);
		ListView list = list(a, R.id.list);
		waitRows(list, 3);
		click(a, R.id.edit);
		tap(list, find(list, "锦江区老旧小区改造启动"));
		server(ServerUrl.DELETE_COLLECTION, "ID=" + collectionId("2", "115"));
		pull((SwipeRefreshLayout) a.findViewById(R.id.refresh));
		waitFor("the pull", () -> rows(list).getCount() == 2);
		tap(list, find(list, "锦江区老旧小区改造启动"));
		click(a, R.id.delete);
		waitToast("删除成功");
		assertEquals(1, rows(list).getCount());
		assertEquals(null, collectionId("2", "113"));

		tap(list, 0);
		failsOffline(a, R.id.delete, ServerUrl.DELETE_COLLECTION);
		assertEquals(1, rows(list).getCount());
		assertTrue(collectionId("2", "114") != null);
	}

	// Job 39: footprints (the news read last first) open their news; 清除 asks, then clears them all.
	@Test
	public void job39FootprintsOpenAndClear() throws Exception {
		server(ServerUrl.NEWS_DETAIL, "userId=4&newsId=103");
		server(ServerUrl.NEWS_DETAIL, "userId=4&newsId=107");
		loginAs("4", "13500000001");
		MyFootActivity a = fromMyTab(R.id.my_footprint);
		assertEquals("我的足迹", text(a, R.id.title));
		assertEquals("清除", text(a, R.id.edit));
		ListView list = list(a, R.id.list);
		waitRows(list, 2);
		assertTrue(row(list, 0).contains("地铁18号线新站点本月开通"));
		assertTrue(row(list, 1).contains("公积金贷款额度上调"));
		tap(list, 1);
		Intent open = started(a);
		assertStarts(RecommandDetailActivity.class, open);
		assertEquals("103", open.getStringExtra("id"));

		click(a, R.id.edit);
		AlertDialog ask = (AlertDialog) dialog();
		assertEquals("是否清除所有足迹", ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
		yes();
		waitToast("清除成功");
		assertEquals(0, rows(list).getCount());
		assertEquals(0, held(ServerUrl.GET_MY_FOOT, "historyList", "userId=4").length());
	}

	// Job 40: my posts, replies and news comments open what they belong to; my own post is deleted with the trash
	// icon (and a post already gone shows the server's error id); a circle I administer opens with its settings
	// button, which opens the settings screen.
	@Test
	public void job40MyTopicsDeleteAndAdminister() throws Exception {
		post("刚搬进新家，求推荐保洁");
		loginAs("1", "13800000000");
		MyPracticeActivity a = fromMyTab(R.id.my_topic_num_click);
		ListView list = list(a, R.id.my_practice_list);
		waitRows(list, 4);
		assertTrue(row(list, 0).contains("刚搬进新家，求推荐保洁"));
		assertTrue(row(list, find(list, "买房第一步")).contains("买房第一步：先算清楚首付和月供\n欢迎大家补充"));
		assertTrue(row(list, find(list, "天府新区南边那个盘不错，配套成熟")).contains("刚看完天府新区的几个盘"));
		tap(list, find(list, "买房第一步"));
		Intent open = started(a);
		assertStarts(TopicTextActivity.class, open);
		assertEquals("404", open.getStringExtra("id"));
		tap(list, find(list, "楼市观察：刚需买房该不该等一等"));
		open = started(a);
		assertStarts(RecommandDetailActivity.class, open);
		assertEquals("106", open.getStringExtra("id"));

		int before = rows(list).getCount();
		trash(list, 0);
		assertEquals("是否删除贴子？", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
		yes();
		waitToast("删除成功");
		assertEquals(before - 1, rows(list).getCount());
		assertFalse(allRows(list).contains("刚搬进新家"));
		assertFalse(server(ServerUrl.GET_MY_PRACTICE, "userId=1").toString().contains("刚搬进新家"));

		String gone = post("这条帖子已被删除");
		pull((SwipeRefreshLayout) a.findViewById(R.id.refresh));
		waitFor("the new post", () -> row(list, 0).contains("这条帖子已被删除"));
		server(ServerUrl.DELETE_TOPIC, "topicId=" + gone);
		trash(list, 0);
		yes();
		waitToast("删除失败,错误ID:006");

		click(a, R.id.my_topic_administration);
		waitFor("the circles I administer", () -> a.findViewById(R.id.my_administration_list) != null);
		ListView admin = list(a, R.id.my_administration_list);
		waitRows(admin, 2);
		assertTrue(row(admin, 0).contains("成都买房"));
		assertTrue(row(admin, 0).matches("(?s).*\\d+人关注    \\d+条帖子.*"));
		assertTrue(row(admin, 1).contains("租房那些事"));
		tap(admin, 1);
		open = shadowOf(a).peekNextStartedActivity();
		assertStarts(MyTopicDetailActivity.class, open);
		assertEquals("17", open.getStringExtra("categoryId"));
		MyTopicDetailActivity circle = next(a);
		assertEquals(View.VISIBLE, circle.findViewById(R.id.topic_detail_set).getVisibility());
		assertEquals(View.GONE, circle.findViewById(R.id.topic_detail_attention).getVisibility());
		click(circle, R.id.topic_detail_set);
		assertStarts(TopicSetActivity.class, started(circle));
	}

	// Job 40 with no network: the delete says so and the post stays.
	@Test
	public void deleteMyTopicOffline() throws Exception {
		post("没网时删不掉的帖子");
		loginAs("1", "13800000000");
		MyPracticeActivity a = fromMyTab(R.id.my_topic_num_click);
		ListView list = list(a, R.id.my_practice_list);
		waitFor("the post", () -> rows(list).getCount() > 0 && row(list, 0).contains("没网时删不掉的帖子"));
		offline(ServerUrl.DELETE_TOPIC);
		trash(list, 0);
		yes();
		waitToast("网络连接失败");
		assertTrue(row(list, 0).contains("没网时删不掉的帖子"));
	}

	// Job 40: a next page that fails on the network is asked for again at the next stop at the list's end.
	@Test
	public void job40NextPageAfterAFailedOne() throws Exception {
		for (int i = 0; i < 10; i++) {
			server(ServerUrl.NEWS_REPLY, "userId=2&newsId=121&parentId=0&content=" + URLEncoder.encode("第" + i + "次来看", "UTF-8"));
		}
		final int all = Math.min(20, held(ServerUrl.GET_MY_PRACTICE, "joinList", "userId=2").length());
		loginAs("2", "13900000000");
		MyPracticeActivity a = fromMyTab(R.id.my_topic_num_click);
		ListView list = list(a, R.id.my_practice_list);
		waitRows(list, 10);
		offline(ServerUrl.GET_MY_PRACTICE);
		clearToasts();
		scrollToEnd(list);
		waitToast("网络连接失败");
		online();
		scrollToEnd(list);
		waitFor("page 2", () -> rows(list).getCount() == all);
	}

	/** User 1 posts in circle 17 (as the post screen does); returns the post's id. */
	private static String post(String content) throws Exception {
		server(ServerUrl.CREATE_TOPIC_POST, "userId=1&categoryId=17&content=" + URLEncoder.encode(content, "UTF-8"));
		JSONArray a = held(ServerUrl.GET_MY_PRACTICE, "joinList", "userId=1");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("content").equals(content)) {
				return a.getJSONObject(i).getString("baseId");
			}
		}
		return null;
	}

	private static void trash(ListView list, int i) {
		View trash = rows(list).getView(i, null, list).findViewById(R.id.trash);
		assertEquals(View.VISIBLE, trash.getVisibility());
		trash.performClick();
	}

	// Job 46: guess you like pages through the news (page 2 appends, an empty page ends with a hint); a picture
	// set opens the picture viewer, other news the detail.
	@Test
	public void job46GuessYouLikePagesAndOpens() throws Exception {
		loginAs("1", "13800000000");
		GuessYourLikeActivity a = fromMyTab(R.id.my_guess_your_like);
		assertEquals("猜你喜欢", text(a, R.id.title));
		ListView list = list(a, R.id.list);
		waitRows(list, 10);
		assertEquals(10, rows(list).getCount());
		final int all = held(ServerUrl.NEWS_RECOMMEND, "newsList", "userId=1").length();
		int shown;
		do {
			shown = rows(list).getCount();
			clearToasts();
			scrollToEnd(list);
			final int before = shown;
			waitFor("a page or its end", () -> rows(list).getCount() > before || "没有更多数据".equals(toast()));
		} while (rows(list).getCount() > shown);
		assertEquals(all, rows(list).getCount());
		tap(list, find(list, "图集：天府新区新盘实景探访"));
		Intent open = started(a);
		assertStarts(FocusImageActivity.class, open);
		assertEquals("108", open.getStringExtra("id"));
		tap(list, find(list, "地铁18号线新站点本月开通"));
		open = started(a);
		assertStarts(RecommandDetailActivity.class, open);
		assertEquals("107", open.getStringExtra("id"));
		assertEquals(4, open.getIntExtra("labelId", 0));
	}

	// Job 47: my published articles, without the drafts; a row opens the detail.
	@Test
	public void job47MyArticles() throws Exception {
		loginAs("1", "13800000000");
		MyArticleActivity a = fromMyTab(R.id.my_article);
		ListView list = list(a, R.id.list);
		waitRows(list, 2);
		String shown = allRows(list);
		assertTrue(shown.contains("房小编带你读懂购房合同里的坑"));
		assertTrue(shown.contains("房小编：学区房政策解读"));
		assertFalse(shown.contains("草稿"));
		tap(list, find(list, "学区房政策解读"));
		Intent open = started(a);
		assertStarts(RecommandDetailActivity.class, open);
		assertEquals("123", open.getStringExtra("id"));
	}

	// Job 48: drafts open the detail; a delete that fails on the network says so and keeps the rows; two deletes in a
	// row each send only their own id; the articles stay.
	@Test
	public void job48DraftsOpenAndDelete() throws Exception {
		loginAs("1", "13800000000");
		DraftsActivity a = fromMyTab(R.id.my_drafts);
		ListView list = list(a, R.id.list);
		waitRows(list, 2);
		assertTrue(row(list, 0).contains("草稿：买房前必须知道的五件事"));
		assertTrue(row(list, 1).contains("草稿：明年楼市展望"));
		tap(list, 1);
		Intent open = started(a);
		assertStarts(RecommandDetailActivity.class, open);
		assertEquals("125", open.getStringExtra("id"));
		assertEquals(4, open.getIntExtra("labelId", 0));

		click(a, R.id.edit);
		click(a, R.id.delete);
		assertEquals("请选择需要删除的对象", toast());
		tap(list, 0);
		failsOffline(a, R.id.delete, ServerUrl.DELETE);
		assertEquals(2, rows(list).getCount());
		online();
		click(a, R.id.delete);
		waitToast("删除成功");
		assertEquals("126,", sent(a));
		assertEquals(1, rows(list).getCount());
		assertTrue(row(list, 0).contains("明年楼市展望"));
		tap(list, 0);
		click(a, R.id.delete);
		waitFor("the second delete", () -> rows(list).getCount() == 0);
		assertEquals("125,", sent(a));
		assertEquals(0, held(ServerUrl.GET_MY_ARTICLE, "NewsList", "userId=1&status=0").length());
		assertEquals(2, held(ServerUrl.GET_MY_ARTICLE, "NewsList", "userId=1").length());
	}
}
