/*
 * Shows one author's profile header and a paged, pull-to-refresh list of that author's news from
 * ServerUrl.HEAD_MEN_NEWS. The header texts and avatar URL come from the starting intent, and
 * netImageTask downloads the avatar and also sets a blurred copy as the header background.
 * newsList fetches page START, turns each item into a RecommandItem whose layout index picks the
 * row style, and advances START. A pull resets to page 1, and stopping at the footer loads the
 * next page. The contro flag is false while a request is out, so both kinds of load skip until it
 * returns. Scrolling fades the title bar rl and the status image through handler.
 */
package com.beltetec.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.BitmapUtil;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadMenDetailActivity extends Activity {
	private ImageView back, status, head_avatar;
	private RelativeLayout rl;
	private ListView mListView;
	private Context context;
	private LinearLayout foot, bg;
	private TextView head_article, head_name, head_rank, head_read;
	private List<RecommandItem> list = new ArrayList<RecommandItem>();
	private ProgressBar foot_bar;
	private TextView foot_text;
	private SwipeRefreshLayout refreshLayout;
	private RecommandAdapter recommandAdapter;
	/**
	 * START is the next page number to request: it starts at 1 and rises by one per non-empty
	 * page. COUNT is the page size, and headerHeight is the height of the row measured by the fade
	 * listener.
	 */
	private int START = 1, COUNT = 10, headerHeight;
	/**
	 * Written by the fade listener and read by handler, always within 0..1.
	 */
	private float fAlpha;
	/**
	 * False while a newsList request is in flight; onSuccess and onFailure both set it back to
	 * true.
	 */
	private boolean contro = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fullscreen together with layout-in-screen and no-limits lets the layout reach into the
		// status bar area, and the status image there fades together with rl.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		SystemUtil.showStatusBar(this);
		setContentView(R.layout.activity_headmendetail);
		context = this;
		initWidgets();
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);
			}
		});
		recommandAdapter = new RecommandAdapter(list, context);
		View v = LayoutInflater.from(context).inflate(R.layout.header_men, null);
		initHeadView(v);
		// The header is added before setAdapter, which older platform versions require. From here
		// on, list position 0 is the header.
		mListView.addHeaderView(v);
		View footView = LayoutInflater.from(context).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer follows the last data row, at position list.size() + 1.
		mListView.addFooterView(footView);
		mListView.setAdapter(recommandAdapter);
		// fade is not registered on its own. The listener below forwards both callbacks to it,
		// because a ListView holds only one scroll listener.
		final OnScrollListener fade = new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Whenever the scroll state changes while the header is still the first visible
				// row, the bar is hidden completely.
				if (mListView.getFirstVisiblePosition() == 0) {
					rl.setAlpha(0);
					status.setAlpha(0);
				}
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// fade the title bar in proportion to how far the header has scrolled away
				if (firstVisibleItem == 1) {
					View v = mListView.getChildAt(0);
					if (v != null) {
						// top is how far the first data row's top edge sits above the list top.
						// With a 200 px row and getTop() of -50, fAlpha = 50 / 200 = 0.25.
						int top = -v.getTop();
						headerHeight = v.getHeight();
						if (top <= headerHeight && top >= 0) {
							fAlpha = (float) top / headerHeight;
							// The alpha is applied through handler rather than set here, and
							// handleMessage reads fAlpha when it runs.
							handler.sendMessage(handler.obtainMessage());
						}
					}
				} else if (firstVisibleItem > 1) {
					// Once past the first data row, the bar stays fully opaque.
					rl.setAlpha(1);
					status.setAlpha(1);
				}
			}
		};
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// While a request is out, the pull does nothing.
				if (!contro) {
					return;
				}
				foot_text.setText("\u951f\u65a4\u62f7\u951f\u8282\u7877\u62f7\u951f\u65a4\u62f7");
				foot_bar.setVisibility(View.VISIBLE);
				// Refresh restarts at page 1 and drops the old rows, and the adapter is told of it
				// at once.
				START = 1;
				list.clear();
				recommandAdapter.notifyDataSetChanged();
				newsList();
			}
		});
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				fade.onScrollStateChanged(view, scrollState);
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						foot.setVisibility(View.VISIBLE);
						// The next page is requested only when the list is idle, no request is
						// out, and the last visible position is the footer; getCount includes both
						// the header and the footer.
						if (contro && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
							newsList();
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				fade.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		// The first page is requested once at start-up, and this call does not check contro.
		newsList();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and list.size() + 1 the footer; row p reads adapter item p - 1.
				if (position != 0 && position != list.size() + 1) {
					RecommandItem item = (RecommandItem) recommandAdapter.getItem(position - 1);
					Intent intent ;
					// Layout index 3 is set only for newsType 2 items, and these open
					// FocusImageActivity. Every other row opens RecommandDetailActivity.
					if (item.getLayoutIndex() == 3) {
						intent = new Intent(context,
								FocusImageActivity.class);
					}else{
						intent = new Intent(context,
								RecommandDetailActivity.class);
					}
					intent.putExtra("id", item.getId());
					// labelId is read as an int from this activity's intent and forwarded as a
					// String.
					intent.putExtra("labelId", getIntent().getIntExtra("labelId", 0)+"");
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut,
							R.anim.enter_from_right_to_left);
				}
			}
		});
	}

	private void initWidgets() {
		mListView = (ListView) findViewById(R.id.head_men_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		rl = (RelativeLayout) findViewById(R.id.rl_hide_show);
		back = (ImageView) findViewById(R.id.back);
		status = (ImageView) findViewById(R.id.statusbar_image_bg);
		SystemUtil.setStatusHeight(status, this);
	}

	private void initHeadView(View v) {
		Intent intent = getIntent();
		bg = (LinearLayout) v.findViewById(R.id.ll_bg);
		head_article = (TextView) v.findViewById(R.id.head_men_article);
		head_avatar = (ImageView) v.findViewById(R.id.head_men_avatar);
		head_name = (TextView) v.findViewById(R.id.head_men_name);
		head_rank = (TextView) v.findViewById(R.id.head_men_rank);
		head_read = (TextView) v.findViewById(R.id.head_men_read);
		head_article.setText(intent.getStringExtra("article"));
		head_name.setText(intent.getStringExtra("name"));
		head_rank.setText(intent.getStringExtra("rank"));
		head_read.setText(intent.getStringExtra("readNum"));
		new netImageTask().execute(intent.getStringExtra("avatar"));
	}

	/**
	 * Requests page START of COUNT news items for the author whose id arrived as the "id" extra,
	 * and appends the parsed rows to list. Clearing contro makes refresh and scroll loads wait
	 * until this call's onSuccess or onFailure runs.
	 */
	private void newsList() {
		contro = false;
		RequestParams params = new RequestParams();
		params.put("userId", getIntent().getStringExtra("id"));
		// sign is the Md5.getMD5Str digest of ServerUrl.SIGN in upper case, the same value on
		// every request.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("pageModel.start", START + "");
		params.put("pageModel.limit", COUNT + "");
		Loopj.get(ServerUrl.HEAD_MEN_NEWS, params,new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				// contro is released before parsing, so a parse error still lets the next load
				// run.
				contro = true;
				// Marks where this page's rows begin in list.
				final int size = list.size();
				try {
					// Expected shape is customerNewsList[0].newsList. A missing key, an empty
					// outer array or a missing field throws JSONException. Rows added before the
					// throw are dropped again, START is not advanced and the refresh spinner is
					// stopped.
					JSONArray child = new JSONObject(arg2)
							.getJSONArray("customerNewsList").getJSONObject(0)
							.getJSONArray("newsList");
					// An empty page changes the footer text and hides its spinner but leaves START
					// and the footer as they are. A later idle scroll at the bottom then asks for
					// the same page again.
					if (child.length() == 0) {
						foot_text.setText("\u951f\u65a4\u62f7\u951f\u776b\u9769\u62f7\u951f\u65a4\u62f7");
						foot_bar.setVisibility(View.GONE);
					} else {
						for (int i = 0; i < child.length(); i++) {
							JSONObject object = child.getJSONObject(i);
							int newsType = object.getInt("newsType");
							// newsType 2 always gives layout 3 with one image. Other types are
							// styled by converShowType: 0 is text only, 1 has one image from img0,
							// and 2 has three images from img0 to img2.
							if (newsType == 2) {
								RecommandItem item = new RecommandItem();
								item.setLayoutIndex(3);
								item.setId(object.getString("id"));
								item.setTitle(object.getString("title"));
								item.setImageUrl1(object.getString("img0"));
								// The description joins source, replyNum, a fixed label and
								// createTime, separated by spaces.
								item.setDescripe(object.getString("source")
										+ "   " +object.getString("replyNum")+ "  \u951f\u65a4\u62f7\u951f\u65a4\u62f7  "+ object.getString("createTime"));
								list.add(item);
							}else{
								// There is no default case, so a converShowType outside 0..2 adds
								// no row for that item.
								switch (object.getInt("converShowType")) {
								case 0:
									RecommandItem item1 = new RecommandItem();
									item1.setLayoutIndex(0);
									item1.setId(object.getString("id"));
									item1.setTitle(object.getString("title"));
									item1.setDescripe(object.getString("source")
											+ "   " +object.getString("replyNum")+"  \u951f\u65a4\u62f7\u951f\u65a4\u62f7  "+ object.getString("createTime"));
									list.add(item1);
									break;
								case 1:
									RecommandItem item2 = new RecommandItem();
									item2.setLayoutIndex(1);
									item2.setId(object.getString("id"));
									item2.setTitle(object.getString("title"));
									item2.setImageUrl1(object.getString("img0"));
									item2.setDescripe(object.getString("source")
											+ "   " +object.getString("replyNum")+"  \u951f\u65a4\u62f7\u951f\u65a4\u62f7  "+ object.getString("createTime"));
									list.add(item2);
									break;
								case 2:
									RecommandItem item = new RecommandItem();
									item.setLayoutIndex(2);
									item.setId(object.getString("id"));
									item.setTitle(object.getString("title"));
									item.setImageUrl1(object.getString("img0"));
									item.setImageUrl2(object.getString("img1"));
									item.setImageUrl3(object.getString("img2"));
									item.setDescripe(object.getString("source")
											+ "   " +object.getString("replyNum")+ "  \u951f\u65a4\u62f7\u951f\u65a4\u62f7  "+ object.getString("createTime"));
									list.add(item);
									break;
								}
							}
						}
						// START advances only after a non-empty page has parsed completely, and
						// notifyDataSetChanged then shows the new rows.
						START++;
						foot.setVisibility(View.GONE);
						recommandAdapter.notifyDataSetChanged();
					}
					refreshLayout.setRefreshing(false);
				} catch (JSONException e) {
					e.printStackTrace();
					list.subList(size, list.size()).clear();
					refreshLayout.setRefreshing(false);
				}
			}

			// A failure keeps the list and START, and stops the refresh spinner and the footer.
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				contro = true;
				refreshLayout.setRefreshing(false);
				foot.setVisibility(View.GONE);
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Created together with the activity on the main thread, so handleMessage runs there. If
	 * several messages queue up, each one applies whatever fAlpha holds when it is handled.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			rl.setAlpha(fAlpha);
			status.setAlpha(fAlpha);
		};
	};

	/**
	 * Loads the avatar off the main thread with FocusImageActivity.getNetWorkBitmap, then fills
	 * head_avatar and the header background on the main thread.
	 */
	@SuppressLint("NewApi")
	private class netImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			System.out.println("path = " + params[0]);
			Bitmap b = FocusImageActivity.getNetWorkBitmap(params[0]);
			return b;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap leaves both the avatar and the background unchanged.
			if (result != null) {
				head_avatar.setImageBitmap(result);
				// Above JELLY_BEAN_MR1 the cropped avatar is blurred with fastblurSDK17, which
				// needs a context. Otherwise fastblur is used with radius 25.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
					bg.setBackground(new BitmapDrawable(getResources(),BitmapUtil.fastblurSDK17(BitmapUtil.ImageCrop(result), context)));
				} else {
					bg.setBackground(new BitmapDrawable(getResources(),BitmapUtil.fastblur(BitmapUtil.ImageCrop(result), 25)));
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Uses the same exit animation as the back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default,
				R.anim.exit_from_left_to_right);
	}
}
