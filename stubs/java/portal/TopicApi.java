// Stands in for the app's server (ServerUrl.SERVER): the topic endpoints - circles (categories) and their types,
// follows, posts with pictures, likes, replies, reply likes, shares, creating a circle, and "my participation".
package portal;

import static portal.PortalServer.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TopicApi {

	static void register() {
		on("apptopic/getTopicCategoryList.action", "", r -> {
			// categoryId 0: the top-level types; -1: a search of the circles by name; else the circles of one type.
			JSONObject u = r.user();
			String id = r.s("categoryId");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : all("categories"))
				if ((id.equals("0") ? c.optInt("parentId") == 0 : id.equals("-1") ? c.optInt("parentId") != 0
						: c.optString("parentId").equals(id)) && contains(c.optString("name"), r.text("name")))
					l.add(category(c, u));
			return o("categoryList", arr(page(r, l)));
		});
		on("apptopic/getTopicCategoryDetail.action", "", r -> {
			JSONObject c = find("categories", r.s("categoryId"));
			if (c == null)
				return r.fail("话题不存在", "006");
			JSONObject parent = find("categories", c.opt("parentId"));
			return o("categoryList", category(c, r.user()).put("remark", c.optString("remark")).put("parentTypeName",
					parent == null ? "" : parent.optString("name")));
		});
		on("apppush/getPushTopicCateList.action", "", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : where("categories", "push", true))
				l.add(o("categoryId", c.opt("id"), "categoryName", c.optString("name"), "categoryImg", url(c.optString("thumb"))));
			return o("success", true, "message", "", "pushCateList", arr(l));
		});
		on("apppublic/doTopicAttention.action", "", r -> {
			JSONObject u = r.user(), c = find("categories", r.s("categoryId"));
			if (u == null)
				return r.fail("请先登录", "006");
			if (c == null || c.optInt("parentId") == 0)
				return r.fail("话题不存在");
			String m = toggle(c, "followers", u.opt("id")) ? "关注成功" : "取消关注成功";
			return ok(m);
		});
		on("apptopic/getAttentionTopicList.action", "", r -> {
			JSONObject u = r.user();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : all("categories"))
				if (u != null && has(c.optJSONArray("followers"), u.opt("id")))
					l.add(category(c, u));
			return o("topicList", arr(page(r, l)));
		});
		on("apptopic/getAdminTopicList.action", "", r -> {
			JSONObject u = r.user();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : u == null ? new ArrayList<JSONObject>() : where("categories", "adminId", u.opt("id")))
				l.add(category(c, u));
			return o("adminTopicList", arr(page(r, l)));
		});
		on("apptopic/doAddTopicCategory.action", "", r -> {
			JSONObject u = r.user(), parent = find("categories", r.s("parentId"));
			String name = r.raw("name");
			if (u == null)
				return r.fail("请先登录", "006");
			if (name.isEmpty())
				return r.fail("话题名称不能为空", "007");
			if (!where("categories", "name", name).isEmpty())
				return r.fail("该话题已存在", "014");
			if (parent == null || parent.optInt("parentId") != 0)
				return r.fail("请选择话题分类", "007");
			List<byte[]> thumb = r.files.get("thumb");
			JSONObject c = add("categories", o("name", name, "remark", r.raw("remark"), "parentId", parent.opt("id"), "adminId",
					u.opt("id"), "thumb", thumb == null ? "img/category" + nextId + ".png" : upload(thumb.get(0)),
					"followers", new JSONArray().put(u.opt("id")), "push", false));
			return ok("创建成功").put("categoryId", "" + c.opt("id"));
		});

		on("apptopic/getTopicList.action", "", r -> {
			JSONObject u = r.user();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : page(r, r.s("categoryId").isEmpty() ? all("topics") : where("topics", "categoryId", r.s("categoryId"))))
				l.add(post(t, u));
			return o("topicList", arr(l));
		});
		on("apptopic/getTopicDetails.action", "", r -> {
			JSONObject u = r.user(), t = find("topics", r.s("topicId"));
			if (t == null)
				return r.fail("帖子不存在", "006");
			JSONObject c = find("categories", t.opt("categoryId"));
			return o("topic", new JSONArray().put(post(t, u).put("category", o("name", c.optString("name"), "thumb",
					url(c.optString("thumb")))).put("likesList", arr(likers(t))).put("isAttention",
					u != null && has(c.optJSONArray("followers"), u.opt("id")) ? 1 : 0)));
		});
		on("apptopic/doTopicLikes.action", "", r -> {
			JSONObject u = r.user(), t = find("topics", r.s("topicId"));
			if (u == null)
				return r.fail("请先登录", "006");
			if (t == null)
				return r.fail("帖子不存在");
			JSONArray likes = t.getJSONArray("likes");
			int i = like(t, u);
			if (i >= 0)
				likes.remove(i);
			else {
				JSONArray a = new JSONArray().put(o("userId", u.opt("id"), "time", now()));
				for (int j = 0; j < likes.length(); j++)
					a.put(likes.get(j));
				t.put("likes", a);
				message(t.opt("createrId"), u, 2, 2, t.opt("id"), 0, "赞了你的帖子");
			}
			return ok(i >= 0 ? "您已取消点赞" : "点赞成功").put("likesList", arr(likers(t)));
		});
		on("apptopic/getTopicLikesList.action", "", r -> {
			// A post's likes; with no post, the likes on the posts of userId, newest first.
			JSONObject u = r.user();
			List<JSONObject> likes = new ArrayList<>(), l = new ArrayList<>();
			for (JSONObject x : !r.s("topicId").isEmpty() ? where("topics", "id", r.s("topicId"))
					: u == null ? new ArrayList<JSONObject>() : where("topics", "createrId", u.opt("id")))
				for (int i = 0; i < x.getJSONArray("likes").length(); i++)
					likes.add(x.getJSONArray("likes").getJSONObject(i));
			likes.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
			for (JSONObject like : likes) {
				JSONObject w = find("users", like.opt("userId"));
				l.add(o("userId", "" + w.opt("id"), "nickName", name(w), "headImg", avatar(w), "createTime",
						minute(like.optString("time"))));
			}
			return o("likesList", arr(page(r, l)));
		});
		on("apptopic/getTopicReplyList.action", "", r -> {
			JSONObject u = r.user();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : page(r, where("topicReplies", "topicId", r.s("topicId")))) {
				JSONObject w = find("users", x.opt("userId")), parent = find("topicReplies", x.opt("parentId"));
				l.add(o("id", x.opt("id"), "createrId", x.opt("userId"), "createrName", name(w), "createrImg", avatar(w), "content",
						x.optString("content"), "likeCount", "" + x.getJSONArray("likes").length(), "createCountTime",
						ago(x.optString("time")), "isLike", u != null && has(x.getJSONArray("likes"), u.opt("id")) ? 1 : 0,
						"parentReply", parent == null ? null : o("createrName", name(find("users", parent.opt("userId"))), "content",
								parent.optString("content"))));
			}
			return o("success", true, "message", "", "replyList", arr(l));
		});
		on("apptopic/doTopicReply.action", "", r -> {
			JSONObject u = r.user(), t = find("topics", r.s("topicId")), parent = find("topicReplies", r.s("replyId"));
			if (u == null)
				return r.fail("请先登录", "006");
			if (t == null)
				return r.fail("帖子不存在");
			if (r.text("content").isEmpty())
				return r.fail("评论内容不能为空", "007");
			Object to = find("users", r.s("toUserId")) != null ? r.s("toUserId")
					: parent != null ? parent.opt("userId") : t.opt("createrId");
			JSONObject x = add("topicReplies", o("topicId", t.opt("id"), "userId", u.opt("id"), "content", r.text("content"),
					"parentId", parent == null ? 0 : parent.opt("id"), "toUserId", to, "likes", new JSONArray()));
			message(to, u, 2, 1, t.opt("id"), x.opt("id"), x.optString("content"));
			return ok("发表成功");
		});
		on("apptopic/doTopicReplyLikes.action", "", r -> {
			JSONObject u = r.user(), x = find("topicReplies", r.s("replyId"));
			if (u == null)
				return r.fail("请先登录", "006");
			if (x == null)
				return r.fail("评论不存在");
			if (has(x.getJSONArray("likes"), u.opt("id")))
				return r.fail("您已赞过");
			x.getJSONArray("likes").put(u.opt("id"));
			message(x.opt("userId"), u, 2, 2, x.opt("topicId"), x.opt("id"), "赞了你的评论");
			return ok("点赞成功");
		});
		on("apptopic/doAddTopicBase.action", "", r -> {
			JSONObject u = r.user(), c = find("categories", r.s("categoryId"));
			if (u == null)
				return r.fail("请先登录", "006");
			if (c == null || c.optInt("parentId") == 0)
				return r.fail("话题不存在");
			List<byte[]> files = r.files.containsKey("image") ? r.files.get("image") : new ArrayList<>();
			if (r.text("content").isEmpty() && files.isEmpty())
				return r.fail("请填写需要发表的内容", "007");
			JSONArray images = new JSONArray();
			for (byte[] f : files)
				images.put(upload(f));
			add("topics", o("categoryId", c.opt("id"), "createrId", u.opt("id"), "content", r.text("content").replace("\n", "<br>"),
					"images", images, "likes", new JSONArray(), "sharingCount", 0));
			UserApi.mission(u, "post");
			return ok("发表成功");
		});
		on("apptopic/doAddTopicBaseImage.action", "", r -> {
			JSONObject t = find("topics", r.s("topicId"));
			if (t == null)
				return r.fail("帖子不存在");
			for (byte[] f : r.files.containsKey("image") ? r.files.get("image") : new ArrayList<byte[]>())
				t.getJSONArray("images").put(upload(f));
			return ok("上传成功");
		});
		on("apptopic/doDelTopicBase.action", "status", r -> {
			JSONObject t = find("topics", r.s("topicId"));
			if (t == null)
				return r.fail("帖子不存在", "006");
			all("topics").remove(t);
			all("topicReplies").removeAll(where("topicReplies", "topicId", t.opt("id")));
			return ok("删除成功");
		});
		on("apppublic/doUserSharing.action", "", r -> {
			if (r.s("shareFlag").isEmpty() || r.s("shareId").isEmpty())
				return r.fail("参数错误", "007");
			JSONObject s = null;
			for (JSONObject x : where("shares", "shareFlag", r.s("shareFlag")))
				if (x.optString("shareId").equals(r.s("shareId")))
					s = x;
			if (s == null)
				s = add("shares", o("shareFlag", r.s("shareFlag"), "shareId", r.s("shareId"), "count", 0));
			s.put("count", s.optInt("count") + 1);
			JSONObject t = find("topics", r.s("shareId"));
			if (r.s("shareFlag").equals("3") && t != null)
				t.put("sharingCount", t.optInt("sharingCount") + 1);
			if (r.user() != null)
				UserApi.mission(r.user(), "share");
			return ok("分享成功");
		});

		on("appuser/getJoinList.action", "", r -> {
			// My posts (joinType 1), my replies to posts (2) and my news comments (3), newest first.
			JSONObject u = r.user();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : all("topics"))
				if (u != null && t.optString("createrId").equals(u.optString("id")))
					l.add(join(1, t, u, post(t, u)));
			for (JSONObject x : all("topicReplies"))
				if (u != null && x.optString("userId").equals(u.optString("id"))) {
					JSONObject t = find("topics", x.opt("topicId"));
					if (t == null)
						continue;
					JSONObject e = join(2, x, u, post(t, u));
					e.put("content", x.optString("content")).put("likeCount", "" + x.getJSONArray("likes").length());
					e.put("baseContent", UserApi.plain(t.optString("content"))).put("parentReply", parent(find("topicReplies", x.opt("parentId")), t));
					l.add(e);
				}
			for (JSONObject x : all("newsReplies"))
				if (u != null && x.optString("userId").equals(u.optString("id"))) {
					JSONObject n = find("news", x.opt("newsId"));
					if (n == null)
						continue;
					JSONObject parent = find("newsReplies", x.opt("parentId"));
					JSONArray pr = new JSONArray();
					if (parent != null)
						pr.put(o("userName", name(find("users", parent.opt("userId"))), "toUserName", "", "content",
								parent.optString("content")));
					l.add(o("joinType", 3, "time", x.optString("time"), "userImg", avatar(u), "userName", name(u), "thumb",
							url(n.optString("img0")), "content", x.optString("content"), "likeCount", "" + x.getJSONArray("likes").length(),
							"createTime", ago(x.optString("time")), "title", n.optString("title"), "parentReply", pr, "coverType",
							n.optInt("newsType") == 2 ? 3 : n.optInt("converShowType"), "baseId", n.opt("id"), "imgList", new JSONArray()));
				}
			l.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
			return o("joinList", arr(page(r, l)));
		});
	}

	/** A circle with its counts, as the lists read it. */
	static JSONObject category(JSONObject c, JSONObject u) throws JSONException {
		return o("id", c.opt("id"), "name", c.optString("name"), "thumb", url(c.optString("thumb")), "followCount",
				"" + (c.optJSONArray("followers") == null ? 0 : c.getJSONArray("followers").length()), "topicCount",
				"" + where("topics", "categoryId", c.opt("id")).size(), "isAttention",
				u != null && has(c.optJSONArray("followers"), u.opt("id")) ? 1 : 0);
	}

	/** A post as the lists and the detail read it; coverType follows the number of pictures (0, 1, more). */
	static JSONObject post(JSONObject t, JSONObject u) throws JSONException {
		JSONObject w = find("users", t.opt("createrId")), c = find("categories", t.opt("categoryId"));
		JSONArray images = t.getJSONArray("images"), list = new JSONArray();
		for (int i = 0; i < images.length(); i++)
			list.put(o("imgSrc", url(images.getString(i))));
		String time = t.optString("time");
		return o("id", t.opt("id"), "categoryId", t.opt("categoryId"), "categoryName", c.optString("name"), "categoryThumb",
				url(c.optString("thumb")), "createrId", t.opt("createrId"), "createrName", name(w), "createrImg", avatar(w),
				"createTime", minute(time), "createCountTime", ago(time), "content", html(t.optString("content")), "coverType",
				Math.min(images.length(), 2), "imageList", list, "sharingCount", "" + t.optInt("sharingCount"), "replyCount",
				"" + where("topicReplies", "topicId", t.opt("id")).size(), "likesCount", t.getJSONArray("likes").length(), "isLikes",
				u != null && like(t, u) >= 0 ? 1 : 0);
	}

	static int like(JSONObject t, JSONObject u) throws JSONException {
		JSONArray likes = t.getJSONArray("likes");
		for (int i = 0; i < likes.length(); i++)
			if (likes.getJSONObject(i).optString("userId").equals(u.optString("id")))
				return i;
		return -1;
	}

	static List<JSONObject> likers(JSONObject t) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray likes = t.getJSONArray("likes");
		for (int i = 0; i < likes.length(); i++)
			l.add(o("headImg", avatar(find("users", likes.getJSONObject(i).opt("userId")))));
		return l;
	}

	/** A "my participation" row built on a post p (as post() gives it). */
	static JSONObject join(int type, JSONObject record, JSONObject u, JSONObject p) throws JSONException {
		return o("joinType", type, "time", record.optString("time"), "baseId", p.opt("id"), "coverType", p.opt("coverType"),
				"userName", name(u), "userImg", avatar(u), "createTime", ago(record.optString("time")), "sharingCount", p.opt("sharingCount"),
				"replyCount", p.opt("replyCount"), "likeCount", "" + p.opt("likesCount"), "isLike", p.opt("isLikes"), "categoryName",
				p.opt("categoryName"), "categoryId", p.opt("categoryId"), "categoryThumb", p.opt("categoryThumb"), "content",
				UserApi.plain(p.optString("content")), "imgList", p.opt("imageList"));
	}

	/** The reply a reply answered: who wrote it, to whom, and what. */
	static JSONArray parent(JSONObject parent, JSONObject t) throws JSONException {
		JSONArray a = new JSONArray();
		if (parent != null)
			a.put(o("userName", name(find("users", parent.opt("userId"))), "toUserName", name(find("users",
					parent.optInt("parentId") == 0 ? t.opt("createrId") : parent.opt("toUserId"))), "content", parent.optString("content")));
		return a;
	}
}
