package com.beltetec.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
}
