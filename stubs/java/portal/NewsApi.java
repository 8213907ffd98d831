// Stands in for the app's server (ServerUrl.SERVER): the news endpoints - channels (labels) and their order,
// feeds, detail, picture sets, replies and likes, collections, history, 头条客 authors, 选题, my articles, hot keywords.
package portal;

import static portal.PortalServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NewsApi {

	static void register() {
		on("appnews/getUserLabelList.action", "", r -> {
			JSONArray mine = labels(r.user());
			List<JSONObject> l = new ArrayList<>();
			for (int i = 0; i < mine.length(); i++)
				if (find("labels", mine.get(i)) != null)
					l.add(label(find("labels", mine.get(i)), mine, i + 1));
			return o("labelList", arr(l));
		});
		on("appnews/getRecommendNewsLabel.action", "", r -> {
			JSONArray mine = labels(r.user());
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : all("labels"))
				if (!has(mine, x.opt("id")) && contains(x.optString("name"), r.text("newsName")))
					l.add(label(x, mine, 0));
			return o("labelList", arr(page(r, l)));
		});
		on("appnews/getCategoryNewsLabel.action", "", r -> o("categoryLabel", arr(all("channelTypes"))));
		on("appnews/getNewsLabelByCategory.action", "", r -> {
			JSONArray mine = labels(r.user());
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : where("labels", "category", r.s("categoryId")))
				if (contains(x.optString("name"), r.text("labelName")))
					l.add(label(x, mine, 0));
			return o("newsLabelList", arr(page(r, l)));
		});
		on("appnews/getSearchNewsLabel.action", "", r -> {
			JSONArray mine = labels(r.user());
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : all("labels"))
				if (contains(x.optString("name"), r.text("newsName")))
					l.add(label(x, mine, 0));
			return o("labelList", arr(l));
		});
		on("appuser/doNewsLabel.action", "", r -> {
			JSONObject u = r.user(), l = find("labels", r.s("labelId"));
			if (u == null)
				return r.fail("请先登录", "006");
			if (l == null)
				return r.fail("频道不存在");
			JSONArray mine = labels(u);
			u.put("labels", mine);
			boolean add = r.s("flag").equals("add");
			if (add && !has(mine, l.opt("id")))
				mine.put(l.opt("id"));
			if (!add && has(mine, l.opt("id")))
				mine.remove(index(mine, l.opt("id")));
			return ok(add ? "订阅成功" : "取消订阅成功");
		});
		on("appuser/doUserLabel.action", "", r -> {
			JSONObject u = r.user();
			if (u == null)
				return r.fail("请先登录", "006");
			JSONArray a = new JSONObject(r.s("labelJosn")).getJSONArray("labelArry"), mine = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				Object id = a.getJSONObject(i).opt("labelId");
				if (find("labels", id) != null && !has(mine, id))
					mine.put(find("labels", id).opt("id"));
			}
			if (mine.length() == 0)
				return r.fail("至少保留一个频道");
			u.put("labels", mine);
			return ok("保存成功");
		});

		on("appnews/getRecommendNewsList.action", "", r -> o("newsList", arr(items(page(r, search(r, published()))))));
		on("appnews/getHotNewsList.action", "", r -> {
			List<JSONObject> l = search(r, published());
			l.sort(Comparator.comparingInt((JSONObject n) -> -n.optInt("hits")));
			return o("newsList", arr(items(page(r, l))));
		});
		on("appnews/getNewsListByLabel.action", "", r -> {
			List<JSONObject> l = new ArrayList<>();
			// labelId 0 (searches from screens that pass no channel) and the two feed ids mean all channels.
			boolean any = r.s("labelId").matches("|0|1|2");
			for (JSONObject n : search(r, published()))
				if (any || n.optString("labelId").equals(r.s("labelId")))
					l.add(n);
			return o("newsList", arr(items(page(r, l))));
		});
		on("appnews/getNewsDetails.action", "", r -> {
			JSONObject n = find("news", r.s("newsId")), u = r.user();
			if (n == null)
				return r.fail("新闻不存在", "006");
			read(u, n);
			List<JSONObject> rel = new ArrayList<>();
			for (JSONObject x : published())
				if (x != n && x.optString("labelId").equals(n.optString("labelId")) && rel.size() < 3)
					rel.add(o("newsId", x.opt("id"), "newsTitle", x.optString("title")));
			JSONObject l = find("labels", n.opt("labelId"));
			JSONArray label = new JSONArray();
			if (l != null)
				label.put(label(l, labels(u), 0));
			return o("success", true, "newsInfo", new JSONArray().put(o("id", n.opt("id"), "title", n.optString("title"),
					"content", html(n.optString("content")), "introduction", html(n.optString("introduction")),
					"source", n.optString("source"), "releaseTime", minute(n.optString("time")), "isCollection",
					collection(u, n) == null ? 0 : 1, "relationList", arr(rel), "label", label)));
		});
		on("appnews/getNewsImageList.action", "", r -> {
			JSONObject n = find("news", r.s("newsId")), u = r.user();
			if (n == null)
				return r.fail("新闻不存在", "006");
			read(u, n);
			List<JSONObject> l = new ArrayList<>();
			JSONArray images = n.optJSONArray("images");
			for (int i = 0; images != null && i < images.length(); i++) {
				JSONObject im = images.getJSONObject(i);
				l.add(o("imgSrc", url(im.optString("imgSrc")), "describe", im.optString("describe"), "imgName", im.optString("imgName")));
			}
			return o("newsList", new JSONArray().put(o("replyCount", "" + replies(n).size(), "isCollection",
					collection(u, n) == null ? 0 : 1, "imageList", arr(l))));
		});
		on("appnews/getNewsReplyList.action", "", r -> {
			JSONObject u = r.user();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : page(r, where("newsReplies", "newsId", r.s("newsId")))) {
				JSONObject w = find("users", x.opt("userId")), parent = find("newsReplies", x.opt("parentId"));
				l.add(o("id", x.opt("id"), "headImg", avatar(w), "createrName", name(w), "content", x.optString("content"),
						"likeCount", "" + x.optJSONArray("likes").length(), "createTime", ago(x.optString("time")), "isLike",
						u != null && has(x.optJSONArray("likes"), u.opt("id")) ? 1 : 0, "parentReply", parent == null ? null
								: new JSONArray().put(o("createrName", name(find("users", parent.opt("userId"))), "content",
										parent.optString("content")))));
			}
			return o("success", true, "replyList", arr(l));
		});
		on("appnews/doNewsReply.action", "", r -> {
			JSONObject u = r.user(), n = find("news", r.s("newsId")), parent = find("newsReplies", r.s("parentId"));
			if (u == null)
				return r.fail("请先登录", "006");
			if (n == null)
				return r.fail("新闻不存在");
			if (r.text("content").isEmpty())
				return r.fail("评论内容不能为空", "007");
			JSONObject x = add("newsReplies", o("newsId", n.opt("id"), "userId", u.opt("id"), "content", r.text("content"),
					"parentId", parent == null ? 0 : parent.opt("id"), "likes", new JSONArray()));
			message(parent != null ? parent.opt("userId") : n.opt("authorId"), u, 1, 1, n.opt("id"), x.opt("id"), x.optString("content"));
			UserApi.mission(u, "newsReply");
			return ok("发表成功");
		});
		on("appnews/doNewsReplyLikes.action", "", r -> {
			JSONObject u = r.user(), x = find("newsReplies", r.s("replyId"));
			if (u == null)
				return r.fail("请先登录", "006");
			if (x == null)
				return r.fail("评论不存在");
			if (has(x.optJSONArray("likes"), u.opt("id")))
				return r.fail("您已赞过");
			x.getJSONArray("likes").put(u.opt("id"));
			message(x.opt("userId"), u, 1, 2, x.opt("newsId"), x.opt("id"), "赞了你的评论");
			return ok("点赞成功");
		});
		on("apppublic/doNewsCollection.action", "", r -> {
			JSONObject u = r.user(), n = find("news", r.s("newsId"));
			if (u == null)
				return r.fail("请先登录", "006");
			if (n == null)
				return r.fail("新闻不存在");
			JSONObject c = collection(u, n);
			if (c != null) {
				all("collections").remove(c);
				return ok("取消收藏成功");
			}
			add("collections", o("userId", u.opt("id"), "newsId", n.opt("id"), "labelId", n.opt("labelId")));
			return ok("收藏成功");
		});
		on("apppublic/getNewsCollection.action", "", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : page(r, mine(r, "collections")))
				if (find("news", c.opt("newsId")) != null)
					l.add(item(find("news", c.opt("newsId"))).put("id", c.opt("id")));
			return o("collectionList", arr(l));
		});
		on("apppublic/doDelNewsCollection.action", "", r -> {
			for (String id : r.s("ID").split(","))
				all("collections").remove(find("collections", id.trim()));
			return ok("删除成功");
		});
		on("apppublic/getNewsHistory.action", "", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject h : page(r, mine(r, "histories")))
				if (find("news", h.opt("newsId")) != null)
					l.add(item(find("news", h.opt("newsId"))));
			return o("historyList", arr(l));
		});
		on("apppublic/doDelHistory.action", "", r -> {
			if (r.user() == null)
				return r.fail("请先登录", "006");
			all("histories").removeAll(mine(r, "histories"));
			return ok("清除成功");
		});

		on("appnews/getCustomerSort.action", "", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject u : where("users", "isTtk", 1)) {
				int count = 0, hits = 0;
				for (JSONObject n : authored(u, 1)) {
					count++;
					hits += n.optInt("hits");
				}
				l.add(o("userId", u.opt("id"), "userName", name(u), "userImage", avatar(u), "newsCount", "" + count, "hitsSum", hits));
			}
			l.sort(Comparator.comparingInt((JSONObject x) -> -x.optInt("hitsSum")));
			for (int i = 0; i < l.size(); i++)
				l.get(i).put("forder", i + 1).put("hitsSum", "" + l.get(i).optInt("hitsSum"));
			return o("customerList", arr(page(r, l)));
		});
		on("appnews/getNewsByCustomer.action", "", r -> o("customerNewsList",
				new JSONArray().put(o("newsList", arr(items(page(r, authored(r.user(), 1))))))));
		on("appnews/getUserNewsList.action", "", r -> o("NewsList",
				arr(items(page(r, authored(r.user(), r.s("status").equals("0") ? 0 : 1))))));
		on("appnews/doDelUserNews.action", "", r -> {
			for (String id : r.s("newsId").split(",")) {
				JSONObject n = find("news", id.trim());
				if (n != null && n.optInt("status", 1) == 0)
					all("news").remove(n);
			}
			return ok("删除成功");
		});

		on("appnews/getNewsTopicToUnder.action", "", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : page(r, where("newsTopics", "finished", false)))
				l.add(o("ID", t.opt("id"), "royalties", t.optString("royalties"), "topicName", t.optString("topicName"), "joinNumber",
						t.optString("joinNumber")));
			return o("newsTopic", arr(l));
		});
		on("appnews/getNewsTopicToFinish.action", "", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : page(r, where("newsTopics", "finished", true)))
				l.add(o("newsId", t.opt("newsId"), "thumb", url(t.optString("thumb")), "royalties", t.optString("royalties"),
						"topicName", t.optString("topicName"), "joinNumber", t.optString("joinNumber")));
			return o("newsTopic", arr(l));
		});
		on("appnews/getNewsTopicDetail.action", "", r -> {
			JSONObject t = find("newsTopics", r.s("id"));
			if (t == null)
				return r.fail("选题不存在", "006");
			return o("success", true, "newsTopic", o("ID", t.opt("id"), "topicName", t.optString("topicName"), "royalties",
					t.optString("royalties"), "joinNumber", t.optString("joinNumber"), "thumb", url(t.optString("thumb")),
					"content", html(t.optString("content")), "endTime", t.optString("endTime")));
		});

		on("apppublic/getKeyWordRecommand.action", "", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject k : where("keywords", "type", r.s("type")))
				l.add(o("keyword", k.optString("keyword")));
			return o("keywordList", arr(l));
		});
	}

	/** The user's channels in order; the default set when logged out or never changed. */
	static JSONArray labels(JSONObject u) throws JSONException {
		if (u != null && u.optJSONArray("labels") != null)
			return u.getJSONArray("labels");
		return new JSONArray(seed.getJSONArray("defaultLabels").toString());
	}

	/** One channel under every name the app reads it by. */
	static JSONObject label(JSONObject l, JSONArray mine, int score) throws JSONException {
		int count = l.optInt("base");
		for (JSONObject u : all("users"))
			if (has(labels(u), l.opt("id")))
				count++;
		String img = url(l.optString("headImg"));
		return o("id", l.getInt("id"), "name", l.optString("name"), "labelName", l.optString("name"), "headImg", img, "labelImg",
				img, "score", "" + score, "subscribeCount", "" + count, "totalCount", "" + count, "isSubscribe",
				has(mine, l.opt("id")) ? 1 : 0);
	}

	static List<JSONObject> published() {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject n : all("news"))
			if (n.optInt("status", 1) == 1)
				l.add(n);
		return l;
	}

	static List<JSONObject> authored(JSONObject u, int status) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject n : all("news"))
			if (u != null && n.optString("authorId").equals(u.optString("id")) && n.optInt("status", 1) == status)
				l.add(n);
		return l;
	}

	static List<JSONObject> search(Req r, List<JSONObject> l) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject n : l)
			if (contains(n.optString("title"), r.text("keyword")))
				found.add(n);
		return found;
	}

	static List<JSONObject> replies(JSONObject n) {
		return where("newsReplies", "newsId", n.opt("id"));
	}

	/** The records of kind that belong to the calling user. */
	static List<JSONObject> mine(Req r, String kind) {
		JSONObject u = r.user();
		return u == null ? new ArrayList<>() : where(kind, "userId", u.opt("id"));
	}

	static JSONObject collection(JSONObject u, JSONObject n) {
		for (JSONObject c : all("collections"))
			if (u != null && c.optString("userId").equals(u.optString("id")) && c.optString("newsId").equals(n.optString("id")))
				return c;
		return null;
	}

	/** A read counts a hit and, for a logged-in user, puts the news on top of the history (GET_MY_FOOT). */
	static void read(JSONObject u, JSONObject n) throws JSONException {
		n.put("hits", n.optInt("hits") + 1);
		if (u == null)
			return;
		for (JSONObject h : where("histories", "userId", u.opt("id")))
			if (h.optString("newsId").equals(n.optString("id")))
				all("histories").remove(h);
		add("histories", o("userId", u.opt("id"), "newsId", n.opt("id")));
	}

	/** A news row as every list reads it (both time keys, both reply-count keys). */
	static JSONObject item(JSONObject n) throws JSONException {
		String count = "" + replies(n).size(), time = n.optString("time");
		return o("id", n.opt("id"), "newsId", n.opt("id"), "labelId", n.opt("labelId"), "title", n.optString("title"), "source",
				n.optString("source"), "replyNum", count, "replyCount", count, "newsType", n.optInt("newsType"), "converShowType",
				n.optInt("converShowType"), "img0", url(n.optString("img0")), "img1", url(n.optString("img1")), "img2",
				url(n.optString("img2")), "createTime", minute(time), "createCountTime", ago(time));
	}

	static List<JSONObject> items(List<JSONObject> l) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject n : l)
			out.add(item(n));
		return out;
	}
}
