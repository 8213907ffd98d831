// Stands in for WeChat's sign-in API (https://api.weixin.qq.com/), which can't be reached here: the two calls
// that WXEntryActivity makes. sns/oauth2/access_token gives, for a code, the openid set in beltetec.weixin.openid
// and a new access token; sns/userinfo gives, for that token and openid, the nickname, headimgurl and sex set in
// beltetec.weixin.nickname, beltetec.weixin.avatar and beltetec.weixin.sex (1 man, 2 woman). With no openid set,
// or a token it did not give to that openid, it answers as WeChat does on a failure: an errcode and an errmsg.
package weixin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import portal.PortalServer.Req;

public class WeixinServer {

	/** The access tokens given, each with its openid. */
	static final Map<String, String> tokens = new ConcurrentHashMap<>();

	/** Listens on 127.0.0.1 (port 0: a free one) and returns its base address, the setting beltetec.weixin.api. */
	public static String start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/sns/", WeixinServer::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws IOException {
		System.out.println("WeixinServer " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8090));
	}

	static void handle(HttpExchange ex) throws IOException {
		byte[] body;
		try {
			body = answer(ex.getRequestURI().getPath(), new Req(ex, "")).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			body = "{\"errcode\":-1,\"errmsg\":\"system error\"}".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static JSONObject answer(String path, Req q) throws JSONException {
		String openid = System.getProperty("beltetec.weixin.openid");
		if (path.equals("/sns/oauth2/access_token")) {
			if (openid == null || q.s("code").isEmpty())
				return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, openid);
			return new JSONObject().put("access_token", token).put("openid", openid);
		}
		if (path.equals("/sns/userinfo")) {
			String given = tokens.get(q.s("access_token"));
			if (given == null || !given.equals(q.s("openid")) || !given.equals(openid))
				return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
			return new JSONObject().put("openid", openid).put("nickname", System.getProperty("beltetec.weixin.nickname", ""))
					.put("headimgurl", System.getProperty("beltetec.weixin.avatar", ""))
					.put("sex", Integer.parseInt(System.getProperty("beltetec.weixin.sex", "0")));
		}
		return new JSONObject().put("errcode", 40066).put("errmsg", "invalid url");
	}
}
