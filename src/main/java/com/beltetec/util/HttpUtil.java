/*
 * HTTP helpers on two stacks. The two static getJsonContent methods use HttpURLConnection and
 * return the raw body bytes, or null on failure. The instance GET and POST use the Apache
 * DefaultHttpClient and return the body text, or "" on failure. They report timeouts and IO errors
 * by posting to the instance handler, which toasts and dismisses the optional dialog.
 * postJsonContent1 sends JSON and lets exceptions reach the caller. Every request blocks the
 * calling thread. The static cookie store links the instance requests: the first one records its
 * client's store, and later ones attach it so session cookies carry over.
 */
package com.beltetec.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {

	private static final String TAG = "HttpUtil";
	/**
	 * Static, so one session is shared by every HttpUtil instance. It is filled by the first
	 * instance GET or POST.
	 */
	static CookieStore cookie = null;
	/**
	 * These values go in Message.what; the handler switches on them.
	 */
	public static final int CONN_FAILED = 0;
	public static final int REQUST_FAILED = 1;
	/**
	 * Optional; the handler dismisses it on failure only if it is showing. Success never dismisses
	 * it here.
	 */
	private ProgressDialog dialog;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so construct on the main
	 * thread. Requests may then run on a worker thread while toasts still appear. msg.obj is the
	 * Context for the toast; a connect timeout without one shows none.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CONN_FAILED:
				if (msg.obj != null)
					Toast.makeText((Context) msg.obj, "网络连接超时", Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;

			case REQUST_FAILED:
				Toast.makeText((Context) msg.obj, "网络请求失败", Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;
			}

		};
	};
	
	public HttpUtil(){};

	/**
	 * Give the dialog shown while the request runs, so a failure can close it.
	 */
	public HttpUtil(ProgressDialog dialog) {
		this.dialog = dialog;
	};

	/**
	 * Plain GET with no headers or cookies. Returns the whole body, or null for any status other
	 * than 200, a bad URL or an IO error. For example, a 404 yields null.
	 */
	public static byte[] getJsonContent(String path) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Reads in 1024-byte chunks into outStream until read returns -1.
		byte[] data = new byte[1024];
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// A 5 s connect and a 10 s read limit; exceeding either lands in the IOException catch
			// and returns null.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			int code = connection.getResponseCode();
			Log.i(TAG, "code = " + code);
			if (code == 200) {
				InputStream inputStream = connection.getInputStream();
				// 获取到返回的数据
				int len = 0;
				while ((len = inputStream.read(data)) != -1) {
					System.out.println("dee" + len);
					outStream.write(data, 0, len);
				}
				if (inputStream != null) {
					inputStream.close();
				}
				return outStream.toByteArray();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(path, "打开连接失败", e);
		}
		return null;
	}

	/**
	 * get方法，key/value作为请求头
	 * 
	 * @param path
	 * @param key
	 * @param value
	 * @return
	 */
	public static byte[] getJsonContent1(String path, String[] key,
			String[] value) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			// key must not be null; an empty array sends no headers. value needs at least
			// key.length entries, or indexing throws.
			if (key.length != 0) {
				for (int i = 0; i < key.length; i++) {
					connection.setRequestProperty(key[i], value[i]);
				}
			}

			int code = connection.getResponseCode();
			Log.i(TAG, "code = " + code);
			if (code == 200) {
				InputStream inputStream = connection.getInputStream();
				// 获取到返回的数据
				int len = 0;
				while ((len = inputStream.read(data)) != -1) {
					System.out.println("dee" + len);
					outStream.write(data, 0, len);
				}
				if (inputStream != null) {
					inputStream.close();
				}
				return outStream.toByteArray();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(path, "打开连接失败", e);
		}
		return null;
	}

	/**
	 * get方式提交数据
	 * 
	 * @param path
	 * @param key
	 * @param value
	 * @param myContext
	 */
	public String getJsonContent(String path, String[] key, String[] value,
			Context myContext) {

		// The query is built only when both arrays are non-null. Each value is UTF-8 URL-encoded
		// and a trailing "&" is left. For example, key {"a"} with value {"x y"} gives path?a=x+y&.
		if (key != null && value != null) {
			try {
				// "?" is always appended, so path must not already carry a query string.
				path = path + "?";
				for (int i = 0; i < key.length; i++) {
					path = path + key[i] + "=" + URLEncoder.encode(value[i], "utf-8") + "&";
				}
				System.out.println("path = " + path);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		System.out.println("path = " + path);
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(path);
		HttpParams params = new BasicHttpParams();
		// Only the connect timeout is set (10 s); no read timeout is given here.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		httpGet.setParams(params);
		HttpContext context = new BasicHttpContext();
		// Reuses the shared store when one exists. Otherwise this client's own store becomes the
		// shared one, so the next request sends the cookies this response sets.
		if (cookie != null) {
			context.setAttribute(ClientContext.COOKIE_STORE, cookie);
		} else {
			cookie = ((DefaultHttpClient) httpclient).getCookieStore();
		}

		try {
			HttpResponse httpResponse = httpclient.execute(httpGet, context);
			int resultCode = httpResponse.getStatusLine().getStatusCode();
			System.out.println("get_reSultCode = " + resultCode);
			// Any other status falls through to "" without a handler message, so callers cannot
			// tell it apart from an empty body.
			if (resultCode == 200) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					// Buffering reads the whole body into memory before it is decoded as UTF-8
					// text.
					HttpEntity entity2 = new BufferedHttpEntity(entity);
					InputStream inputStream = entity2.getContent();
					return getStringData(inputStream);
				}
			}
		} catch (ConnectTimeoutException e) {
			// Connect timeouts are reported as CONN_FAILED through the handler, which casts
			// myContext for the toast when one was given.
			Message message = new Message();
			message.what = CONN_FAILED;
			message.obj = myContext;
			handler.sendMessage(message);
		} catch (ClientProtocolException e) {
			// A protocol error is only logged; no message is sent, so no toast appears and the
			// dialog stays up.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Sent only with a Context, because the REQUST_FAILED branch casts msg.obj and toasts
			// without a null check.
			if (myContext != null) {
				Message message = new Message();
				message.what = REQUST_FAILED;
				message.obj = myContext;
				handler.sendMessage(message);
			}
		}
		return "";
	}

	/**
	 * 用HttpPost方式提交数据 String
	 * 
	 * @param path
	 * @param key
	 * @param value
	 * @param myContext
	 * @return
	 */
	public String postJsonContent(String path, String[] key, String[] value,
			Context myContext) {

		HttpPost httpPost = new HttpPost(path);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// With key null the form body is empty. value must be at least as long as key.
		if (key != null) {
			for (int i = 0; i < key.length; i++) {
				BasicNameValuePair valuePair = new BasicNameValuePair(key[i],
						value[i]);
				params.add(valuePair);
			}
		}

		try {

			// Form-encodes as UTF-8, so key {"name"} with value {"a b"} sends name=a+b.
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
			httpPost.setEntity(httpentity);
			HttpClient httpclient = new DefaultHttpClient();
			// A 20 s connect timeout, twice the GET's.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			HttpContext context = new BasicHttpContext();
			if (cookie != null) {
				context.setAttribute(ClientContext.COOKIE_STORE, cookie);
			} else {
				cookie = ((DefaultHttpClient) httpclient).getCookieStore();
			}
			HttpResponse httpResponse = httpclient.execute(httpPost, context);
			int resultCode = httpResponse.getStatusLine().getStatusCode();
			System.out.println("post_reSultCode = " + resultCode);

			if (resultCode == 200) {

				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					HttpEntity entity2 = new BufferedHttpEntity(entity);
					InputStream inputStream = entity2.getContent();
					// Safe to abort here because BufferedHttpEntity already holds the full body in
					// memory; the stream read next does not touch the connection.
					httpPost.abort();
					return getStringData(inputStream);
				}
			}
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException is an IOException, so this catch must stay above the
			// IOException one to report a timeout rather than a generic failure.
			Message message = new Message();
			message.what = CONN_FAILED;
			message.obj = myContext;
			handler.sendMessage(message);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "字符编码设置出错", e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (myContext != null) {
				Message message = new Message();
				message.what = REQUST_FAILED;
				message.obj = myContext;
				handler.sendMessage(message);
			}
		}
		// Reached on every failure path and on non-200 status; aborting releases the connection
		// before "" is returned.
		httpPost.abort();
		return "";
	}

	/**
	 * 用HttpPost方式提交数据 JsonObject
	 * 
	 * @param path
	 * @param jsonObj
	 * @param context1
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String postJsonContent1(String path, JSONObject jsonObj,
			Context context1) throws ClientProtocolException, IOException {

		// No timeout and no shared cookie store here. Network errors propagate to the caller, and
		// context1 is not used.
		HttpPost httpPost = new HttpPost(path);
		httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
		StringEntity sendEntity = new StringEntity(jsonObj.toString(), "utf-8");

		Log.e(TAG, jsonObj.toString());
		httpPost.setEntity(sendEntity);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpPost);

		int resultCode = httpResponse.getStatusLine().getStatusCode();
		Log.d(TAG, "reSultCode = " + resultCode);
		// The body is read whatever the status, so an error page comes back as if it were a
		// result; only the log shows the code.
		String retSrc = EntityUtils.toString(httpResponse.getEntity());
		if (resultCode != 200) {
			Log.e(TAG, "请求失败, reCode = " + httpResponse.getStatusLine().getStatusCode());
		}
		return retSrc;
	}

	/**
	 * 获取字节数据
	 * 
	 * @param inputStream
	 * @return
	 */
	private static byte[] getByteData(InputStream inputStream) {
		byte[] buf = new byte[1024];
		List<Byte> list = new ArrayList<Byte>();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		try {
			int len = 0;
			while ((len = inputStream.read(buf)) != -1) {
				System.out.println("dee = " + len);
				outStream.write(buf, 0, len);
				Byte[] temp = new Byte[len];
				for (int i = 0; i < len; i++) {
					temp[i] = buf[i];
				}
				list.addAll(Arrays.asList(temp));
			}
			if (inputStream != null) {
				inputStream.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		Byte[] arrByte = list.toArray(new Byte[list.size()]);
		byte[] bytes = new byte[arrByte.length];
		for (int i = 0; i < arrByte.length; i++) {
			bytes[i] = arrByte[i];
		}
		return bytes;
	}

	/**
	 * 获取字符数据
	 * 
	 * @param inputStream
	 * @return
	 */
	private static String getStringData(InputStream inputStream) {
		// readLine drops line breaks, so a body "a\nb" comes back as "ab". On an IOException the
		// text read so far is returned.
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream, "utf-8"));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Fetches one fixed URL and prints it as text; new String(a) throws NullPointerException if
	 * the fetch returned null.
	 */
	public static void main(String[] args) {
		byte[] a = getJsonContent("http://192.168.1.100:8080/oa/mobile/user/findMenuPermissions.do");
		System.out.println(new String(a));
	}
}
