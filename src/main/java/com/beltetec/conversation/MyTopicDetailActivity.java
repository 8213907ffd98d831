/*
 * Shows one topic category as a header (name, type, introduction, follow and post counts, blurred
 * cover) above a paged list of its posts, with a bottom bar to follow, share, post or open group
 * chat. onCreate wires the list with a header and footer and reads the category id from a link's
 * ID query parameter or the "categoryId" extra. It then fires topicPostList and topicDetail
 * together. topicPostList pages through posts with START and COUNT, guarded by isLoading, while
 * isRefresh tells each response whether to replace or append. topicDetail fills the header, stores
 * categoryId and isAttention for the follow and post actions, primes the share popup and starts
 * netImageTask, which closes the loading dialog.
 */
package com.beltetec.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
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
import com.beltetec.my.TopicSetActivity;
import com.beltetec.news.FocusImageActivity;
import com.beltetec.news.SharePop;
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

@SuppressLint("NewApi") public class MyTopicDetailActivity extends Activity implements View.OnClickListener{
	
	private ListView mListView;
	private List<TopicRecommendItem> list = new ArrayList<TopicRecommendItem>();
	private TopicDetailAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	private ImageView back;
	private TextView tv_attention;
	private boolean isRefresh = true;
	private Context context;
	private ProgressDialog dialog;
	private LinearLayout bg;
	private ImageView channelLogo;
	private View empty;
	private TextView title;
	private RelativeLayout rl;
	private int headerHeight;
	/**
	 * header渐变透明的百分比
	 */
	private float fAlpha;
	private ImageView status;
	private ImageView set;
	private TextView tv_name;
	private TextView tv_type;
	private TextView tv_remark;
	private TextView tv_followCount;
	private TextView tv_topicCount;
	private TextView tv_post;
	private FrameLayout fl;
	private String topicId;
	private SharePop pop;
	private RelativeLayout rl_share;
	private TextView tv_share;
	private TextView tv_group_chat;
	private String categoryId;
	private LinearLayout bottom;
	private String categoryThumb;
	/**
	 * onScroll stores the fade level in fAlpha and posts a message; this handler then applies that
	 * value to both the top bar and the status bar image, so both always fade together.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			rl.setAlpha(fAlpha);
			status.setAlpha(fAlpha);
		}
	};
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar, full screen, and layout allowed past the screen edges, so content is drawn
		// up under the status bar area that the status image view covers.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		SystemUtil.showStatusBar(this);
		setContentView(R.layout.activity_my_topic_detail);
		// Must run before the listener wiring and setStatusHeight below, because it is what
		// assigns back, tv_post, set, status and the other views they use.
		initWidgets();
		SystemUtil.setStatusHeight(status, this);
		back.setOnClickListener(this);
		tv_post.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_group_chat.setOnClickListener(this);
		set.setOnClickListener(this);
		tv_attention.setOnClickListener(this);
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		// topicPostList never touches this dialog; it is closed by netImageTask.onPostExecute or
		// by the failure branch of topicDetail.
		dialog.show();
		pop = new SharePop(rl_share, this);
		pop.initPopupWindow();
		pop.setSavedInstanceState(savedInstanceState);
		pop.initWeiboShareObject();
		// topicPostList and onActivityResult change this same list field and then call
		// notifyDataSetChanged on the adapter.
		adapter = new TopicDetailAdapter(list, this,rl_share);
		adapter.setmListView(mListView);
		adapter.setShowTrash(false);
		View v = LayoutInflater.from(context).inflate(R.layout.topic_detail_header, null);
		tv_name = (TextView) v.findViewById(R.id.topic_name);
		tv_type = (TextView) v.findViewById(R.id.topic_type);
		tv_remark = (TextView) v.findViewById(R.id.topic_introduce);
		tv_followCount = (TextView) v.findViewById(R.id.topic_attention);
		tv_topicCount = (TextView) v.findViewById(R.id.topic_post);
		bg = (LinearLayout) v.findViewById(R.id.ll_bg);
		channelLogo = (ImageView) v.findViewById(R.id.topic_logo);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) bg.getLayoutParams();
		// The cover box is half the screen width tall, e.g. a 1080 px wide display gives a 540 px
		// high header background.
		params.height = width/2;
		bg.setLayoutParams(params);
		// The header takes list position 0, so post i sits at position i+1 and the footer comes
		// after the last post; onItemClick relies on this offset.
		mListView.addHeaderView(v);
		mListView.setSelector(R.drawable.list_select);
		View footView = LayoutInflater.from(context).inflate(R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		mListView.addFooterView(footView);
		mListView.setAdapter(adapter);
		refreshLayout.setProgressViewEndTarget(true,SystemUtil.dip2px(context, 100));
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				// A pull restarts at page 1 but leaves the old posts on screen; isRefresh makes
				// the response clear them only once new data has arrived.
				START = 1;
				isRefresh = true;
				topicPostList();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:					
					// The footer is shown on every idle stop; each response, success or failure,
					// hides it again.
					foot.setVisibility(View.VISIBLE);
					//判断是否到达最底端
					if(!isLoading && mListView.getLastVisiblePosition() == (mListView.getCount()-1)){
						// False here makes the response append the next page instead of replacing
						// the list.
						isRefresh = false;
						topicPostList();
					}				
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While the header is still the first child, its scrolled-off height sets the
				// fade, e.g. a 600 px header whose top is at -150 gives fAlpha 0.25.
				if (firstVisibleItem == 0) {
					View topView = mListView.getChildAt(0);
					if (topView != null) {
						int headerMove = -topView.getTop();// 向上滚动时top为负值，取相反数
						headerHeight = topView.getHeight();// 获取HeaderView的高度
						if (headerMove <= headerHeight && headerMove >= 0) {// 正在移动状态中
							fAlpha = headerMove / (float) headerHeight;
							handler.sendMessage(handler.obtainMessage());
						}
					}
				} else if (firstVisibleItem > 0) {
					// Once the header has scrolled away entirely, the top bar and status image are
					// fully opaque without going through the handler.
					rl.setAlpha(1);
					status.setAlpha(1);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips the header at position 0 and the footer at adapter.getCount()+1;
				// position-1 turns a list position into the post index.
				if (position>0&&position!=adapter.getCount()+1) {
					Intent intent = new Intent(MyTopicDetailActivity.this,TopicTextActivity.class);
					TopicRecommendItem item = (TopicRecommendItem) adapter.getItem(position-1);
					intent.putExtra("layoutId", item.getLayoutIndex());
					intent.putExtra("name", item.getTopic_name());
					intent.putExtra("imageUrl1", item.getImageUrl1());
					intent.putExtra("id", item.getId());
					intent.putExtra("categoryId", item.getCategoryId());
					intent.putExtra("categoryThumb", categoryThumb);
					// Multi-image posts hand over their URLs as a "count" extra plus "url0" up to
					// "url(count-1)".
					if (item.getList()!=null) {
						int size = item.getList().size();
						intent.putExtra("count", size);
						for(int i = 0;i < size;i++){
							intent.putExtra("url"+i, item.getList().get(i));
						}
					}					
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
				}
			}
		});
		// A link launch copies its ID into the "categoryId" extra, so later reads of that extra,
		// such as the share URL in topicDetail, work for both launch paths.
		Uri uri = getIntent().getData();
		if (uri!=null) {
			topicId = uri.getQueryParameter("ID");
			getIntent().putExtra("categoryId", topicId);
		}else {
			topicId = getIntent().getStringExtra("categoryId");
		}
		// Both requests answer asynchronously in no fixed order; until topicPostList returns, list
		// is still empty here, so the empty view shows.
		topicPostList();
		topicDetail();
		TextView text = (TextView) empty.findViewById(R.id.empty);
		text.setText("暂无帖子,请点击底部发帖按钮发帖");
		if (list.size()==0) {
			empty.setVisibility(View.VISIBLE);
		}
		//判断是否存在虚拟按键
		if (SystemUtil.hasSoftKeys(getWindowManager())) {
			bottom.setPadding(0, 0, 0, SystemUtil.getNavigationBarHeight(this));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
	
	/**
	 * Finds only the views in the activity layout; the header views are found from the inflated
	 * header in onCreate. An "isSet" extra of true swaps the follow button for the settings icon.
	 */
	private void initWidgets() {
		mListView = (ListView) findViewById(R.id.topic_detail_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		rl = (RelativeLayout) findViewById(R.id.rl_hide_show);
		back = (ImageView) findViewById(R.id.back);
		tv_attention = (TextView) findViewById(R.id.topic_detail_attention);
		tv_post = (TextView) findViewById(R.id.list_topic_reply);
		fl = (FrameLayout) findViewById(R.id.fl);
		rl_share = (RelativeLayout) findViewById(R.id.main_background);
		tv_share = (TextView) findViewById(R.id.list_topic_share);
		tv_group_chat = (TextView) findViewById(R.id.list_topic_group_chat);
		status = (ImageView) findViewById(R.id.statusbar_image_bg);
		set = (ImageView) findViewById(R.id.topic_detail_set);
		if (getIntent().getBooleanExtra("isSet", false)) {
			set.setVisibility(View.VISIBLE);
			tv_attention.setVisibility(View.GONE);
		}
		empty = findViewById(R.id.detail_empty);
		bottom = (LinearLayout) findViewById(R.id.bottom_view);
		title = (TextView) findViewById(R.id.title);
	}
	
	/**
	 * Mirrors the server's follow state: topicDetail sets it from the response and attention flips
	 * it after each successful call.
	 */
	private boolean isAttention = false;
	/**
	 * One endpoint both follows and unfollows; it sends categoryId from the detail response rather
	 * than topicId, and that field is still null until topicDetail has answered.
	 */
	private void attention() {
		RequestParams params = new RequestParams();
		// Every request here signs with the upper-case MD5 hex string of ServerUrl.SIGN.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("categoryId", categoryId);
		params.put("userId", SavaData.getId(context));
		Loopj.post(ServerUrl.TOPIC_ATTENTION, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						// The button text and isAttention change only on success; otherwise the
						// server's message is shown and the state stays as it was.
						if (isAttention) {
							Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
							tv_attention.setText("关注");
							isAttention = false;
						}else {
							Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
							tv_attention.setText("取消");
							isAttention = true;
						}						
					}else {
						String error = jsonObject.getString("message");
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Loads the category itself and spreads it over the header, title, follow button and share
	 * popup.
	 */
	private void topicDetail() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("categoryId", topicId);
		params.put("userId", SavaData.getId(context));
		Loopj.get(ServerUrl.TOPIC_DETAIL, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONObject object = new JSONObject(responseString);
					JSONObject jsonObject = object.getJSONObject("categoryList");
					tv_name.setText("#"+jsonObject.getString("name")+"#");
					title.setText(jsonObject.getString("name"));
					tv_remark.setText("介绍："+jsonObject.getString("remark"));
					tv_followCount.setText("关注："+jsonObject.getString("followCount"));
					tv_topicCount.setText("帖子："+jsonObject.getString("topicCount"));
					tv_type.setText("分类："+jsonObject.getString("parentTypeName"));
					categoryId = jsonObject.getString("id");
					// An isAttention of 0 means the user does not follow this category yet.
					if (jsonObject.getInt("isAttention") == 0) {
						tv_attention.setText("关注");
						isAttention = false;
					}else {
						tv_attention.setText("取消");
						isAttention = true;
					}
						// The cover download runs off the main thread; the same thumb URL also
						// becomes categoryThumb, which onItemClick forwards to each post.
						new netImageTask().execute(jsonObject.getString("thumb"));
						categoryThumb = jsonObject.getString("thumb");
						ArrayList<String> list = new ArrayList<String>();
						list.add(jsonObject.getString("thumb"));
						pop.setImage(jsonObject.getString("thumb"));
						pop.setImageList(list);
						pop.setTitle(tv_name.getText().toString());
						pop.setText(jsonObject.getString("remark"));
						// The share link uses the "categoryId" extra, which the link branch in
						// onCreate fills in as well.
						pop.setUrl(ServerUrl.SERVER+"topic_cate_shar.html?ID="+getIntent().getStringExtra("categoryId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The image task that would normally close the dialog never starts on failure, so
				// it is closed here.
				dialog.dismiss();
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * START is the 1-based page sent as pageModel.start and COUNT the page size; START advances by
	 * one per non-empty page, so it counts pages, not rows.
	 */
	private int START = 1;
	private int COUNT = 10;
	/**
	 * True while a page of posts is on its way; reaching the bottom asks for no page then.
	 */
	private boolean isLoading = false;
	private void topicPostList() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("categoryId",topicId);
		params.put("userId", SavaData.getId(context));
		params.put("pageModel.start", START+"");
		params.put("pageModel.limit", COUNT+"");
		// Set before the request and cleared in both callbacks, so only one page load runs at a
		// time from the bottom scroll.
		isLoading = true;
		Loopj.get(ServerUrl.GET_TOPIC_LIST, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(getRequestURI());
				isLoading = false;
				try {
					JSONObject object = new JSONObject(responseString);
					JSONArray array = object.getJSONArray("topicList");
					// An empty page changes neither list nor START; the "no more data" note
					// appears only when posts are already shown, and a refresh that returns
					// nothing keeps the old posts.
					if (array.length() == 0) {
						if (list.size()>0) {
							SystemUtil.showResult(context, "没有更多数据");
						}
					}else {
						// Clearing waits until new posts have arrived, so a refresh never blanks
						// the list while the request is in flight.
						if(isRefresh){
							list.clear();
						}
						for(int i = 0;i < array.length();i++){
							JSONObject jsonObject = array.getJSONObject(i);
							TopicRecommendItem item = new TopicRecommendItem();
							item.setAvatarUrl(jsonObject.getString("createrImg"));
							item.setLayoutIndex(jsonObject.getInt("coverType"));
							item.setUser(jsonObject.getString("createrName"));
							item.setTime(jsonObject.getString("createCountTime"));
							item.setShare_num(jsonObject.getString("sharingCount"));
							item.setReply_num(jsonObject.getString("replyCount"));
							item.setZam_num(jsonObject.getString("likesCount"));
							item.setTopic_name("#"+jsonObject.getString("categoryName")+"#");
							item.setTopicImage(jsonObject.getString("categoryThumb"));
							item.setId(jsonObject.getString("id"));
							item.setCategoryId(jsonObject.getString("categoryId"));
							item.setIslike(jsonObject.getInt("isLikes"));
							JSONArray jsonArray = jsonObject.getJSONArray("imageList");
							// coverType 1 keeps only the first imgSrc as the single cover; 2
							// collects every imgSrc into the item's list; any other value stores
							// no image.
							if (jsonObject.getInt("coverType") == 1) {
								item.setImageUrl1(jsonArray.getJSONObject(0).getString("imgSrc"));
							}else if(jsonObject.getInt("coverType") == 2){
								List<String> list = new ArrayList<String>();
								for(int j = 0;j < jsonArray.length();j++){
									list.add(jsonArray.getJSONObject(j).getString("imgSrc"));
								}
								item.setList(list);
							}
							// Post content arrives as HTML and is reduced to plain text for the
							// list.
							item.setContent(Html.fromHtml(jsonObject.getString("content")).toString());
							list.add(item);
						}
						// E.g. after a refresh loads page 1, START becomes 2, so the next bottom
						// scroll asks for page 2.
						START ++;
						adapter.notifyDataSetChanged();
					}
					// The empty view follows the list after every successful response, whether it
					// added posts or not.
					if (list.size()!=0) {
						empty.setVisibility(View.GONE);
					}else {
						empty.setVisibility(View.VISIBLE);
					}
					foot.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
					mListView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failed load leaves START and the list untouched, so the same page is asked for
				// again next time.
				isLoading = false;
				foot.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				SystemUtil.showResult(context, "网络连接失败");
			}
		});
	}
	
	/**
	 * Downloads the cover bitmap in the background, then shows it as the logo and as a cropped,
	 * blurred (radius 50) header background. The dialog is dismissed even when the download yields
	 * null.
	 */
	@SuppressLint("NewApi") private class netImageTask extends AsyncTask<String, Void, Bitmap>{
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = FocusImageActivity.getNetWorkBitmap(params[0]);
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null){
				channelLogo.setImageBitmap(result);
				bg.setBackground(new BitmapDrawable(getResources(), BitmapUtil.fastblur(BitmapUtil.ImageCrop(result),50)));
			}
			dialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the PostActivity launch; after a new post the list is cleared at once
		// and reloaded from page 1, so the result fills an empty list whatever isRefresh holds.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				START = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				topicPostList();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.topic_detail_attention:
			// Following needs a stored user id; without one the login screen opens instead.
			if (SavaData.getId(context)!=null) {
				attention();
			} else {
				intent  = new Intent(this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
			break;
		case R.id.topic_detail_set:
			intent = new Intent(this,TopicSetActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.list_topic_share:
			// The share popup opens at the bottom of fl, and rl_share, which both SharePop and the
			// adapter received, is made visible with it.
			pop.show(fl, Gravity.BOTTOM, 0, 0);
			rl_share.setVisibility(View.VISIBLE);
			break;
		case R.id.list_topic_reply:
			intent = new Intent(this,PostActivity.class);
			// Posts go to categoryId from the detail response; onActivityResult handles this
			// request code 0 by reloading the list.
			intent.putExtra("categoryId", categoryId);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.list_topic_group_chat:
			intent = new Intent(this,ApplyPartActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		default:
			break;
		}
	}
}
