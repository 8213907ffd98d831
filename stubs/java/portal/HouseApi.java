// Stands in for the app's server (ServerUrl.SERVER): the new-house endpoints - filter dictionaries, the list with
// its filters, the map counts, detail, comments and collecting. Their failures carry msgId (ErrorCodeUtil's codes).
package portal;

import static portal.PortalServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * register binds each new-house path to a handler with on; the handlers read and change the shared
 * tables that all, find, where and add reach. The house list keeps houses matching the given area,
 * type, price range (min inclusive, max exclusive) and subject text, orders them by sortType (1
 * price rising, 2 price falling, 3 most comments, 4 latest time string first), then pages them and
 * shapes each through row. Each detail call raises the house's hits, which the interested list
 * sorts on. Collecting toggles the user's id in the house's collectors, a comment sent with state
 * 1 is stored as bad and any other as good, and the map counts skip areas with no houses.
 */
class HouseApi {

	static void register() {
		on("common/getareaList.action", "house", r -> o("success", true, "message", "", "areaList", attrs("areas")));
		on("common/getHouseTypeList.action", "house", r -> o("success", true, "message", "", "attrList", attrs("houseTypes")));
		on("common/getPriceRangeList.action", "house", r -> o("success", true, "message", "", "attrList", attrs("priceRanges")));
		on("common/getHouseSortList.action", "house", r -> o("success", true, "message", "", "attrList", attrs("sorts")));

		on("apphouse/getHouseList.action", "house", r -> {
			List<JSONObject> l = new ArrayList<>();
			JSONObject price = find("priceRanges", r.s("priceRange"));
			for (JSONObject h : all("houses")) {
				double p = h.optDouble("housePrice", 0);
				if ((r.s("areaId").isEmpty() || h.optString("area").equals(r.s("areaId")))
						&& (r.s("houseType").isEmpty() || h.optString("type").equals(r.s("houseType")))
						&& (price == null || p >= price.optDouble("min", 0) && p < price.optDouble("max", Double.MAX_VALUE))
						&& contains(h.optString("subject"), r.text("subject")))
					l.add(h);
			}
			String sort = r.s("sortType");
			if (sort.equals("1") || sort.equals("2"))
				l.sort(Comparator.comparingDouble((JSONObject h) -> h.optDouble("housePrice", 0) * (sort.equals("1") ? 1 : -1)));
			else if (sort.equals("3"))
				l.sort(Comparator.comparingInt((JSONObject h) -> -where("houseReplies", "houseId", h.opt("id")).size()));
			else if (sort.equals("4"))
				l.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
			return o("success", true, "message", "", "houseList", arr(rows(page(r, l))));
		});
		on("apphouse/getHouseInterestedList.action", "house", r -> {
			List<JSONObject> l = new ArrayList<>(all("houses"));
			l.sort(Comparator.comparingInt((JSONObject h) -> -h.optInt("hits")));
			return o("success", true, "message", "", "houseList", arr(rows(page(r, l))));
		});
		on("apphouse/getHouseDetails.action", "house", r -> {
			JSONObject h = find("houses", r.s("houseId")), u = r.user();
			if (h == null)
				return r.fail("楼盘不存在", "006");
			h.put("hits", h.optInt("hits") + 1);
			JSONObject house = row(h);
			for (String k : new String[] { "openAtDes", "handAtDate", "householdsNum", "plotRate", "greenRate", "carport", "carportPer",
					"landUse", "developerName", "developerTel", "sellCard", "propertyName", "propertyFee" })
				house.put(k, h.optString(k));
			house.put("introduce", html(h.optString("introduce"))).put("isCollection",
					u != null && has(h.optJSONArray("collectors"), u.opt("id")) ? 1 : 0);
			house.put("salesStatus", o("attrValue", h.optString("salesStatus"))).put("buildingClass",
					o("attrValue", h.optString("buildingClass")));
			JSONArray images = new JSONArray(), plans = new JSONArray(), src = h.optJSONArray("images"), ps = h.optJSONArray("plans");
			for (int i = 0; src != null && i < src.length(); i++)
				images.put(o("src", url(src.getString(i))));
			for (int i = 0; ps != null && i < ps.length(); i++)
				plans.put(o("src", url(ps.getJSONObject(i).optString("src")), "description", ps.getJSONObject(i).optString("description")));
			JSONObject n = find("news", h.opt("newsId")), t = find("topics", h.opt("topicId")), news = null, topic = null;
			if (n != null) {
				news = NewsApi.item(n);
				news.put("createTime", minute(n.optString("time")));
			}
			if (t != null) {
				JSONArray im = t.getJSONArray("images");
				topic = o("title", find("categories", t.opt("categoryId")).optString("name"), "img0", url(im.optString(0)), "img1",
						url(im.optString(1)), "img2", url(im.optString(2)));
			}
			return o("success", true, "message", "", "msgId", "002", "house", house, "houseImg", images, "houseType", plans,
					"houseNews", news, "houseTopic", topic);
		});
		on("apphouse/getHouseReplyList.action", "house", r -> {
			// state 0 all, 1 good, 2 bad; a comment keeps the code it was written with (0 good, 1 bad).
			List<JSONObject> all = where("houseReplies", "houseId", r.s("houseId")), l = new ArrayList<>();
			int good = 0;
			for (JSONObject x : all) {
				boolean isGood = x.optString("state").equals("0");
				good += isGood ? 1 : 0;
				if (r.s("state").equals("1") ? isGood : r.s("state").equals("2") ? !isGood : true)
					l.add(x);
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject x : page(r, l)) {
				JSONObject w = find("users", x.opt("userId"));
				rows.add(o("ftt_user_img", avatar(w), "ftt_user_name", name(w), "content", x.optString("content"), "create_time",
						minute(x.optString("time"))));
			}
			return o("success", true, "message", "", "houseCount", o("totalNum", all.size(), "praiseNum", good, "badNum",
					all.size() - good), "houseReplyList", arr(rows));
		});
		on("apphouse/doHouseReply.action", "house", r -> {
			JSONObject u = r.user(), h = find("houses", r.s("houseId"));
			if (u == null)
				return r.fail("请先登录", "006");
			if (h == null)
				return r.fail("楼盘不存在", "006");
			if (r.text("content").isEmpty())
				return r.fail("评论内容不能为空", "007");
			add("houseReplies", o("houseId", h.opt("id"), "userId", u.opt("id"), "content", r.text("content"), "state",
					r.s("state").equals("1") ? "1" : "0"));
			return ok("发表成功");
		});
		on("apppublic/doHouseCollection.action", "house", r -> {
			JSONObject u = r.user(), h = find("houses", r.s("houseId"));
			if (u == null)
				return r.fail("请先登录", "006");
			if (h == null)
				return r.fail("楼盘不存在", "006");
			return ok(toggle(h, "collectors", u.opt("id")) ? "收藏成功" : "取消收藏成功");
		});

		on("apphouse/getMapHouseCount.action", "house", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject a : all("areas")) {
				int n = where("houses", "area", a.opt("id")).size();
				if (n > 0)
					l.add(o("areaId", a.getInt("id"), "houseCount", "" + n, "mapX", a.getDouble("mapX"), "mapY", a.getDouble("mapY")));
			}
			return o("success", true, "message", "", "msgId", "002", "houseCount", arr(l));
		});
		on("apphouse/getMapHouseList.action", "house", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject h : where("houses", "area", r.s("areaId")))
				l.add(o("id", "" + h.opt("id"), "SUBJECT", h.optString("subject"), "thumb",
						url(h.optString("thumb")), "mapX", h.getDouble("mapX"), "mapY", h.getDouble("mapY")));
			return o("success", true, "message", "", "msgId", "002", "houseList", arr(l));
		});
	}

	static JSONArray attrs(String kind) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject x : all(kind))
			a.put(o("id", "" + x.opt("id"), "attrValue", x.optString("attrValue")));
		return a;
	}

	/** A house as the lists read it (its area, line and fitment as {attrValue}). */
	static JSONObject row(JSONObject h) throws JSONException {
		JSONObject area = find("areas", h.opt("area")), type = find("houseTypes", h.opt("type"));
		return o("id", "" + h.opt("id"), "subject", h.optString("subject"), "address", h.optString("address"), "housePrice",
				h.optString("housePrice"), "thumb", url(h.optString("thumb")), "replyCount",
				"" + where("houseReplies", "houseId", h.opt("id")).size(), "houseTypeValue", type == null ? "" : type.optString("attrValue"),
				"lineId", o("attrValue", h.optString("line")), "areaId", o("id", "" + h.opt("area"), "attrValue",
						area == null ? "" : area.optString("attrValue")), "fitment", o("attrValue", h.optString("fitment")), "mapX",
				h.getDouble("mapX"), "mapY", h.getDouble("mapY"));
	}

	static List<JSONObject> rows(List<JSONObject> l) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject h : l)
			out.add(row(h));
		return out;
	}
}
