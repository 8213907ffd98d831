/*
 * Drives the app's new-house screens under Robolectric: the house list with its area and sort
 * filters and paging, the house map, search, a house's detail with its location map and panorama,
 * and its comments. Many tests first ask server(...) with the same query the screen sends, then
 * waitFor the screen to reach that count, so the checks follow the served data rather than fixed
 * numbers. The helpers detail and newHouseTab open a screen and wait for its first load; area and
 * comments read markers and comment rows back out. Some tests take the network away with offline,
 * or destroy the screen before a reply is handled, to walk the failure paths.
 */
package com.beltetec.newhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.MainActivity;
import com.beltetec.main.SearchHouseActivity;
import com.beltetec.my.LoginActivity;
import com.beltetec.news.LabelItem;
import com.beltetec.news.MessageItem;

/** Jobs 21-26 of jobs.md: the new-house tab, its map, search, a house's detail, its map and panorama, its comments. */
public class NewHouseTest extends AppTest {

	/** A house's detail, opened with the extras the house list gives it (601's title and place). */
	private static HouseDetailActivity detail(String id) throws Exception {
		// Whatever id is given, the title, coordinates and image stay 601's; job26 passes 602 and
		// 611 with them.
		Intent intent = new Intent(context(), HouseDetailActivity.class).putExtra("title", "天府新城").putExtra("id", id)
				.putExtra("mapX", 104.0621).putExtra("mapY", 30.5456).putExtra("imageUrl", ServerUrl.SERVER + "img/house601.png");
		final HouseDetailActivity d = start(HouseDetailActivity.class, intent);
		// Each condition is filled by a different load: the title by the detail, the "(" in the
		// header by the comment counts, and the interest list by the recommendations. Waiting for
		// all three means a test can read any of them.
		waitFor("the detail and its comments", () -> text(d, R.id.house_detail_title).length() > 0
				&& text(d, R.id.house_detail_all_comments).contains("(")
				&& ((ListView) d.findViewById(R.id.house_detail_list_interest)).getCount() > 0);
		return d;
	}

	/** The app's new-house tab. */
	private static MainActivity newHouseTab() throws Exception {
		final MainActivity main = launch();
		click(main, R.id.main_rb_newhouse);
		// The list view may not exist until the tab's fragment is in place, hence the null check.
		// The list's last row is a footer, so a count above 1 means at least one house.
		waitFor("the house rows", () -> main.findViewById(R.id.house_list) != null
				&& ((ListView) main.findViewById(R.id.house_list)).getCount() > 1);
		return main;
	}

	@Test
	public void job21_houseListFiltersAndPaging() throws Exception {
		MainActivity main = newHouseTab();
		final ListView list = (ListView) main.findViewById(R.id.house_list);
		// The adapter count includes the footer row, so minus 1 is the houses; a first page with
		// limit 10 gives 10.
		assertEquals(10, list.getAdapter().getCount() - 1);
		// scrolled to the end: page 2 appends the last 2 of 12 houses; page 3 is empty and ends
		scrollToEnd(list);
		waitFor("page 2", () -> list.getAdapter().getCount() - 1 == 12);
		scrollToEnd(list);
		// The third page brings nothing: the toast appears and the count stays at 12.
		waitToast("暂无更多");
		assertEquals(12, list.getAdapter().getCount() - 1);

		click(main, R.id.house_area);
		// Position 0 of the popup's list is 不限 and position 6 is 高新区.
		ListView areas = (ListView) popup().getContentView().findViewById(R.id.list_popupwindwo);
		assertEquals("不限", areas.getItemAtPosition(0));
		assertEquals("高新区", areas.getItemAtPosition(6));
		// Read before the pick, with the query the screen sends for that area's first page, so the
		// expected number of rows is the server's.
		JSONArray served = server(ServerUrl.GET_HOUSE_LIST, "areaId=6&pageModel.start=1&pageModel.limit=10").getJSONArray("houseList");
		// A null view is enough for performItemClick; position 6 and id 6 pick 高新区, whose query
		// uses areaId=6.
		areas.performItemClick(null, 6, 6);
		waitFor("the houses of 高新区", () -> list.getAdapter().getCount() - 1 == served.length());
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			assertEquals("高新区", ((HouseListItem) list.getItemAtPosition(i)).getLogo1());
		}
		assertEquals("高新区", text(main, R.id.tv_house_area));

		click(main, R.id.house_sort);
		ListView sorts = (ListView) popup().getContentView().findViewById(R.id.list_popupwindwo);
		assertEquals("价格从低到高", sorts.getItemAtPosition(1));
		// Sorting keeps the area filter, which is why the count is again served.length().
		sorts.performItemClick(null, 1, 1);
		waitFor("the sorted houses", () -> list.getAdapter().getCount() - 1 == served.length());
		// Starting at 0 lets the first price pass; each next price must not drop, so 12000, 15000,
		// 15000 passes but 15000, 12000 fails.
		double last = 0;
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			double price = Double.parseDouble(((HouseListItem) list.getItemAtPosition(i)).getHousePrice());
			assertTrue(price >= last);
			last = price;
		}

		// Taken before the tap, so the detail's intent extras can be compared with the row that
		// opened it.
		HouseListItem first = (HouseListItem) list.getItemAtPosition(0);
		list.performItemClick(null, 0, 0);
		HouseDetailActivity d = next(main);
		assertEquals(first.getHouseId(), d.getIntent().getStringExtra("id"));
		assertEquals(first.getHouseName(), d.getIntent().getStringExtra("title"));
	}

	@Test
	public void job21_footerAndFilterTabs() throws Exception {
		MainActivity main = newHouseTab();
		final ListView list = (ListView) main.findViewById(R.id.house_list);
		// the footer row is no house
		int footer = list.getAdapter().getCount() - 1;
		// A tap on the footer position starts nothing, so started(main) is null.
		list.performItemClick(null, footer, footer);
		assertNull(started(main));

		// after a pick the tab opens its popup again
		click(main, R.id.house_area);
		// Kept so the same window can be checked as showing after the tab is tapped again.
		PopupWindow pop = popup();
		ListView areas = (ListView) pop.getContentView().findViewById(R.id.list_popupwindwo);
		int served = server(ServerUrl.GET_HOUSE_LIST, "areaId=6&pageModel.start=1&pageModel.limit=10").getJSONArray("houseList").length();
		areas.performItemClick(null, 6, 6);
		waitFor("the houses of 高新区", () -> list.getAdapter().getCount() - 1 == served);
		click(main, R.id.house_area);
		assertTrue(pop.isShowing());

		// a pick whose request fails leaves no rows of the old filter
		offline(ServerUrl.GET_HOUSE_LIST);
		areas.performItemClick(null, 1, 1);
		waitToast("网络连接失败");
		// Neither 高新区's rows nor 不限's remain; the fragment shows its empty text.
		assertTrue(texts(main.findViewById(R.id.house_fragment)).contains("暂无数据"));
	}

	@Test
	public void job22_houseMap() throws Exception {
		MainActivity main = newHouseTab();
		click(main, R.id.map_and_list);
		ShadowLooper.idleMainLooper();
		// The looper is idled first so the toggle has switched the screen to its map.
		final BaiduMap map = ((MapView) main.findViewById(R.id.house_map)).getMap();
		int areas = server(ServerUrl.GET_HOUSE_MAP_NUM, "cityId=205").getJSONArray("houseCount").length();
		waitFor("the area markers", () -> map.getMarkers().size() == areas);
		// Markers are found by z-index, which the area helper matches against the area id.
		Marker area6 = area(map, 6);
		assertEquals("4", ((TextView) area6.getIcon().view).getText().toString());
		map.performMarkerClick(area6);
		later(500);
		JSONArray houses = server(ServerUrl.GET_HOUSE_MAP_NAME, "areaId=6").getJSONArray("houseList");
		// Sets compare names regardless of order; together with the marker count equalling
		// houses.length(), a house shown twice would leave a served name missing from shown when
		// names are distinct.
		Set<String> served = new HashSet<>(), shown = new HashSet<>();
		for (int i = 0; i < houses.length(); i++) {
			served.add(houses.getJSONObject(i).getString("SUBJECT"));
		}
		// each of its houses once
		replies();
		assertEquals(houses.length(), map.getMarkers().size());
		for (Marker m : map.getMarkers()) {
			shown.add(((TextView) m.getIcon().view).getText().toString());
		}
		assertEquals(served, shown);
		// Tapping an area marker zooms the map to 15.
		assertEquals(15f, map.getMapStatus().zoom, 0.01);
		String name = ((TextView) map.getMarkers().get(0).getIcon().view).getText().toString();
		// The marker's text becomes the detail's title extra, and the detail later loads the same
		// title.
		map.performMarkerClick(map.getMarkers().get(0));
		HouseDetailActivity d = next(main);
		assertEquals(name, d.getIntent().getStringExtra("title"));
		waitFor("the detail", () -> text(d, R.id.house_detail_title).equals(name));

		// zoomed back out, an area tapped, and the screen destroyed (as Android may in the background) before its houses arrive
		map.animateMapStatus(MapStatusUpdateFactory.zoomTo(10.5f));
		// At this zoom the map shows one marker per area again, as at the start.
		waitFor("the area markers again", () -> map.getMarkers().size() == areas);
		map.performMarkerClick(area(map, 6));
		// The screen is destroyed before later and replies hand the area's houses back; the test
		// passes if nothing throws.
		controller(main).pause().stop().destroy();
		later(500);
		replies();
	}

	/**
	 * Returns the first marker whose z-index equals id; none fails the test with the area's id.
	 */
	private static Marker area(BaiduMap map, int id) {
		for (Marker m : map.getMarkers()) {
			if (m.getZIndex() == id) {
				return m;
			}
		}
		throw new AssertionError("no marker of area " + id);
	}

	@Test
	public void job23_searchHouses() throws Exception {
		final SearchHouseActivity s = start(SearchHouseActivity.class, new Intent(context(), SearchHouseActivity.class));
		// Waiting for a hot word means the first load has finished before the search starts.
		waitFor("the hot words", () -> texts(s.findViewById(R.id.hot_search_grid)).contains("江景"));
		search(s, "天府");
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		waitFor("the results", () -> list.getCount() == 2);
		assertTrue(((LabelItem) list.getItemAtPosition(0)).getName().contains("天府"));
		// Emptying the field brings back the history list, which now holds the earlier query.
		type(s, R.id.search, "");
		assertTrue(texts(s.findViewById(R.id.history_search_list)).contains("天府"));
		search(s, "学府");
		// 学府 matches one house, whose detail title the server fills in as 天府学府里.
		waitFor("the result", () -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		final HouseDetailActivity d = next(s);
		waitFor("the detail", () -> text(d, R.id.house_detail_title).equals("天府学府里"));
	}

	@Test
	public void job24_houseDetail() throws Exception {
		HouseDetailActivity d = detail("601");
		assertEquals("均价18800元/㎡", text(d, R.id.house_detail_price));
		// The count in parentheses matches the two plan cards of the horizontal list.
		assertEquals("主力户型(2)", text(d, R.id.main_unit));
		assertEquals(2, ((RecyclerView) d.findViewById(R.id.house_detail_horizontal_list)).getAdapter().getItemCount());
		int total = server(ServerUrl.HOUSE_REPLY_LIST, "houseId=601&state=0").getJSONObject("houseCount").getInt("totalNum");
		assertEquals("楼盘评价(" + total + "条)", text(d, R.id.house_detail_comments));
		// the lists inside the scroll view show all their rows
		View root = d.getWindow().getDecorView();
		// Measuring and laying out the window by hand at 1080 by 1920 gives the lists real
		// children; getChildCount counts only laid-out rows, so 2 and 4 mean every row was laid
		// out inside the scroll view.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		ListView comments = (ListView) d.findViewById(R.id.house_detai_comments_list);
		ListView interest = (ListView) d.findViewById(R.id.house_detail_list_interest);
		assertEquals(2, comments.getChildCount());
		assertEquals(4, interest.getChildCount());

		click(d, R.id.house_detail_more);
		assertEquals("收起", text(d, R.id.house_detail_more));
		assertEquals(View.VISIBLE, d.findViewById(R.id.hide_view).getVisibility());

		// collecting is not gated: logged out the server's message shows
		click(d, R.id.house_detail_collect);
		// The detail does not send the user to log in; the server's refusal is shown as a toast.
		waitToast("请先登录");
		loginAs("3", "13700000000");
		click(d, R.id.house_detail_collect);
		waitToast("收藏成功");
		// The server's own record confirms the toggle: user 3's isCollection goes to 1, then back
		// to 0.
		assertEquals(1, server(ServerUrl.GET_HOUSE_DETAIL, "houseId=601&userId=3").getJSONObject("house").getInt("isCollection"));
		click(d, R.id.house_detail_collect);
		waitToast("取消收藏成功");
		assertEquals(0, server(ServerUrl.GET_HOUSE_DETAIL, "houseId=601&userId=3").getJSONObject("house").getInt("isCollection"));

		click(d, R.id.house_detail_call);
		Intent dial = started(d);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button starts a dial intent with the house's number rather than placing the
		// call.
		assertEquals("tel:028-80743437", dial.getDataString());

		RecyclerView plans = (RecyclerView) d.findViewById(R.id.house_detail_horizontal_list);
		plans.getChildAt(0).performClick();
		ApartDetailActivity plan = next(d);
		assertTrue(text(plan, R.id.apart_room).length() > 0);

		// Uses the child view laid out above, so the tap carries the view the list shows for row
		// 1.
		interest.performItemClick(interest.getChildAt(1), 1, 1);
		HouseDetailActivity other = next(d);
		assertEquals(((HouseListItem) interest.getItemAtPosition(1)).getHouseId(), other.getIntent().getStringExtra("id"));
	}

	@Test
	public void job24_detailWithoutRecommendations() throws Exception {
		offline(ServerUrl.NEW_HOUSE_INTEREST);
		// Only the id is passed, so the title 天府新城 has to come from the server's detail reply.
		final HouseDetailActivity d = start(HouseDetailActivity.class, new Intent(context(), HouseDetailActivity.class).putExtra("id", "601"));
		waitToast("网络连接失败");
		waitFor("the detail", () -> text(d, R.id.house_detail_title).equals("天府新城"));
		// The recommendation request failing still closes the progress dialog.
		assertFalse(dialog().isShowing());
	}

	@Test
	public void job25_locationMapAndPanorama() throws Exception {
		HouseDetailActivity d = detail("601");
		click(d, R.id.house_detail_address);
		MapActivity m = next(d);
		assertEquals("天府新城", text(m, R.id.map_title));
		BaiduMap map = ((MapView) m.findViewById(R.id.map_map)).getMap();
		// The marker stands at the intent's mapY as latitude and mapX as longitude.
		assertEquals(30.5456, map.getMarkers().get(0).getPosition().latitude, 1e-4);
		assertEquals(104.0621, map.getMarkers().get(0).getPosition().longitude, 1e-4);
		assertEquals("天府新城", ((TextView) map.getInfoWindow().view).getText().toString());

		click(m, R.id.map_street);
		PanoramaActivity p = next(m);
		assertEquals("天府新城", text(p, R.id.panorama_title));
		PanoramaView pano = (PanoramaView) p.findViewById(R.id.panorama_panorama);
		// The panorama's position is checked within 0.05 degrees of the house.
		assertEquals(104.06, pano.getLongitude(), 0.05);
		assertEquals(30.55, pano.getLatitude(), 0.05);
		click(p, R.id.panorama_map);
		MapActivity back = next(p);
		assertEquals("天府新城", text(back, R.id.map_title));
	}

	/** The comment texts a comments list holds. */
	private static String comments(ListView list) {
		// Rows that are not MessageItem, such as the footer, add nothing; each message ends with a
		// newline.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			sb.append(row instanceof MessageItem ? ((MessageItem) row).getMessage() + "\n" : "");
		}
		return sb.toString();
	}

	@Test
	public void job26_houseComments() throws Exception {
		loginAs("2", "13900000000");
		final HouseDetailActivity d = detail("602");
		JSONObject count = server(ServerUrl.HOUSE_REPLY_LIST, "houseId=602&state=0").getJSONObject("houseCount");
		// Counts read before writing, so the expectations below add the one new bad comment.
		final int all = count.getInt("totalNum"), bad = count.getInt("badNum");
		click(d, R.id.house_detail_comments_now);
		CommetsNowActivity w = next(d);
		View publish = w.findViewById(R.id.comments_now_publish);
		type(w, R.id.comments, "离地铁有点远");
		// Text alone keeps publish disabled; a rating must be picked before it enables.
		assertFalse(publish.isEnabled());
		click(w, R.id.bad_comments);
		assertTrue(publish.isEnabled());
		publish.performClick();
		waitToast("发表成功");
		back(d, w);
		// Returning to the detail reloads its preview, whose bad count goes from bad to bad + 1.
		waitFor("the preview reloaded", () -> text(d, R.id.house_detail_all_comments_bad).equals("差评(" + (bad + 1) + ")"));

		click(d, R.id.house_detail_comments);
		HouseCommentsActivity c = next(d);
		final ListView list = (ListView) c.findViewById(R.id.house_detai_comments_list);
		// The footer is subtracted again; all + 1 counts the new comment.
		waitFor("all comments", () -> list.getAdapter().getCount() - 1 == all + 1);
		assertTrue(comments(list).contains("离地铁有点远"));
		click(c, R.id.house_detail_all_comments_good);
		// all - bad assumes every comment is either good or bad; the new bad one stays out of the
		// good filter.
		waitFor("the good comments", () -> list.getAdapter().getCount() - 1 == all - bad);
		assertFalse(comments(list).contains("离地铁有点远"));
		click(c, R.id.house_detail_all_comments_bad);
		waitFor("the bad comments", () -> list.getAdapter().getCount() - 1 == bad + 1);
		assertTrue(comments(list).contains("离地铁有点远"));
	}

	@Test
	public void job26_backFromWritingAndEmptyFilter() throws Exception {
		loginAs("2", "13900000000");
		final HouseDetailActivity d = detail("611");
		// a filter tapped, then a comment written: back on the detail, no comments screen opens by itself
		click(d, R.id.house_detail_all_comments_good);
		// The filter tap on the detail starts the comments screen here, so the later null check
		// sees only what starts after coming back from writing.
		assertStarts(HouseCommentsActivity.class, started(d));
		click(d, R.id.house_detail_comments_now);
		CommetsNowActivity w = next(d);
		type(w, R.id.comments, "户型方正");
		click(w, R.id.good_comments);
		click(w, R.id.comments_now_publish);
		waitToast("发表成功");
		back(d, w);
		assertNull(started(d));

		// 611 has no bad comment: that filter shows none of the other rows
		click(d, R.id.house_detail_comments);
		HouseCommentsActivity c = next(d);
		final ListView list = (ListView) c.findViewById(R.id.house_detai_comments_list);
		waitFor("its comment", () -> comments(list).contains("户型方正"));
		click(c, R.id.house_detail_all_comments_bad);
		// Pending replies are handled before the empty text is read, so the bad filter's reply has
		// replaced the earlier rows.
		replies();
		assertTrue(texts(c.getWindow().getDecorView()).contains("暂无数据"));
	}

	@Test
	public void commentNeedsLogin() throws Exception {
		CommetsNowActivity w = start(CommetsNowActivity.class, new Intent(context(), CommetsNowActivity.class).putExtra("id", "612"));
		click(w, R.id.good_comments);
		type(w, R.id.comments, "不错");
		// Read before publishing, so an unchanged total shows that the logged-out publish sent
		// nothing and opened LoginActivity instead.
		int all = server(ServerUrl.HOUSE_REPLY_LIST, "houseId=612&state=0").getJSONObject("houseCount").getInt("totalNum");
		click(w, R.id.comments_now_publish);
		assertStarts(LoginActivity.class, started(w));
		assertEquals(all, server(ServerUrl.HOUSE_REPLY_LIST, "houseId=612&state=0").getJSONObject("houseCount").getInt("totalNum"));
	}
}
