package com.beltetec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.URLDrawable;

/** Jobs 41-45: the gold shop, the lucky draw, the exchange and draw records, my gold, the gold tasks. */
public class GoldJobsTest extends MyTabSteps {

	private static int gold(String user) throws Exception {
		return Integer.parseInt(server(ServerUrl.MY_GOLD_NUM, "userId=" + user).getString("goldNum"));
	}

	private static JSONArray records(String user) throws Exception {
		return server(ServerUrl.MY_GOLD_EXCHANGE_RECORD, "userId=" + user).getJSONArray("conversionList");
	}

	/** Taps the shop's prize that shows the name; returns the screen it opens. */
	private static <T extends Activity> T prize(GoldShopActivity shop, String name) throws Exception {
		GridView grid = (GridView) shop.findViewById(R.id.gold_shop_grid);
		waitRows(grid, 7);
		int i = find(grid, name);
		grid.performItemClick(grid.getChildAt(i), i, i);
		return next(shop);
	}

	/** 兑换, then 确定 in the dialog that names the gold. */
	private static void exchange(CashPrizeActivity prize, String gold) throws Exception {
		waitText(prize, R.id.crash_gold, gold);
		click(prize, R.id.crash_draw);
		Dialog ask = dialog();
		assertEquals("此次兑换将使用" + gold + "金币，确定兑换吗？", text(ask, R.id.exchange_prompt));
		ask.findViewById(R.id.exchange_dialog_sure).performClick();
		later(500);
	}

	// Job 41: the shop shows its banner and prizes; an exchange asks with the prize's gold, then says it is done,
	// and the server took that gold and lists it. A sold-out prize and too little gold are told, and cost nothing.
	@Test
	public void job41ExchangeAPrize() throws Exception {
		loginAs("3", "13700000000");
		GoldShopActivity shop = fromMyTab(R.id.my_gold_shop);
		final ViewPager banner = (ViewPager) shop.findViewById(R.id.media_path);
		waitFor("the banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
		GridView grid = (GridView) shop.findViewById(R.id.gold_shop_grid);
		waitRows(grid, 7);
		assertTrue(row(grid, find(grid, "星巴克咖啡券")).contains("100"));

		CashPrizeActivity prize = prize(shop, "星巴克咖啡券");
		int before = gold("3");
		exchange(prize, "100");
		waitFor("the done dialog", () -> dialog() instanceof CashFinishDialog);
		assertEquals("星巴克咖啡券", text(prize, R.id.crash_title));
		assertTrue(text(prize, R.id.crash_description).contains("100金币即可兑换"));
		assertEquals("恭喜您兑换成功，工作人员会在7个工作日内与您联系，请保持电话通畅", text(dialog(), R.id.text));
		assertEquals(before - 100, gold("3"));
		assertEquals("星巴克咖啡券", records("3").getJSONObject(0).getString("name"));

		exchange((CashPrizeActivity) prize(shop, "电影票两张"), "150");
		waitToast("奖品已经抽完");
		loginAs("2", "13900000000");
		before = gold("2");
		exchange((CashPrizeActivity) prize(shop, "小米充电宝"), "200");
		waitToast("金币不够");
		assertEquals(before, gold("2"));
		assertEquals(0, records("2").length());

		// Offline, an exchange and a prize's detail say so and close their progress; a failed refresh leaves no
		// stale prize in the grid to tap.
		offline(ServerUrl.EXCHANGE_PRIZE);
		exchange(prize, "100");
		waitToast("网络连接失败");
		assertFalse(dialog().isShowing());
		clearToasts();
		offline(ServerUrl.GOLDSHOP_DETAIL);
		prize(shop, "星巴克咖啡券");
		waitToast("网络连接失败");
		assertFalse(dialog().isShowing());
		clearToasts();
		offline(ServerUrl.GOLDSHOP_LIST);
		pull((SwipeRefreshLayout) shop.findViewById(R.id.refresh));
		waitToast("网络连接失败");
		assertEquals(0, grid.getChildCount());
	}

	/** The threads that wait for their next scheduled turn, as the banner's timer does. */
	private static int timers() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().endsWith("ScheduledThreadPoolExecutor$DelayedWorkQueue")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	// Job 41: the banner's timer, which turns it, ends when the shop is closed.
	@Test
	public void job41BannerTimerEndsWithTheShop() throws Exception {
		loginAs("3", "13700000000");
		final int before = timers();
		GoldShopActivity shop = fromMyTab(R.id.my_gold_shop);
		waitFor("the banner's timer", () -> timers() == before + 1);
		controller(shop).pause().stop().destroy();
		waitFor("the timer to end", () -> timers() == before);
	}

	// Job 42: a draw shows its end; the first draw of a prize loses and offers another, which wins; 领取 says it
	// is received. Both draws cost their gold and are recorded. An ended draw can't be started.
	@Test
	public void job42LuckyDraw() throws Exception {
		loginAs("3", "13700000000");
		GoldShopActivity shop = fromMyTab(R.id.my_gold_shop);
		LuckDrawActivity draw = prize(shop, "扫地机器人抽奖");
		waitText(draw, R.id.luck_gold, "30");
		assertEquals("2097-01-31 23:59:59前", text(draw, R.id.luck_time));
		assertTrue(draw.findViewById(R.id.luck_draw).isEnabled());
		int before = gold("3");
		// The gift shakes without end, also once its dialog is gone (Robolectric's view animations): frames must
		// then run only as time passes, or the main looper never idles.
		ShadowChoreographer.setPaused(true);
		click(draw, R.id.luck_draw);
		assertTrue(dialog() instanceof PrizeDialog);
		later(1000);
		waitTicking("another try", () -> dialog() instanceof AginDialog);
		dialog().findViewById(R.id.dialog_agin).performClick();
		later(1000);
		waitTicking("the win", () -> dialog() instanceof WinningDialog);
		dialog().findViewById(R.id.dialog_receive).performClick();
		assertEquals("恭喜您领取成功，工作人员会在7个工作日内与您联系，请保持电话通畅", text(dialog(), R.id.text));
		assertEquals(before - 60, gold("3"));
		JSONArray held = records("3");
		assertEquals("扫地机器人抽奖", held.getJSONObject(0).getString("name"));
		assertTrue(held.getJSONObject(0).getBoolean("isLuck"));
		assertEquals("扫地机器人抽奖", held.getJSONObject(1).getString("name"));
		assertFalse(held.getJSONObject(1).getBoolean("isLuck"));

		// Offline, the draw that a lost draw offers, and a new draw, say so and close the gift.
		click(draw, R.id.luck_draw);
		later(1000);
		waitTicking("another try", () -> dialog() instanceof AginDialog);
		offline(ServerUrl.EXCHANGE_PRIZE);
		dialog().findViewById(R.id.dialog_agin).performClick();
		later(1000);
		waitTicking("the failure", () -> "网络连接失败".equals(toast()));
		assertFalse(dialog().isShowing());
		clearToasts();
		click(draw, R.id.luck_draw);
		later(1000);
		waitTicking("the failure", () -> "网络连接失败".equals(toast()));
		assertFalse(dialog().isShowing());

		LuckDrawActivity ended = prize(shop, "加湿器抽奖");
		waitTicking("the end", () -> "很抱歉，抽奖已结束".equals(toast()));
		assertFalse(ended.findViewById(R.id.luck_draw).isEnabled());
		// Offline, a draw's detail says so and closes its progress.
		offline(ServerUrl.GOLDSHOP_DETAIL);
		prize(shop, "扫地机器人抽奖");
		waitTicking("the failure", () -> "网络连接失败".equals(toast()));
		assertFalse(dialog().isShowing());
	}

	// Job 43: the records show each exchange and draw with its state; an exchange opens its code and validity and
	// leads to its prize; a draw opens its lottery number and leads to its draw.
	@Test
	public void job43Records() throws Exception {
		loginAs("1", "13800000000");
		GoldShopActivity shop = fromMyTab(R.id.my_gold_shop);
		click(shop, R.id.gold_shop_exchange_record);
		ExchangeRecordActivity records = next(shop);
		ListView list = (ListView) records.findViewById(R.id.exchange_list);
		waitRows(list, 2);
		int cash = find(list, "星巴克咖啡券"), draw = find(list, "iPad抽奖");
		assertTrue(row(list, cash).contains("兑换成功"));
		assertTrue(row(list, draw).contains("未中奖"));

		tap(list, cash);
		CashDetailActivity detail = next(records);
		assertEquals("星巴克咖啡券", text(detail, R.id.cash_detail_title));
		assertEquals("100", text(detail, R.id.cash_detail_gold));
		waitText(detail, R.id.redeem_code, "58203146");
		assertEquals("兑换成功", text(detail, R.id.state));
		assertEquals("有效期 2026-12-01至2026-12-31", text(detail, R.id.cash_detail_time));
		click(detail, R.id.cash_click);
		Intent open = started(detail);
		assertStarts(CashPrizeActivity.class, open);
		assertEquals("802", open.getStringExtra("id"));

		tap(list, draw);
		DrawDetailActivity drawn = next(records);
		waitText(drawn, R.id.lottery_numbers, "0003125");
		assertEquals("未中奖", text(drawn, R.id.is_winning));
		assertEquals("开奖时间：2026-12-05", text(drawn, R.id.draw_detail_time));
		click(drawn, R.id.draw_click);
		open = started(drawn);
		assertStarts(LuckDrawActivity.class, open);
		assertEquals("803", open.getStringExtra("id"));
	}

	// Job 44: my gold shows the server's balance, on a phone's screen (xxhdpi); a balance of six digits and more
	// is shown in a smaller font than a short one.
	@Test
	@Config(qualifiers = "xxhdpi")
	public void job44MyGold() throws Exception {
		loginAs("1", "13800000000");
		MyGoldActivity a = fromMyTab(R.id.my_gold);
		waitText(a, R.id.my_gold_num, "" + gold("1"));
		float usual = ((TextView) a.findViewById(R.id.my_gold_num)).getTextSize();
		loginAs("5", "13500000002");
		a = fromMyTab(R.id.my_gold);
		waitText(a, R.id.my_gold_num, "" + gold("5"));
		assertEquals(6, text(a, R.id.my_gold_num).length());
		assertTrue(((TextView) a.findViewById(R.id.my_gold_num)).getTextSize() < usual);
	}

	// Job 45: the tasks show today's progress; a done and an open task explain themselves (the introduction's
	// picture fits the text's width); the shop button opens the shop.
	@Test
	public void job45GoldTasks() throws Exception {
		server(ServerUrl.OPEN_APP, "userId=4");
		loginAs("4", "13500000001");
		GoldTaskActivity a = fromMyTab(R.id.my_gold_task);
		ListView list = (ListView) a.findViewById(R.id.gold_task_list);
		waitRows(list, 5);
		JSONObject held = server(ServerUrl.GET_GOLD_TASK, "userId=4");
		assertEquals("每日任务" + held.getString("finishNumber") + "/5", text(a, R.id.gold_task_completed));
		int open = find(list, "打开应用");
		assertTrue(row(list, open).contains("2"));

		tap(list, open);
		TaskDetailActivity done = next(a);
		assertEquals("打开应用", text(done, R.id.task_detail_title));
		assertEquals("金币奖励：    +2", text(done, R.id.task_detail_gold));
		assertEquals("你今天已经挣到此任务的2枚金币，明天继续加油哦", text(done, R.id.task_detail_descripe));
		waitText(done, R.id.mission_type, "任务性质：每日任务");
		assertEquals("每天打开应用即可获得2金币。", text(done, R.id.oprate_intro_html).trim());

		tap(list, find(list, "发表帖子"));
		TaskDetailActivity todo = next(a);
		assertEquals("今天你还未挣到这个任务的金币", text(todo, R.id.task_detail_descripe));
		waitText(todo, R.id.mission_type, "任务性质：每日任务");
		final TextView intro = (TextView) todo.findViewById(R.id.oprate_intro_html);
		assertTrue(intro.getText().toString().contains("在任意话题发表一篇帖子可获得10金币。"));
		waitFor("the introduction's picture", () -> {
			ImageSpan[] pictures = ((Spanned) intro.getText()).getSpans(0, intro.length(), ImageSpan.class);
			return pictures.length == 1 && ((URLDrawable) pictures[0].getDrawable()).bitmap != null;
		});
		ImageSpan picture = ((Spanned) intro.getText()).getSpans(0, intro.length(), ImageSpan.class)[0];
		assertEquals(intro.getMeasuredWidth(), picture.getDrawable().getBounds().width());

		click(a, R.id.gold_task_shop_click);
		assertStarts(GoldShopActivity.class, started(a));
	}
}
