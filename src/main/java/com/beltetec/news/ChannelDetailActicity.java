/*
 * Shows one news channel as a full-screen list of its articles, under a header filled from the
 * launching intent's extras (logo, subscriber count, title), with a button to subscribe or
 * unsubscribe. Articles arrive a page at a time from newsList, which appends parsed items to the
 * shared list and advances START. Scrolling to the footer fetches the next page, and
 * pull-to-refresh resets START to 1 and clears the list first. While the header is scrolled, the
 * scroll listener stores fAlpha and the handler applies it to the top bar and status image. The
 * intent's "isSub" extra holds the subscription state and is rewritten after each successful
 * subscription call.
 */
package com.beltetec.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.my.LoginActivity;
import com.beltetec.util.BitmapUtil;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDetailActicity extends Activity implements View.OnClickListener {
	private Context context;
	private ListView mListView;
	private RelativeLayout rl;
	private ImageView back, status,head_image;
	private TextView title, sub,head_count,head_name;
	private RecommandAdapter recommandAdapter;
	private List<RecommandItem> list = new ArrayList<RecommandItem>();
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout foot,ll_bg;
	private TextView foot_text;
	private ProgressBar foot_bar;
	/**
	 * START is the page number sent as pageModel.start: 1 on the first request, incremented after
	 * each non-empty page and reset to 1 on refresh. COUNT is the page size sent as
	 * pageModel.limit.
	 */
	private int START = 1;
	private int COUNT = 10;
	/**
	 * Written by the scroll listener; the handler reads fAlpha when it applies it.
	 */
	private int headerHeight;
	private float fAlpha;
	/**
	 * Shown in onCreate before the first request and dismissed in both the success and failure
	 * callbacks of newsList.
	 */
	private ProgressDialog dialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Removes the title bar and makes the window full screen with its layout reaching the
		// screen edges; the status image is then handed to SystemUtil.setStatusHeight below.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		SystemUtil.showStatusBar(this);
		setContentView(R.layout.activity_channel_detail);
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		// initWidgets must run before the status height, the click listeners and initHeadView,
		// because they all use the views it looks up.
		initWidgets();
		SystemUtil.setStatusHeight(status, this);
		back.setOnClickListener(this);
		sub.setOnClickListener(this);
		recommandAdapter = new RecommandAdapter(list, context);
		mListView.setDivider(null);
		// The header is inflated without a parent, and its views are looked up here so that
		// initHeadView can fill them.
		View head = LayoutInflater.from(context).inflate(R.layout.header, null);
		head_count = (TextView)head.findViewById(R.id.channel_number);
		head_image = (ImageView)head.findViewById(R.id.channel_logo);
		head_name = (TextView)head.findViewById(R.id.channel_name);
		ll_bg = (LinearLayout)head.findViewById(R.id.head_ll);
		// Must come after head_count, head_image, head_name and ll_bg are assigned above and after
		// initWidgets has set title and sub.
		initHeadView();
		LinearLayout linearLayout = (LinearLayout)head.findViewById(R.id.head_ll);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
		float heightRatio = 0.5f;
        // The header is half as tall as the screen is wide, e.g. 1080 px wide gives a 540 px
        // header.
        params.height = (int)(SystemUtil.getScreenWidth(this)*heightRatio);
        linearLayout.setLayoutParams(params);
		// The header and footer are added before setAdapter so the list wraps the adapter together
		// with them.
		mListView.addHeaderView(head);
		View footView = LayoutInflater.from(context).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		mListView.addFooterView(footView);
		mListView.setAdapter(recommandAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Each time scrolling stops, the footer is shown. The next page loads only
					// when the last visible position is getCount()-1, which is the footer, because
					// getCount counts the header and footer too. For example, 10 items give a
					// count of 12, and the footer is position 11.
					foot.setVisibility(View.VISIBLE);
					if (mListView.getLastVisiblePosition() == (mListView
							.getCount() - 1)) {
						newsList();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While the header is the first visible row, top is how far it has scrolled off
				// the screen. With a 540 px header and top = 270, fAlpha = 0.5, so the bar is half
				// opaque. Values outside 0 to the header height are ignored.
				if (firstVisibleItem == 0) {
					View item = mListView.getChildAt(0);
					if (item != null) {
						int top = -item.getTop();
						headerHeight = item.getHeight();
						if (top <= headerHeight && top >= 0) {
							fAlpha = ((float) top / headerHeight);
							handler.sendMessage(handler.obtainMessage());
						}
					}
				} else if (firstVisibleItem > 0) {
					// Once the header has fully left the screen, the bar and status image are made
					// fully opaque directly, without the handler.
					rl.setAlpha(1);
					status.setAlpha(1);
				}
			}
		});
		// The refresh spinner travels down to 100 dp, scaling as it goes.
		refreshLayout.setProgressViewEndTarget(true, SystemUtil.dip2px(context, 100));
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The list is emptied and the adapter notified before the request, so the old rows
				// disappear at once. With START back at 1, newsList then fetches the first page
				// again.
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				START = 1;
				list.clear();
				recommandAdapter.notifyDataSetChanged();
				newsList();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and the position after the last row is the footer; neither
				// has a news item behind it.
				if(position != 0 && position <= list.size()){
					Intent intent = new Intent(ChannelDetailActicity.this,RecommandDetailActivity.class);
					// List positions are shifted by one because the header takes position 0, so
					// the adapter index is position-1.
					intent.putExtra("id", ((RecommandItem)recommandAdapter.getItem(position-1)).getId());
					// Passes this channel's own "id" extra on as labelId, defaulting to 0 as
					// newsList does.
					intent.putExtra("labelId", getIntent().getIntExtra("id", 0));
					System.out.println("labelId = " +getIntent().getIntExtra("id", 0));
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut,R.anim.enter_from_right_to_left);
				}
			}
		});
		// Loads the first page; the progress dialog shown above stays up until this request
		// finishes.
		newsList();
	}

	// Applies the header fade computed while scrolling
	private Handler handler = new Handler() {
		// fAlpha is read when the message is handled, so if several messages are queued each one
		// applies the latest value.
		@Override
		public void handleMessage(Message msg) {
			rl.setAlpha(fAlpha);
			status.setAlpha(fAlpha);
		}
	};

	private void initWidgets() {
		mListView = (ListView) findViewById(R.id.channel_detail_list);
		rl = (RelativeLayout) findViewById(R.id.rl_hide_show);
		back = (ImageView) findViewById(R.id.back);
		status = (ImageView) findViewById(R.id.statusbar_image_bg);
		title = (TextView) findViewById(R.id.channel_detail_title);
		sub = (TextView) findViewById(R.id.channel_add);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
	}
	private void initHeadView(){
		// The logo is downloaded off the main thread by netImageTask, while the count and title
		// are set at once from the extras.
		Intent intent = getIntent();
		new netImageTask().execute(intent.getStringExtra("logoUrl"));	
		head_count.setText(intent.getStringExtra("count"));
		head_name.setText(intent.getStringExtra("title"));
		title.setText(intent.getStringExtra("title"));
		// Two button states: when subscribed, "取消" with no icon; otherwise "订阅" with the add icon.
		// subChannel switches between the same two states.
		if(intent.getBooleanExtra("isSub", false)){
			sub.setText("取消");
			sub.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else{
			sub.setText("订阅");
			Drawable drawable = context.getResources().getDrawable(R.drawable.add_white);
			sub.setCompoundDrawablesWithIntrinsicBounds(drawable,null, null,null);
		}
	}

	private void newsList() {
		RequestParams params = new RequestParams();
		// The sign parameter is the upper-case MD5 hex of ServerUrl.SIGN. labelId and userId come
		// from the intent and the stored login id.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("labelId", getIntent().getIntExtra("id", 0) + "");
		params.put("userId", SavaData.getId(context));
		params.put("pageModel.start", START + "");
		params.put("pageModel.limit", COUNT + "");
		Loopj.get(ServerUrl.NEWS_OTHER, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				try {
					JSONArray array = new JSONObject(arg2)
							.getJSONArray("newsList");
					// For an empty page, the toast shows only if rows already exist, so an empty
					// first page shows nothing. START is not advanced in this case.
					if (array.length() == 0) {
						if(list.size() > 0){
							SystemUtil.showResult(context,"没有更多数据");
						}						
					}else{
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							// converShowType picks the row layout: 0 is text only, 1 has one image
							// (img0), and 2 has three images (img0 to img2). Any other value adds
							// nothing here.
							switch (object.getInt("converShowType")) {
							case 0:
								RecommandItem item = new RecommandItem();
								item.setLayoutIndex(0);
								item.setTitle(object.getString("title"));
								item.setId(object.getString("id"));
								item.setDescripe(object.getString("source")
										+ "   " + object.getString("replyNum")
										+ "  评论  "
										+ object.getString("createCountTime"));
								list.add(item);
								break;
							case 1:
								RecommandItem item1 = new RecommandItem();
								item1.setLayoutIndex(1);
								item1.setTitle(object.getString("title"));
								item1.setDescripe(object.getString("source")
										+ "   " + object.getString("replyNum")
										+ "  评论  "
										+ object.getString("createCountTime"));
								item1.setId(object.getString("id"));
								item1.setImageUrl1(object.getString("img0"));
								list.add(item1);
								break;
							case 2:
								RecommandItem item2 = new RecommandItem();
								item2.setLayoutIndex(2);
								item2.setTitle(object.getString("title"));
								item2.setId(object.getString("id"));
								item2.setDescripe(object.getString("source")
										+ "   " + object.getString("replyNum")
										+ "  评论  "
										+ object.getString("createCountTime"));
								item2.setImageUrl1(object.getString("img0"));
								item2.setImageUrl2(object.getString("img1"));
								item2.setImageUrl3(object.getString("img2"));
								list.add(item2);
								break;
							}
							// A newsType of 2 adds a separate layout-3 row, on top of any row
							// already added by the switch, so one object can produce two rows.
							if(object.getInt("newsType") == 2){
								RecommandItem item3 = new RecommandItem();
								item3.setLayoutIndex(3);
								item3.setId(object.getString("id"));
								item3.setTitle(object.getString("title"));
								item3.setImageUrl1(object.getString("img0"));
								item3.setDescripe(object.getString("source")
										+ "   " + object.getString("replyNum")
										+ "  评论  "
										+ object.getString("createCountTime"));
								list.add(item3);
							}
						}
						// START advances only after a non-empty page, so the next scroll or
						// refresh asks for the following page.
						START++;
						recommandAdapter.notifyDataSetChanged();
					}
					// Runs for both empty and non-empty pages: it stops the refresh spinner, hides
					// the footer and dismisses the initial dialog.
					refreshLayout.setRefreshing(false);
					foot.setVisibility(View.GONE);
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// On failure, START and the list are left unchanged, so the next scroll to the
				// bottom asks for the same page again.
				foot.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				dialog.dismiss();
				SystemUtil.showResult(context,"网络连接失败");
			}
		});
	}
	/**
	 * flag is "add" or "del". Only when the reply's "success" field is true does the code update
	 * the stored state and the button; a false reply changes nothing.
	 */
	private void subChannel(final String flag){
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("flag", flag);
		params.put("userId", SavaData.getId(context));
		params.put("labelId", getIntent().getIntExtra("id", 0)+"");
		Loopj.post(ServerUrl.ADD_CHANNEL, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(arg2);
				try {
					JSONObject object = new JSONObject(arg2);
					if(object.getBoolean("success")){
						if(flag.equals("add")){
							// Writing into the activity's own intent is what makes the next click
							// in onClick send the opposite flag.
							getIntent().putExtra("isSub", true);
							Toast.makeText(context,"订阅成功",Toast.LENGTH_SHORT).show();
							sub.setText("取消");
							sub.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						}else{
							getIntent().putExtra("isSub", false);
							Toast.makeText(context,"取消订阅成功",Toast.LENGTH_SHORT).show();
							sub.setText("订阅");
							Drawable drawable = context.getResources().getDrawable(R.drawable.add_white);
							sub.setCompoundDrawablesWithIntrinsicBounds(drawable,null, null,null);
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
	@SuppressLint("NewApi")
	private class netImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... path) {
			Bitmap result = FocusImageActivity.getNetWorkBitmap(path[0]);
			return result;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				head_image.setImageBitmap(result);
				Bitmap bi = BitmapUtil.ImageCrop(result);
				ll_bg.setBackground(new BitmapDrawable(getResources(), BitmapUtil.fastblur(bi,50)));
			}
			super.onPostExecute(result);
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
			break;
		case R.id.channel_add:
			// A null stored id means no user is logged in, so LoginActivity opens instead of a
			// server call. Otherwise the current "isSub" extra decides between "del" and "add".
			if(SavaData.getId(context) != null){
				if(getIntent().getBooleanExtra("isSub", false)){
					subChannel("del");
				}else{
					subChannel("add");
				}
			}else{
				Intent i = new Intent(this,LoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_from_right_to_defaut,R.anim.enter_from_right_to_left);
			}			
			break;
		}
	}
}
