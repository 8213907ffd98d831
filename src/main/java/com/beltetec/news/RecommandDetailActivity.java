/*
 * Shows one news article with its related articles and a paged comment list, reading the article
 * id from the "id" extra or decrypting it from a link's "ID" query parameter. The detail is drawn
 * first from the JSON cached in SQLite for that id, then fetched from the server, re-cached and
 * drawn again through analysisJson. Comments load page by page through messageListData:
 * pull-to-refresh restarts at page 1, and scrolling near the end asks for the next page, with
 * contro letting only one such request run at a time. A popup window writes new comments or
 * replies, keyed by parentId, while subscribe, collect and share actions post to the server or go
 * through SharePop.
 */
package com.beltetec.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.DatabaseHelper;
import com.beltetec.command.ServerUrl;
import com.beltetec.my.LoginActivity;
import com.beltetec.news.MessageAdapter.Reply;
import com.beltetec.util.BitmapUtil;
import com.beltetec.util.DES3Utils;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.beltetec.util.URLDrawable;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RecommandDetailActivity extends Activity implements OnClickListener {

	// 相关新闻列表数据
	private List<String> list = new ArrayList<String>();
	/**
	 * Kept parallel to list: the related article at index i has its title in list and its id here,
	 * so a click on row i opens idList.get(i).
	 */
	private List<String> idList = new ArrayList<String>();

	// 相关新闻列表适配器
	private ArrayAdapter<String> aboutAdapter;
	private ListView aboutListView;
	/**
	 * isSub mirrors the label's isSubscribe flag from the last parsed detail and is handed to the
	 * channel screen.
	 */
	private boolean isSub, isReplyTopic = true;
	/**
	 * Id of the label parsed from the detail; it is sent with subscribe and collect requests and
	 * passed on when a related article or the channel is opened.
	 */
	private int thisLabelId;
	private TextView qqShare, pengyouquanShare, weixinShare, weiboShare;
	// 文章id，get过来的
	private String newsId;
	private SwipeRefreshLayout refreshLayout;
	// 软键盘父类
	private FrameLayout fl, fl_message;
	// 返回按钮
	private ImageView back;
	private TextView tv_publish;
	private TextView tv_cancle;
	// 标签名字
	private TextView tv_label_name, tv_msgCount;
	// 取消订阅按钮
	private TextView tv_cancle_channel;
	// 评论分页的起始页和每页条数
	private int START = 1, COUNT = 10;
	// 文章转发，文章评论，文章分享，文章更多分享，文章收藏，当前标签订阅 按钮
	private TextView tv_share_more;
	private ImageView iv_share, labelImage, status;
	private TextView tv_comments;
	private ImageView iv_collect;
	private TextView tv_sub_channel;
	private TextView tv_title, tv_detail_comming_and_time;
	private TextView tv_html;
	// 底部加载更多 ，计数器，是否开启加载更多
	private TextView foot_text;
	private ProgressBar foot_bar;
	/**
	 * Gate for load-more: set false when a next page is requested and back to true when that
	 * request succeeds or fails, so fast scrolling cannot fire several page requests at once.
	 */
	private boolean contro = true;
	/**
	 * Holds the next collect action, "add" when the article is not collected and "del" when it is;
	 * it stays null until a detail has been parsed, and onClick skips collecting while it is null.
	 */
	private String flag;
	/**
	 * subCount and logoUrl come from the label object in the detail JSON and are only forwarded to
	 * the channel screen by channelClick.
	 */
	private String subCount;
	private String logoUrl;
	// 会滑动的布局
	private NestedScrollView mScrollView;
	private EditText et_content;

	// 评论回复listview
	private ListView listView;

	// 下拉刷新底部加载更多view
	private LinearLayout foot;
	private List<MessageItem> messageList = new ArrayList<MessageItem>();
	private MessageAdapter messageAdapter;
	/**
	 * Parent of the comment being written: "0" for a comment on the article itself, otherwise the
	 * id of the reply being answered; sendMessage sends it as is.
	 */
	private String parentId;
	// 评论回复popwind
	private PopupWindow popWindow;
	private RelativeLayout rl_share;
	private LinearLayout height,contentView;
	private DatabaseHelper database;
	private ProgressDialog dialog;
	private SQLiteDatabase db;
	private Context context;
	/**
	 * Share helper built over rl_share; analysisJson fills in its title, text, image and URL, and
	 * the share buttons and onNewIntent call into it.
	 */
	private SharePop pop;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommand_detail);
		// Must run first: it sets context and creates dialog and the comment popup, all of which
		// the following lines use.
		initWidgets();
		database = new DatabaseHelper(context);
		db = database.getWritableDatabase();
		dialog.setMessage("加载中...");
		dialog.show();
		// Created before loadLocalData because analysisJson writes share data into pop as soon as
		// a cached detail is parsed.
		pop = new SharePop(rl_share, this);
		pop.initPopupWindow();

		back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		tv_comments.setOnClickListener(this);
		fl_message.setOnClickListener(this);
		tv_share_more.setOnClickListener(this);
		tv_cancle_channel.setOnClickListener(this);
		tv_sub_channel.setOnClickListener(this);
		iv_collect.setOnClickListener(this);

		weiboShare.setOnClickListener(this);
		qqShare.setOnClickListener(this);
		weixinShare.setOnClickListener(this);
		pengyouquanShare.setOnClickListener(this);
		
		labelImage.setOnClickListener(new channelClick());
		tv_label_name.setOnClickListener(new channelClick());

		// The adapter wraps list itself, so analysisJson only has to add titles and call
		// notifyDataSetChanged; it must exist before loadLocalData runs.
		aboutAdapter = new ArrayAdapter<String>(this, R.layout.list_ablout_view, R.id.about_list_title, list);
		aboutListView.setAdapter(aboutAdapter);

		messageAdapter = new MessageAdapter(messageList, this, true, new MessageReply());
		// The empty view shows "暂无评论" while messageList has no items.
		RecommandItemFragment.setEmptyView(listView, context, "暂无评论");
		listView.setDivider(null);
		listView.setAdapter(messageAdapter);
		messageAdapter.setUrl(ServerUrl.ZAM_NEWS_REPLY);
		messageAdapter.setmListView(listView);

		// 下拉刷新颜色设置
		refreshLayout.setColorSchemeResources(R.color.topcolor, android.R.color.holo_blue_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				// Refresh restarts paging at page 1 and clears the old comments first, so the
				// fresh first page is not appended behind them; the article detail itself is not
				// reloaded here.
				START = 1;
				messageList.clear();
				messageAdapter.notifyDataSetChanged();
				messageListData(START, COUNT);

			}
		});

		// Loads the next page when scrolling downward comes within 200 pixels of the content's
		// end: with content 3000 high, viewport 1800 and scrollY 1000, 3000 - 200 <= 1800 + 1000
		// holds and a load starts. Nothing loads while messageList is empty, so the first page
		// must arrive before paging goes on.
		mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// 向下滑动
				if (oldScrollY - scrollY < 0) {
					// 滑动到底部
					if (mScrollView.getChildAt(0).getMeasuredHeight() - 200 <= v.getHeight() + v.getScrollY()
							&& messageList.size() > 0) {
						// 显示底部加载更多

						if (contro) {
							foot.setVisibility(View.VISIBLE);
							// Closed here and reopened only in the response callbacks of
							// messageListData, so later scroll events are ignored until this
							// request ends.
							contro = false;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// START moves to the next page number only inside the delayed
									// task, 500 ms after the footer appears; onFailure steps it
									// back for pages past the first.
									START++;
									messageListData(START, COUNT);
								}
							}, 500);

						}

					}

				}
			}
		});

		aboutListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(RecommandDetailActivity.this, RecommandDetailActivity.class);
				// Opens another copy of this screen for the clicked related article, carrying the
				// current label id along.
				intent.putExtra("id", idList.get(position));
				intent.putExtra("labelId", thisLabelId);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);

			}
		});

		Uri data = getIntent().getData();
		// An id passed as an extra takes precedence over one carried in the link data.
		if (getIntent().getStringExtra("id") != null) {
			newsId = getIntent().getStringExtra("id");
		} else if (data != null) {
			try {
				// Spaces are stripped from the query value before DES3Utils.decode; if decoding
				// throws, the exception is printed and newsId stays null.
				newsId = DES3Utils.decode(data.getQueryParameter("ID").replaceAll(" ", ""));
				System.out.println("id = " + data.getQueryParameter("ID"));
				// Written back into the intent because sendMessage, collect and the share URL read
				// "id" from the intent rather than from newsId.
				getIntent().putExtra("id", newsId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 加载本地保存的详情数据
		loadLocalData();

		// 获取评论回复listview数据
		messageListData(START, COUNT);
	}

	@SuppressWarnings("deprecation")
	private void initWidgets() {
		context = this;
		dialog = new ProgressDialog(context);
		tv_html = (TextView) findViewById(R.id.detail_content_html);
		aboutListView = (ListView) findViewById(R.id.about_news_list);
		back = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.comments_list);
		rl_share = (RelativeLayout) findViewById(R.id.main_background);
		iv_share = (ImageView) findViewById(R.id.detail_comment_share);
		fl = (FrameLayout) findViewById(R.id.fl);
		tv_comments = (TextView) findViewById(R.id.detail_comment_edit);
		mScrollView = (NestedScrollView) findViewById(R.id.news_scroll);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		foot = (LinearLayout) findViewById(R.id.foot_view);
		foot_text = (TextView) findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) findViewById(R.id.bar);
		fl_message = (FrameLayout) findViewById(R.id.detail_comment_number);
		height = (LinearLayout) findViewById(R.id.ll_height);
		status = (ImageView) findViewById(R.id.statusbar_image_bg);
		tv_title = (TextView) findViewById(R.id.detail_title);
		tv_detail_comming_and_time = (TextView) findViewById(R.id.detail_comming_and_time);
		labelImage = (ImageView) findViewById(R.id.channel_image);
		tv_label_name = (TextView) findViewById(R.id.channel_name);
		tv_share_more = (TextView) findViewById(R.id.more_share);
		tv_cancle_channel = (TextView) findViewById(R.id.cancel_subcribe);
		tv_sub_channel = (TextView) findViewById(R.id.detail_subscribe);
		iv_collect = (ImageView) findViewById(R.id.detail_comment_collect);
		tv_msgCount = (TextView) findViewById(R.id.comment_number);
		weiboShare = (TextView) findViewById(R.id.weibo_share);
		qqShare = (TextView) findViewById(R.id.qq_share);
		weixinShare = (TextView) findViewById(R.id.weixin_share);
		pengyouquanShare = (TextView) findViewById(R.id.pengyouquan_share);
		contentView = (LinearLayout) findViewById(R.id.content_view);
		initPopupWindow();
	}

	/**
	 * 加载本地有缓存的详情，
	 */
	private void loadLocalData() {
		String[] colums = { "newsid", "json" };
		String[] s = { String.valueOf(newsId) };
		// Cached detail rows are keyed by newsid, and detail() keeps at most one per article by
		// deleting before it inserts.
		Cursor c = db.query(database.newsdetail, colums, "newsid=?", s, null, null, null);
		// detail() sits inside this try, so the server request starts only when every cached row
		// parses; with no cached row the loop does nothing and the request starts straight away.
		try {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				// Column 1 is "json", the raw server response stored by database.insertNewsDetail.
				JSONObject jsonObject = new JSONObject(c.getString(1));
				analysisJson(jsonObject);
			}
			// 刷新详情
			detail();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 详情
	 */
	private void detail() {
		RequestParams params = new RequestParams();
		params.put("newsId", newsId);

		// labelId falls back to "0" when the intent has no string extra under that key.
		if (getIntent().getStringExtra("labelId") != null) {
			params.put("labelId", getIntent().getStringExtra("labelId"));
		} else {
			params.put("labelId", "0");
		}
		params.put("userId", SavaData.getId(context));
		// The sign is the upper-cased MD5 of one constant, so the same value goes with every
		// request in this class.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		Loopj.get(ServerUrl.NEWS_DETAIL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				// Cleared before parsing because analysisJson appends to list and idList, and a
				// cached detail may already have filled them.
				list.clear();
				idList.clear();
				String[] s = { newsId };
				// The old cached row is deleted before the new response is stored, so the next
				// visit shows this latest copy.
				db.delete(database.newsdetail, "newsid=?", s);
				try {
					database.insertNewsDetail(newsId, arg2);
					JSONObject jsonObject = new JSONObject(arg2);
					analysisJson(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				// On failure the dialog is closed but any detail already shown from the cache
				// stays on screen.
				dialog.dismiss();
			}
		});
	}

	private void analysisJson(JSONObject jsonObject) {
		JSONObject objectLabel;
		try {
			// Only the first element of "newsInfo" is used; a missing key or empty array throws,
			// and the outer catch then skips all rendering.
			objectLabel = jsonObject.getJSONArray("newsInfo").getJSONObject(0);
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).showImageOnLoading(R.drawable.moren) // 图片加载中显示的图片
					.showImageForEmptyUri(R.drawable.jiazashib) // uri为空的时候的用于显示的图片
					.showImageOnFail(R.drawable.jiazashib) // 加载失败的时候的图片
					.build();

			JSONArray jsonArray = null;
			JSONObject object = null;
			jsonArray = objectLabel.getJSONArray("label");
			// isNull is true for an index past the end, so an empty "label" array takes the else
			// branch and hides both subscribe buttons.
			if (!jsonArray.isNull(0)) {
				object = jsonArray.getJSONObject(0);
				subCount = object.getString("subscribeCount");
				logoUrl = object.getString("labelImg");
				ArrayList<String> arrayList = new ArrayList<>();
				arrayList.add(getIntent().getStringExtra("image0"));
				pop.setImage(getIntent().getStringExtra("image0"));
				pop.setImageList(arrayList);
				pop.setTitle(objectLabel.getString("title"));
				ImageLoader.getInstance().displayImage(logoUrl, labelImage, options);
				String name = object.getString("labelName");
				tv_label_name.setText(name);

				// When isSubscribe is 1 both subscribe buttons are hidden; otherwise only the
				// subscribe button is shown.
				if (object.getInt("isSubscribe") == 1) {
					isSub = true;
					tv_cancle_channel.setVisibility(View.GONE);
					tv_sub_channel.setVisibility(View.GONE);
				} else {
					isSub = false;
					tv_cancle_channel.setVisibility(View.GONE);
					tv_sub_channel.setVisibility(View.VISIBLE);
				}
				thisLabelId = object.getInt("id");
			} else {
				tv_cancle_channel.setVisibility(View.GONE);
				tv_sub_channel.setVisibility(View.GONE);
			}
			// 加载新闻详情，时间、标题
			tv_title.setText(objectLabel.getString("title"));
			// 设置新闻正文
			try {
				// Returns an empty URLDrawable at once so Html.fromHtml does not wait on the
				// network; the bitmap is filled in later from the load callback.
				ImageGetter imgGetter = new ImageGetter() {

					@Override
					public Drawable getDrawable(String source) {
						final URLDrawable urlDrawable = new URLDrawable();
						ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									// Scales the image to the TextView's measured width: with a
									// view 1080 wide and an image 540 by 300, proportion is 2.0,
									// so zoomDrawable is asked for 1010 (1080 - 70) by 600.
									float proportion = (float) RecommandDetailActivity.this.tv_html.getMeasuredWidth()
											/ loadedImage.getWidth();
									Bitmap bitmap = BitmapUtil.zoomDrawable(loadedImage,
											RecommandDetailActivity.this.tv_html.getMeasuredWidth() - 70,
											loadedImage.getHeight() * proportion);
									urlDrawable.bitmap = bitmap;
									urlDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
									RecommandDetailActivity.this.tv_html.invalidate();
									// Setting the same text again makes the TextView lay its spans
									// out anew, so the drawable's new bounds take effect;
									// invalidate alone would only redraw.
									RecommandDetailActivity.this.tv_html
											.setText(RecommandDetailActivity.this.tv_html.getText());
								}
							}
						});
						return urlDrawable;
					}
				};

				String html = objectLabel.getString("content");
				tv_html.setText(Html.fromHtml(html, imgGetter, null));
				// The introduction is HTML, so it is converted and reduced to plain text for the
				// share message.
				pop.setText(Html.fromHtml(objectLabel.getString("introduction")).toString());
				try {
					// The share link is built from the "id" extra, which after a deep link holds
					// the decoded id.
					pop.setUrl(ServerUrl.SERVER + "news_shar.html?ID=" + getIntent().getStringExtra("id"));
					System.out.println(ServerUrl.SERVER + "news_shar.html?ID+="
							+ DES3Utils.encode(getIntent().getStringExtra("id")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				tv_detail_comming_and_time.setText(objectLabel.getString("source") + "   " + objectLabel.getString("releaseTime"));
				// 解析相关新闻列表
				JSONArray relationList = objectLabel.getJSONArray("relationList");
				// Each relation adds its title and its id at the same index, keeping list and
				// idList aligned.
				for (int i = 0; i < relationList.length(); i++) {
					JSONObject relation = relationList.getJSONObject(i);
					list.add(relation.getString("newsTitle"));
					idList.add(relation.getString("newsId"));
				}
				aboutAdapter.notifyDataSetChanged();
				// An isCollection of 0 means not collected yet, so the next tap should add; any
				// other value means the next tap removes.
				if (objectLabel.getInt("isCollection") == 0) {
					flag = "add";
					iv_collect.setImageResource(R.drawable.shoucang_black);
				} else {
					flag = "del";
					iv_collect.setImageResource(R.drawable.shoucang1_black);
				}
				// The dialog closes and the content appears only after the whole detail parsed; a
				// JSONException above leaves the dialog showing.
				dialog.dismiss();
				contentView.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 发表评论回复
	 */
	private void sendMessage() {

		RequestParams params = new RequestParams();
		params.put("newsId", getIntent().getStringExtra("id"));
		params.put("userId", SavaData.getId(context));
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// parentId comes from the comment button ("0") or from MessageReply (the id of the reply
		// being answered).
		params.put("parentId", parentId);

		try {
			// The text is URL-encoded as UTF-8 before being added; if the encoding is missing, no
			// content parameter is sent.
			params.put("content", URLEncoder.encode(et_content.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Loopj.post(ServerUrl.NEWS_REPLY, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg2);
					if (jsonObject.getBoolean("success")) {
						popWindow.dismiss();
						Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
						et_content.setText("");
						// The new comment is fetched after a one second delay instead of being
						// added locally.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// Asks for one item from page 1; because count is 1,
								// messageListData puts that item at the top and adds one to the
								// shown comment count.
								messageListData(1, 1);

								listView.setSelection(0);
							}
						}, 1000);

					} else {
						Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * 评论列表
	 */
	private void messageListData(int start, int count) {
		RequestParams params = new RequestParams();
		params.put("newsId", newsId);
		params.put("userId", SavaData.getId(context));
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// Page number and page size for the server's pageModel; START starts at 1 and COUNT is 10.
		params.put("pageModel.start", start + "");
		params.put("pageModel.limit", count + "");
		Loopj.get(ServerUrl.NEWS_REPLY_LIST, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				JSONObject jsonObject;

				try {
					jsonObject = new JSONObject(arg2);
					JSONArray array = jsonObject.getJSONArray("replyList");
					//没有更多数据
					if (array.length() == 0) {
						// An empty page after earlier pages shows "no more data"; an empty first
						// page shows nothing, and the list's empty view covers that case.
						if (messageList.size() > 0) {
							// 提示没有更多信息
							SystemUtil.showResult(context, "没有更多数据");
						}

					} else {
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							MessageItem item = new MessageItem();
							item.setAvatarUrl(object.getString("headImg"));
							item.setMessage(object.getString("content"));
							item.setMessage_zam(object.getString("likeCount"));
							item.setMessage_time(object.getString("createTime"));
							item.setName(object.getString("createrName"));
							item.setReplyId(object.getString("id"));
							item.setZam(object.getInt("isLike"));
							// A reply to another comment carries that comment in "parentReply",
							// whose first element gives the quoted name and content.
							if (!object.isNull("parentReply")) {
								JSONObject parentReply = object.getJSONArray("parentReply").getJSONObject(0);
								item.setReply_name(parentReply.getString("createrName") + "：");
								item.setReply_content(parentReply.getString("content"));
								item.setReply(true);
							} else {
								item.setReply(false);
							}
							// count is 1 only for the single-item fetch after a post, so that item
							// is put at the top and the displayed count, which must parse as an
							// integer, goes up by one.
							if (count == 1) {
								messageList.add(0, item);
								tv_msgCount.setText((Integer.parseInt(tv_msgCount.getText().toString()) + 1) + "");
							} else {
								messageList.add(item);
								// For normal pages the counter shows the number of items in this
								// response, so a full page of 10 shows "10".
								tv_msgCount.setText(array.length() + "");
							}
						}
						messageAdapter.notifyDataSetChanged();
					}
					// These resets run on both empty and non-empty pages, ending the refresh
					// spinner and reopening load-more.
					refreshLayout.setRefreshing(false);
					foot.setVisibility(View.GONE);
					contro = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// a next page that failed is asked for again at the next scroll to the end
				if (start > 1) {
					START--;
				}
				refreshLayout.setRefreshing(false);
				foot.setVisibility(View.GONE);
				contro = true;
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void subChannel(final String flag) {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// flag is "add" to subscribe or "del" to unsubscribe, as chosen by the button in onClick.
		params.put("flag", flag);
		params.put("userId", SavaData.getId(context));
		params.put("labelId", thisLabelId + "");
		Loopj.post(ServerUrl.ADD_CHANNEL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(arg2);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg2);
					if (jsonObject.getBoolean("success")) {
						// On success the buttons swap, so only the opposite action stays visible;
						// a false success shows nothing.
						if (flag.equals("add")) {
							Toast.makeText(context, "订阅成功", Toast.LENGTH_SHORT).show();
							tv_cancle_channel.setVisibility(View.VISIBLE);
							tv_sub_channel.setVisibility(View.GONE);
						} else {
							Toast.makeText(context, "取消订阅成功", Toast.LENGTH_SHORT).show();
							tv_cancle_channel.setVisibility(View.GONE);
							tv_sub_channel.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * 新闻收藏功能
	 * 
	 * @param type
	 */
	private void collect(final String type) {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("newsId", getIntent().getStringExtra("id"));
		params.put("labelId", thisLabelId + "");
		params.put("userId", SavaData.getId(context));
		Loopj.post(ServerUrl.COLLECT_NEWS, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg2);
					if (jsonObject.getBoolean("success")) {
						// The field flag is flipped only after the server confirms, so a failed
						// request leaves the next tap doing the same action again.
						if (type.equals("add")) {
							Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
							iv_collect.setImageResource(R.drawable.shoucang1_black);
							flag = "del";
						} else {
							Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
							iv_collect.setImageResource(R.drawable.shoucang_black);
							flag = "add";
						}
					} else {

						// On a false success the server's "message" is shown as is.
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * 初始化回复评论pop
	 */
	private void initPopupWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.news_commnets_pop, null);
		// The comment popup spans the full width and is as tall as its content; it is shown from
		// the bottom by show().
		popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// A background is set so the popup can be dismissed by touching outside it or pressing
		// back.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setAnimationStyle(R.style.popTranslateStyle);
		// rl_share is the dimmed overlay shown together with the popups; closing the comment popup
		// hides it again.
		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				rl_share.setVisibility(View.GONE);
			}
		});

		et_content = (EditText) view.findViewById(R.id.comments_edit);
		tv_publish = (TextView) view.findViewById(R.id.publish);
		tv_cancle = (TextView) view.findViewById(R.id.cancle);
		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		tv_publish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null user id means nobody is logged in, so the login screen opens instead of
				// sending.
				if (SavaData.getId(context) != null) {
					sendMessage();
					Toast.makeText(context, "发送中...", Toast.LENGTH_SHORT).show();
				} else {
					// 跳转到登录界面
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
				}
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {

			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Publish is disabled and faded to 0.4 alpha while the box is empty, so a blank
				// comment cannot be sent.
				if (TextUtils.isEmpty(s.toString())) {
					tv_publish.setEnabled(false);
					tv_publish.setAlpha((float) 0.4);
				} else {
					tv_publish.setEnabled(true);
					tv_publish.setAlpha(1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 自定义pop 显示位置
	 * 
	 * @param parent
	 * @param gravity
	 * @param x
	 * @param y
	 */
	private void show(View parent, int gravity, int x, int y) {
		// Focusable lets the EditText inside the popup take input from the soft keyboard; the
		// resize mode keeps the popup above the keyboard.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		parent.getLocationOnScreen(location);

		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, gravity, x, y);
		popWindow.update();
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen with the same exit animation as the back button.
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 接收微博客户端请求的数据。
		// 当微博客户端唤起当前应用并进行分享时，该方法被调用。
		pop.mWeiboShareAPI.handleWeiboResponse(intent, pop.weiboResponse);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.detail_subscribe:
			if (SavaData.getId(context) != null) {
				subChannel("add");
			} else {
				// 跳转到登录界面
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
			break;
		case R.id.cancel_subcribe:
			if (SavaData.getId(context) != null) {
				subChannel("del");
			} else {
				// 跳转到登录界面
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
			break;
		case R.id.detail_comment_edit:
			// "0" marks a comment on the article itself rather than a reply.
			parentId = "0";
			show(fl, Gravity.BOTTOM, 0, 0);
			rl_share.setVisibility(View.VISIBLE);
			// 显示软键盘
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.weibo_share:
			pop.weiboShare();
			break;
		case R.id.weixin_share:
			pop.weixinShare(0);
			break;
		case R.id.pengyouquan_share:
			pop.weixinShare(1);
			break;
		case R.id.qq_share:
			pop.QQShare();
			break;
		case R.id.more_share:
			pop.show(fl, Gravity.BOTTOM, 0, 0);
			rl_share.setVisibility(View.VISIBLE);
			break;
		case R.id.detail_comment_number:
			// Scrolls down by the measured height of ll_height, to the point where that layout
			// ends.
			mScrollView.smoothScrollTo(0, height.getMeasuredHeight());
			break;
		case R.id.detail_comment_collect:
			if (SavaData.getId(context) != null) {
				// flag is set once the detail has loaded
				if (flag != null) {
					collect(flag);
				}
			} else {
				// 跳转到登录界面
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
			break;
		case R.id.detail_comment_share:
			pop.show(fl, Gravity.BOTTOM, 0, 0);
			rl_share.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Called by MessageAdapter when a comment's reply action is tapped; it addresses the popup to
	 * that comment's author and opens it with the keyboard.
	 */
	private class MessageReply implements Reply {

		@Override
		public void reply(int position) {
			MessageItem item = (MessageItem) messageAdapter.getItem(position);
			et_content.setHint("回复  " + item.getName() + ":");
			isReplyTopic = false;
			// The chosen comment's reply id becomes the parent sent by sendMessage.
			parentId = item.getReplyId();
			show(fl, Gravity.BOTTOM, 0, 0);
			// 显示软键盘
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Opens the channel screen for the article's label with the label data parsed in analysisJson;
	 * before any label is parsed these values are still at their defaults.
	 */
	private class channelClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(RecommandDetailActivity.this, ChannelDetailActicity.class);
			intent.putExtra("id", thisLabelId);
			intent.putExtra("title", tv_label_name.getText().toString());
			intent.putExtra("count", subCount +"人订阅");
			intent.putExtra("isSub", isSub);
			intent.putExtra("logoUrl", logoUrl);
			startActivity(intent);
			//设置动画
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
		}
	}
}
