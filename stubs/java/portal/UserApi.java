// Stands in for the app's server (ServerUrl.SERVER): the account endpoints (verification codes, register, login,
// third-party login, passwords, profile, avatar, phone binding), the my-tab dashboard and messages, feedback,
// the gold shop (prizes, exchanges, draws, records) and gold tasks, and the app-open count.
package portal;

import static portal.PortalServer.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserApi {

	/** The codes issued, by phone and type ("2" register, "1" forgot password or phone binding). */
	static final Map<String, String> codes = new HashMap<>();
	static final Random random = new Random();

	static void register() {
		on("appuser/findUserVerifyCode.action", "", r -> {
			String phone = r.des("telephone"), type = r.s("typeCode");
			if (phone == null || !phone.matches("1\\d{10}"))
				return r.fail("请输入正确的手机号", "007");
			if (!type.equals("1") && !type.equals("2"))
				return r.fail("类型错误", "010");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone + "|" + type, code);
			out.println("验证码 " + phone + " " + code);
			return ok("验证码已发送");
		});
		on("appuser/userRegister.action", "", r -> {
			String phone = r.des("telephone"), password = r.des("password");
			if (phone == null || password == null || password.isEmpty())
				return r.fail("手机号和密码不能为空", "007");
			if (!where("users", "telephone", phone).isEmpty())
				return r.fail("该手机号已注册", "003");
			String check = code(phone, r.s("verifyCode"), "2");
			if (check != null)
				return r.fail(check, "012");
			JSONObject u = add("users", o("telephone", phone, "password", password, "sex", 1, "certificationPhone", "", "isTtk", 0,
					"gold", 100));
			u.put("nickName", "用户" + phone.substring(7)).put("headImg", "img/avatar" + u.opt("id") + ".png");
			return ok("注册成功");
		});
		on("appuser/userLogin.action", "", r -> {
			String phone = r.des("telephone"), password = r.des("password");
			List<JSONObject> l = where("users", "telephone", phone);
			if (phone == null || phone.isEmpty() || l.isEmpty())
				return r.fail("该手机号未注册", "006");
			JSONObject u = l.get(0);
			if (!u.optString("password").equals(password))
				return r.fail("密码错误", "004");
			mission(u, "login");
			return ok("登录成功").put("appUser", appUser(u));
		});
		on("appuser/doThreePartyLogin.action", "", r -> {
			String id = r.des("loginId");
			if (id == null || id.isEmpty())
				return r.fail("登录失败", "007");
			List<JSONObject> l = where("users", "loginId", id);
			JSONObject u = l.isEmpty() ? add("users", o("loginId", id, "telephone", "", "password", "", "nickName", r.raw("nickName"),
					"headImg", r.s("headImg"), "sex", r.s("sex").equals("女") ? 0 : 1, "certificationPhone", "", "isTtk", 0, "gold", 100))
					: l.get(0);
			mission(u, "login");
			return ok("登录成功").put("appUser", appUser(u));
		});
		on("appuser/findUserPassword.action", "", r -> {
			String phone = r.des("telephone"), password = r.des("newPassword");
			List<JSONObject> l = where("users", "telephone", phone);
			if (phone == null || password == null || password.isEmpty())
				return r.fail("手机号和密码不能为空", "007");
			if (l.isEmpty())
				return r.fail("该手机号未注册", "006");
			String check = code(phone, r.s("verifyCode"), "1");
			if (check != null)
				return r.fail(check, "012");
			l.get(0).put("password", password);
			return ok("找回成功");
		});
		on("appuser/modifyUserPassword.action", "", r -> {
			String phone = r.des("telephone"), old = r.des("oldPassword"), password = r.des("newPassword");
			List<JSONObject> l = where("users", "telephone", phone);
			if (phone == null || phone.isEmpty() || l.isEmpty())
				return r.fail("该账号未绑定手机号", "006");
			if (!l.get(0).optString("password").equals(old))
				return r.fail("原密码错误", "005");
			if (password == null || password.isEmpty())
				return r.fail("新密码不能为空", "007");
			l.get(0).put("password", password);
			return ok("修改成功");
		});
		on("appuser/preUserModif.action", "", r -> {
			JSONObject u = r.user();
			if (u == null)
				return r.fail("请先登录", "006");
			if (!r.files.containsKey("avatarFile"))
				return r.fail("请选择头像", "007");
			u.put("headImg", upload(r.files.get("avatarFile").get(0)));
			return ok("上传成功").put("headImg", avatar(u));
		});
		on("appuser/getPreUserInfo.action", "", r -> {
			JSONObject u = r.user();
			if (u == null)
				return r.fail("用户不存在", "006");
			return o("success", true, "fttUser", o("id", u.opt("id"), "headImg", avatar(u), "nickName", name(u), "certificationPhone",
					u.optString("certificationPhone"), "sex", u.optInt("sex"), "isTtk", u.optInt("isTtk")));
		});
		on("appuser/modifyUserInfo.action", "", r -> {
			JSONObject u = r.user();
			if (u == null)
				return r.fail("请先登录", "006");
			if (r.text("nickName").isEmpty())
				return r.fail("昵称不能为空", "007");
			u.put("nickName", r.text("nickName"));
			if (r.s("sex").equals("0") || r.s("sex").equals("1"))
				u.put("sex", Integer.parseInt(r.s("sex")));
			return ok("修改成功");
		});
		on("appuser/doUserDemand.action", "", r -> {
			JSONObject u = r.user();
			String phone = r.s("certificationPhone");
			if (u == null)
				return r.fail("请先登录", "006");
			// The code was asked for with the phone DES3-encoded and typeCode 1; this call sends the phone plain.
			String check = code(phone, r.s("verifyCode"), "1");
			if (check != null)
				return r.fail(check, "012");
			u.put("certificationPhone", phone).put("isTtk", 1);
			return ok("绑定成功");
		});
		on("appuser/getUserIndex.action", "", r -> {
			JSONObject u = r.user();
			if (u == null)
				return r.fail("请先登录", "006");
			int follows = 0, unread = 0;
			for (JSONObject c : all("categories"))
				follows += has(c.optJSONArray("followers"), u.opt("id")) ? 1 : 0;
			for (JSONObject m : where("messages", "toUserId", u.opt("id")))
				unread += m.optBoolean("read") ? 0 : 1;
			return o("userIndex", new JSONArray().put(o("userImg", avatar(u), "userName", name(u), "attentionCount", "" + follows,
					"toMsgCount", unread, "topicCount", "" + where("topics", "createrId", u.opt("id")).size(), "isTtk", u.optInt("isTtk"))));
		});
		on("appuser/getUserMessage.action", "", r -> {
			JSONObject u = r.user();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject m : page(r, u == null ? new ArrayList<JSONObject>() : where("messages", "toUserId", u.opt("id")))) {
				m.put("read", true);
				JSONObject row = message(m);
				if (row != null)
					l.add(row);
			}
			return o("messageList", arr(l));
		});
		on("appuser/doAppFeedback.action", "", r -> {
			if (r.raw("feedBack").isEmpty())
				return r.fail("反馈内容不能为空", "007");
			add("feedbacks", o("userId", r.s("userId"), "feedBack", r.raw("feedBack"), "contactInfo", r.raw("contactInfo")));
			return ok("提交成功");
		});
		on("appuser/doOpenFtt.action", "", r -> {
			if (r.user() != null)
				mission(r.user(), "open");
			return ok("欢迎使用");
		});

		on("appuser/getPushShopImage.action", "", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject b : all("banners"))
				l.add(o("thumb", url(b.optString("thumb"))));
			return o("shopImgList", arr(l));
		});
		on("appuser/getShopPrizeList.action", "", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject p : page(r, all("prizes")))
				l.add(o("id", "" + p.opt("id"), "name", p.optString("name"), "gold", "" + p.optInt("gold"), "thumb",
						url(p.optString("thumb")), "conversionType", p.optInt("conversionType")));
			return o("shopPrizeList", arr(l));
		});
		on("appuser/getShopPrizeDetail.action", "", r -> {
			JSONObject p = find("prizes", r.s("shopId"));
			if (p == null)
				return r.fail("奖品不存在", "006");
			return o("shopPrize", o("id", "" + p.opt("id"), "thumb", url(p.optString("thumb")), "name", p.optString("name"), "gold",
					"" + p.optInt("gold"), "conversionType", p.optInt("conversionType"), "stock", p.optInt("stock"), "intro",
					html(p.optString("intro")), "process", p.optString("process"), "attention", p.optString("attention"), "endDate",
					p.optString("endDate")));
		});
		on("appuser/doGoldToPrize.action", "result", r -> {
			// result: 1 exchanged / won, 2 drew and lost, 3 none left, 4 not enough gold, 0 other failures.
			JSONObject u = r.user(), p = find("prizes", r.s("shopId"));
			if (u == null)
				return r.fail("请先登录");
			if (p == null)
				return r.fail("奖品不存在");
			boolean draw = p.optInt("conversionType") != 0;
			if (draw != r.s("type").equals("1"))
				return r.fail("类型错误");
			if (draw && p.optString("endDate").compareTo(now()) < 0)
				return r.fail("抽奖已结束");
			// goldNum is the gold the app showed and the user agreed to pay: it is charged only while it is the price.
			int cost = r.i("goldNum", -1);
			if (cost != p.optInt("gold"))
				return r.fail("奖品金币已变化，请刷新后重试");
			if (p.optInt("stock") <= 0)
				return o("result", 3, "message", "奖品已经抽完");
			if (u.optInt("gold") < cost)
				return o("result", 4, "message", "金币不够");
			u.put("gold", u.optInt("gold") - cost);
			// A draw wins every second time the same user draws the same prize (the 2nd, the 4th, ...).
			int draws = 1;
			for (JSONObject c : where("conversions", "prizeId", p.opt("id")))
				draws += c.optString("userId").equals(u.optString("id")) ? 1 : 0;
			boolean won = !draw || draws % 2 == 0;
			if (won)
				p.put("stock", p.optInt("stock") - 1);
			String start = now(), end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 86400000));
			add("conversions", o("userId", u.opt("id"), "prizeId", p.opt("id"), "conversionType", draw ? 1 : 0, "isSuccess", 1,
					"isLuck", won, "luckNum", String.format(draw ? "%07d" : "%08d", random.nextInt(draw ? 10000000 : 100000000)),
					"startDate", start.substring(0, 10), "endDate", draw ? p.optString("endDate").substring(0, 10) : end));
			return o("result", won ? 1 : 2, "message", draw ? (won ? "恭喜您中奖了" : "很遗憾，没有中奖") : "兑换成功", "goldNum",
					"" + u.optInt("gold"));
		});
		on("appuser/getGoldNumber.action", "", r -> {
			JSONObject u = r.user();
			if (u == null)
				return r.fail("请先登录", "006");
			return o("success", true, "goldNum", "" + u.optInt("gold"));
		});
		on("appuser/getConversionList.action", "", r -> {
			JSONObject u = r.user();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : page(r, u == null ? new ArrayList<JSONObject>() : where("conversions", "userId", u.opt("id")))) {
				JSONObject p = find("prizes", c.opt("prizeId"));
				l.add(o("id", "" + c.opt("id"), "thumb", url(p.optString("thumb")), "gold", "" + p.optInt("gold"), "name",
						p.optString("name"), "conversionType", c.optInt("conversionType"), "isSuccess", c.optInt("isSuccess"), "isLuck",
						c.optBoolean("isLuck")));
			}
			return o("conversionList", arr(l));
		});
		on("appuser/getConversionInfo.action", "", r -> {
			JSONObject c = find("conversions", r.s("conversionId"));
			if (c == null)
				return r.fail("记录不存在", "006");
			return o("info", o("luckNum", c.optString("luckNum"), "isSuccess", c.optInt("isSuccess"), "isLuck", c.optBoolean("isLuck"),
					"startDate", c.optString("startDate"), "endDate", c.optString("endDate"), "prizeId", "" + c.opt("prizeId")));
		});
		on("appuser/getGoldMissionList.action", "", r -> {
			JSONObject u = r.user();
			List<JSONObject> l = new ArrayList<>();
			int done = 0;
			for (JSONObject m : all("missions")) {
				boolean d = u != null && today().equals(m.optJSONObject("done") == null ? null : m.getJSONObject("done").optString("" + u.opt("id")));
				done += d ? 1 : 0;
				l.add(o("ID", "" + m.opt("id"), "name", m.optString("name"), "goldNumber", "" + m.optInt("goldNumber"), "isFinished",
						d ? 1 : 0));
			}
			return o("finishNumber", "" + done, "missionList", arr(l));
		});
		on("appuser/getGoldMissionInfo.action", "", r -> {
			JSONObject m = find("missions", r.s("missionId"));
			if (m == null)
				return r.fail("任务不存在", "006");
			return o("missionInfo", o("missionType", m.optString("missionType"), "introduction", html(m.optString("introduction"))));
		});
	}

	/** null when code is the one issued to phone for type (it is then used up), else why not. */
	static String code(String phone, String code, String type) {
		String issued = codes.get(phone + "|" + type);
		if (code.isEmpty())
			return "请输入验证码";
		if (issued == null)
			return "请先获取验证码";
		if (!issued.equals(code))
			return "验证码错误";
		codes.remove(phone + "|" + type);
		return null;
	}

	static JSONObject appUser(JSONObject u) throws JSONException {
		return o("id", "" + u.opt("id"), "telephone", u.optString("telephone"), "headImg", avatar(u), "nickName", name(u));
	}

	static String today() {
		return now().substring(0, 10);
	}

	/** The first time today the user does what a gold task asks (login, open, newsReply, post, share), its gold is paid. */
	static void mission(JSONObject u, String action) throws JSONException {
		for (JSONObject m : where("missions", "action", action)) {
			if (m.optJSONObject("done") == null)
				m.put("done", new JSONObject());
			if (today().equals(m.getJSONObject("done").optString("" + u.opt("id"))))
				continue;
			m.getJSONObject("done").put("" + u.opt("id"), today());
			u.put("gold", u.optInt("gold") + m.optInt("goldNumber"));
		}
	}

	/** A post's HTML as the lists that show it with setText need it (the message list, my participation). */
	static String plain(String html) {
		return html.replace("<br>", "\n").replaceAll("<[^>]*>", "");
	}

	/** A message row as the message list reads it; null when what it is about is gone. */
	static JSONObject message(JSONObject m) throws JSONException {
		JSONObject from = find("users", m.opt("fromUserId")), row = o("headImg", avatar(from), "userName", name(from), "createTime",
				ago(m.optString("time")), "dataType", m.optInt("dataType"), "msgType", m.optInt("msgType"), "replyId",
				"" + m.opt("replyId"), "userId", "" + m.opt("fromUserId"), "baseId", "" + m.opt("baseId"), "content",
				m.optString("content"));
		if (m.optInt("dataType") == 1) {
			JSONObject n = find("news", m.opt("baseId"));
			if (n == null)
				return null;
			JSONArray imgs = new JSONArray();
			int shown = n.optInt("converShowType") == 2 ? 3 : n.optInt("converShowType") == 1 ? 1 : 0;
			for (int i = 0; i < shown; i++)
				imgs.put(o("imgSrc", url(n.optString("img" + i))));
			return row.put("newsType", n.optInt("newsType")).put("title", n.optString("title")).put("thumb", url(n.optString("img0")))
					.put("imgList", imgs).put("coverType", n.optInt("converShowType")).put("categoryId", "").put("categoryThumb", "")
					.put("categoryName", "");
		}
		JSONObject t = find("topics", m.opt("baseId"));
		if (t == null)
			return null;
		JSONObject p = TopicApi.post(t, null);
		return row.put("newsType", 0).put("title", plain(t.optString("content"))).put("thumb", "").put("imgList", p.get("imageList"))
				.put("coverType", p.get("coverType")).put("categoryId", "" + p.opt("categoryId")).put("categoryThumb",
						p.get("categoryThumb")).put("categoryName", p.get("categoryName"));
	}
}
