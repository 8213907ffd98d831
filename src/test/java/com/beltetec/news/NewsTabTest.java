package com.beltetec.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.MainActivity;
import com.beltetec.main.MainActivityTest;
import com.beltetec.my.LoginActivity;

/** Jobs 2 and 6 of jobs.md: the news tab's channels and feeds, managing the subscribed channels. */
public class NewsTabTest extends AppTest {

	/** The shown child of group (a channel strip or grid) whose text is name. */
	private static View child(ViewGroup group, String name) {
		for (int i = 0; i < group.getChildCount(); i++)
			if (texts(group.getChildAt(i)).equals(name + "\n"))
				return group.getChildAt(i);
		throw new AssertionError(name + " not in " + texts(group));
	}

	private static String strip(MainActivity main) {
		return texts(main.findViewById(R.id.horizontal_list_title));
	}

	// job 2
	@Test
	public void job2_channelsFeedsAndTheHeadlinePage() throws Exception {
		final MainActivity main = launch();
		assertTrue(strip(main).startsWith("推荐\n热点\n头条客\n楼市\n"));
		ListView feed = MainActivityTest.feed(main, 0);
		RecommandItem first = (RecommandItem) feed.getAdapter().getItem(1);
		feed.performItemClick(null, 1, 0);
		Intent detail = started(main);
		assertStarts(RecommandDetailActivity.class, detail);
		assertEquals(first.getId(), detail.getStringExtra("id"));
		assertEquals(1, detail.getIntExtra("labelId", 0));
		// the 头条客 channel: its own page with the channel's news and three buttons
		child((ViewGroup) main.findViewById(R.id.horizontal_list_title), "头条客").performClick();
		waitFor("the 头条客 page", () -> MainActivityTest.page(main, 2) != null
				&& ((ListView) MainActivityTest.page(main, 2).findViewById(R.id.head_list)).getCount() == 4);
		final ListView head = (ListView) MainActivityTest.page(main, 2).findViewById(R.id.head_list);
		assertEquals(4, head.getChildCount());
		head.performItemClick(null, 0, 0);
		detail = started(main);
		assertEquals("123", detail.getStringExtra("id"));
		assertEquals("3", detail.getStringExtra("labelId"));
		MainActivityTest.page(main, 2).findViewById(R.id.head_customer).performClick();
		assertStarts(HeadMenListActivity.class, started(main));
	}

	/** Scrolls the scroll view from its top down to its end. */
	static void scrollDown(NestedScrollView scroll) {
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
	}

	// job 2: scrolled to the end, and stopped there again before the next page came
	@Test
	public void job2_feedScrolledToItsEndListsEachNewsOnce() throws Exception {
		final MainActivity main = launch();
		final ListView feed = MainActivityTest.feed(main, 0);
		int n;
		do {
			n = feed.getCount();
			scrollToEnd(feed);
			shadowOf(feed).getOnScrollListener().onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			replies();
		} while (feed.getCount() > n);
		List<String> shown = new ArrayList<String>(), all = new ArrayList<String>();
		for (int i = 1; i < feed.getCount() - 1; i++)
			shown.add(((RecommandItem) feed.getAdapter().getItem(i)).getId());
		JSONArray news = server(ServerUrl.NEWS_RECOMMEND, "").getJSONArray("newsList");
		for (int i = 0; i < news.length(); i++)
			all.add(news.getJSONObject(i).getString("id"));
		assertEquals(all, shown);
	}

	// job 2: a channel's page that failed twice, then loads
	@Test
	public void job2_channelPageLoadsAfterTwoFailures() throws Exception {
		final MainActivity main = launch();
		offline(ServerUrl.NEWS_OTHER);
		child((ViewGroup) main.findViewById(R.id.horizontal_list_title), "楼市").performClick();
		waitFor("the failure", () -> MainActivityTest.page(main, 3) != null
				&& texts(MainActivityTest.page(main, 3)).contains("网络出现问题啦"));
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) MainActivityTest.page(main, 3).findViewById(R.id.refresh);
		pull(refresh);
		replies();
		online();
		pull(refresh);
		waitFor("the 楼市 news", () -> MainActivityTest.feed(main, 3).getCount() > 2);
		later(100);
		assertFalse(texts(MainActivityTest.page(main, 3)).contains("网络出现问题啦"));
	}

	// job 2: the phone turned right after a pull and a tap on another channel
	@Test
	public void job2_turnedWhileTheFeedReloads() throws Exception {
		final MainActivity main = launch();
		pullNow((SwipeRefreshLayout) MainActivityTest.page(main, 0).findViewById(R.id.refresh));
		child((ViewGroup) main.findViewById(R.id.horizontal_list_title), "热点").performClick();
		ActivityController<?> turned = controller(main);
		turned.recreate();
		later(600);
		replies();
		final MainActivity m = (MainActivity) turned.get();
		waitFor("the news", () -> MainActivityTest.page(m, 0) != null && MainActivityTest.feed(m, 0).getCount() > 2);
	}

	// job 2: the 头条客 page when its next page fails, comes after the phone turned, or its refresh fails
	@Test
	public void job2_headlinePageWhenItsLoadsFail() throws Exception {
		final MainActivity main = launch();
		child((ViewGroup) main.findViewById(R.id.horizontal_list_title), "头条客").performClick();
		waitFor("the 头条客 page", () -> MainActivityTest.page(main, 2) != null
				&& ((ListView) MainActivityTest.page(main, 2).findViewById(R.id.head_list)).getCount() == 4);
		later(600);
		NestedScrollView scroll = (NestedScrollView) MainActivityTest.page(main, 2).findViewById(R.id.my_scroll);
		// the next page fails; scrolled down again, it is asked for again (and is empty)
		offline(ServerUrl.NEWS_OTHER);
		scrollDown(scroll);
		later(500);
		replies();
		online();
		scrollDown(scroll);
		later(500);
		waitToast("没有更多数据");
		// scrolled down, and the phone turned before the page comes
		scrollDown(scroll);
		ActivityController<?> turned = controller(main);
		turned.recreate();
		later(500);
		replies();
		final MainActivity m = (MainActivity) turned.get();
		child((ViewGroup) m.findViewById(R.id.horizontal_list_title), "头条客").performClick();
		waitFor("the 头条客 page", () -> MainActivityTest.page(m, 2) != null
				&& ((ListView) MainActivityTest.page(m, 2).findViewById(R.id.head_list)).getCount() == 4);
		// a refresh that fails leaves no rows to tap
		offline(ServerUrl.NEWS_OTHER);
		pull((SwipeRefreshLayout) MainActivityTest.page(m, 2).findViewById(R.id.refresh));
		replies();
		assertEquals(0, ((ListView) MainActivityTest.page(m, 2).findViewById(R.id.head_list)).getCount());
	}

	// job 6
	@Test
	public void job6_manageSubscribedChannels() throws Exception {
		final MainActivity main = launch();
		// the 楼市 page has been shown before its channel is removed
		child((ViewGroup) main.findViewById(R.id.horizontal_list_title), "楼市").performClick();
		waitFor("the 楼市 page", () -> MainActivityTest.page(main, 3) != null && MainActivityTest.feed(main, 3).getCount() > 2);
		// logged out, subscribing a recommended channel asks for a login
		click(main, R.id.more);
		SubscriptionChannelActivity sub = next(main);
		final ListView recommended = (ListView) sub.findViewById(R.id.dingyue_list);
		waitFor("the recommended channels", () -> recommended.getCount() == 7);
		recommended.getChildAt(0).findViewById(R.id.channel_add).performClick();
		assertStarts(LoginActivity.class, started(sub));
		sub.finish();

		loginAs("2", "13900000000");
		click(main, R.id.more);
		final SubscriptionChannelActivity s = next(main);
		final RecyclerView grid = (RecyclerView) s.findViewById(R.id.channel_grid);
		final ListView list = (ListView) s.findViewById(R.id.dingyue_list);
		waitFor("both lists", () -> grid.getChildCount() == 7 && list.getCount() == 7);
		assertEquals(7, list.getChildCount());
		// the two first channels don't move; in edit mode a tap removes 楼市 but not 头条客
		MyTouchHelperCallback drag = new MyTouchHelperCallback((ChannelRecyclerAdapter) grid.getAdapter());
		assertEquals(0, drag.getMovementFlags(grid, grid.findViewHolderForAdapterPosition(1)));
		assertTrue(drag.getMovementFlags(grid, grid.findViewHolderForAdapterPosition(5)) != 0);
		click(s, R.id.edit_and_finish);
		later(100);
		child(grid, "头条客").performClick();
		child(grid, "楼市").performClick();
		waitFor("楼市 recommended", () -> "楼市\n".equals(texts(list.getChildAt(0).findViewById(R.id.channel_name))));
		// subscribing the 3rd recommended channel (本地) adds it to the grid after the others
		later(100);
		list.getChildAt(2).findViewById(R.id.channel_add).performClick();
		later(1000);
		assertEquals("推荐\n热点\n头条客\n看房日记\n排行榜\n家居\n本地\n", texts(grid));
		// a diagonal drag of 本地 onto 头条客 moves it there, as shown and as saved by 完成
		drag.onMove(grid, grid.findViewHolderForAdapterPosition(6), grid.findViewHolderForAdapterPosition(2));
		later(1000);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 7; i++)
			shown.append(texts(grid.findViewHolderForAdapterPosition(i).itemView));
		assertEquals("推荐\n热点\n本地\n头条客\n看房日记\n排行榜\n家居\n", shown.toString());
		click(s, R.id.edit_and_finish);
		waitFor("the saved order", () -> server(ServerUrl.NEWS_LABEL, "userId=2").getJSONArray("labelList").toString().contains("本地"));
		JSONArray saved = server(ServerUrl.NEWS_LABEL, "userId=2").getJSONArray("labelList");
		for (int i = 0; i < 7; i++)
			shown.append(saved.getJSONObject(i).getString("name")).append('\n');
		assertEquals(shown.substring(0, shown.length() / 2), shown.substring(shown.length() / 2));
		waitFor("the lists reloaded", () -> list.getCount() == 7 && !texts(list).contains("本地") && grid.getChildCount() == 7);
		// back: the news tab rebuilds its channels, and each page shows its own channel's news
		s.onBackPressed();
		back(main, s);
		waitFor("the new channels", () -> strip(main).startsWith("推荐\n热点\n本地\n头条客\n看房日记\n"));
		child((ViewGroup) main.findViewById(R.id.horizontal_list_title), "看房日记").performClick();
		waitFor("the 看房日记 page", () -> MainActivityTest.page(main, 4) != null
				&& MainActivityTest.feed(main, 4).getCount() > 2);
		assertTrue(texts(MainActivityTest.feed(main, 4)).contains("看房日记：高新区江景房实探"));
	}

	// job 6: back from the channel screen, the news tab's screen is closed before its channels come
	@Test
	public void job6_closedBeforeTheChannelsReload() throws Exception {
		final MainActivity main = launch();
		click(main, R.id.more);
		final SubscriptionChannelActivity s = next(main);
		final RecyclerView grid = (RecyclerView) s.findViewById(R.id.channel_grid);
		waitFor("my channels", () -> grid.getChildCount() == 7);
		s.onBackPressed();
		back(main, s);
		// the channels come to a closed screen, which leaves them
		controller(main).close();
		replies();
	}

	// job 6: the channel screen's pull and its next page, when their requests fail
	@Test
	public void job6_channelScreenWhenRequestsFail() throws Exception {
		final SubscriptionChannelActivity s = start(SubscriptionChannelActivity.class, null);
		final ListView list = (ListView) s.findViewById(R.id.dingyue_list);
		waitFor("the recommended channels", () -> list.getCount() == 7);
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) s.findViewById(R.id.refresh);
		// logged out, the server keeps no order; then no network
		pull(refresh);
		waitToast("请先登录");
		assertFalse(refresh.isRefreshing());
		offline(ServerUrl.NEWS_LABEL_SORT);
		pull(refresh);
		waitToast("网络连接失败");
		assertFalse(refresh.isRefreshing());
		// the next page fails; scrolled down again, it is asked for again
		offline(ServerUrl.NEWS_RECOMMEND_CHANNEL);
		later(100);
		NestedScrollView scroll = (NestedScrollView) s.findViewById(R.id.sub_scroll);
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			scrollDown(scroll);
			later(500);
			waitToast("网络连接失败");
		}
	}

	// job 6: the catalogue of channels, when its requests fail
	@Test
	public void job6_catalogueWhenRequestsFail() throws Exception {
		SubscriptionChannelActivity s = start(SubscriptionChannelActivity.class, null);
		click(s, R.id.sub_add_channel);
		final AddNewChannelActivity a = next(s);
		final ListView channels = (ListView) a.findViewById(R.id.channel_list);
		waitFor("the channels", () -> channels.getCount() > 1);
		// another category, whose channels don't come: the rows of the first are gone; a pull ends
		offline(ServerUrl.CHANNEL_RECOMMEND_LIST);
		((ListView) a.findViewById(R.id.channel_type_list)).performItemClick(null, 1, 0);
		replies();
		assertEquals(1, channels.getCount());
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.refresh);
		pull(refresh);
		replies();
		assertFalse(refresh.isRefreshing());
		// the categories don't come: the loading dialog goes, and says why
		offline(ServerUrl.CHANNEL_TYPE);
		click(s, R.id.sub_add_channel);
		next(s);
		waitToast("网络连接失败");
		assertFalse(dialog().isShowing());
	}
}
