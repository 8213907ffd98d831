/*
 * Shows one label's news feed as a list with pull-to-refresh and load-more paging. On view
 * creation, cached JSON for the label is read from SQLite into the shared list, and then the first
 * page is requested. Each successful reply overwrites that label's cache and either replaces the
 * list (refresh) or appends to it (next page). START, COUNT, isRefresh and contro carry the paging
 * state between the scroll listener, refreshData and newsList. Vertical drags over the list slide
 * the search bar in or out, a broadcast receiver registered while the fragment is visible forces a
 * refresh, and init builds a looping image banner with indicator dots.
 */
package com.beltetec.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.DatabaseHelper;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.SearchNewsActivity;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only constructor takes the label id, so there is no no-argument constructor; the lint check
 * for that is suppressed here.
 */
@SuppressLint("ValidFragment")
public class RecommandItemFragment extends Fragment implements OnClickListener{

	/**
	 * Host activity cast in onAttach; stays null when the activity does not implement ToActivity.
	 */
	private ToActivity refresh;
	private ProgressBar bar;
	private LinearLayout group;
	/**
	 * Indicator dots for the banner, one per image, built in init and re-tinted by
	 * setImageBackground.
	 */
	private ImageView[] mImageView;
	private ViewPager viewPager;
	private TextView tv_search;
	/**
	 * Banner image URLs; imageSource holds one ImageView per URL, which MyPagerAdapter reuses by
	 * position modulo its size.
	 */
	private List<String> images = new ArrayList<String>();
	private ArrayList<ImageView> imageSource = new ArrayList<ImageView>();
	/**
	 * Banner index, kept between 0 and image count minus one by onPageSelected and ViewPagerTask.
	 */
	private int currPage = 0, oldPage = 0;
	/**
	 * Label id: 1 selects the recommend endpoint, 2 the hot one, and anything else the other one;
	 * it also keys the cached rows and is passed to the detail and search screens.
	 */
	public int id;
	private String localJson;
	private ListView mListView;
	private SwipeRefreshLayout refreshLayout;
	private boolean isDone = false;
	private RecommandAdapter recommandAdapter;
	/**
	 * Backing list handed to RecommandAdapter; cache loading and every network reply write into
	 * it, each followed by notifyDataSetChanged.
	 */
	private List<RecommandItem> list = new ArrayList<RecommandItem>();
	public RecommandItemFragment(int id){
		this.id = id;
	}
	/**
	 * START is the page number sent as pageModel.start, counting from 1; COUNT is the page size;
	 * mFirstY and mLastY are touch positions for the drag gesture.
	 */
	private int START = 1,COUNT = 10,mLastY = 0,mFirstY = 0;
	/**
	 * When true, the next non-empty reply clears the list first (page one); when false, the reply
	 * is appended.
	 */
	private boolean isRefresh = true;
	/**
	 * False while a request is in flight; onFinish sets it back, so the footer cannot start a
	 * second page request in the meantime.
	 */
	private boolean contro = true;
	/**
	 * Search bar container, slid in and out by showEidt and hideEidt.
	 */
	private FrameLayout fl;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recommand_item, null);
		group = (LinearLayout) v.findViewById(R.id.gruop_change);
		viewPager = (ViewPager) v.findViewById(R.id.media_path);
		tv_search = (TextView) v.findViewById(R.id.search);
		fl = (FrameLayout) v.findViewById(R.id.fl_search);
		bar = (ProgressBar) v.findViewById(R.id.bar);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
		// Kept open for the fragment's lifetime: loadLocalData reads from it, and each successful
		// reply deletes and rewrites the label's rows.
		database = new DatabaseHelper(getActivity());
		db = database.getWritableDatabase();
		tv_search.setOnClickListener(this);
		mListView = (ListView) v.findViewById(R.id.recommend_list);
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The spinner's resting position is 100 dp below the top, converted to pixels.
		refreshLayout.setProgressViewEndTarget(true,
				SystemUtil.dip2px(getActivity(), 100));
		
		//设置刷新监听
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		
		// The footer carries the load-more text and bar; the header is an empty row, so list
		// positions run one ahead of adapter positions.
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		mListView.addFooterView(footView);
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.empty_header_view, null);
		mListView.addHeaderView(headerView);
		//设置LISTVIEW滑动监听
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState){
				case OnScrollListener.SCROLL_STATE_IDLE:
					// The footer is made visible every time scrolling stops, before checking
					// whether to load.
					foot.setVisibility(View.VISIBLE);
					// getCount() includes the header and footer, so this fires when the footer row
					// is in view once scrolling stops, and no page request is still out.
					if (contro && mListView.getLastVisiblePosition() == mListView
							.getCount() - 1) {
						// Load-more appends, so isRefresh is cleared; START already points at the
						// next page.
						isRefresh = false;
						if (id == 1) {
							newsList(ServerUrl.NEWS_RECOMMEND, false);
						} else if (id == 2){
							newsList(ServerUrl.NEWS_HOT, false);
						} else {
							newsList(ServerUrl.NEWS_OTHER, false);
						}
					}
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mHandler.sendEmptyMessage(0);
		// Each new view starts again from page one with an empty list, even if the fragment
		// instance is reused.
		START = 1;
		list.clear();
		recommandAdapter = new RecommandAdapter(list,
				getActivity());
		mListView.setDivider(null);
		mListView.setSelector(R.drawable.list_select);
		mListView.setAdapter(recommandAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long myid) {
				// Position 0 is the header and getCount()+1 is the footer, since the adapter count
				// excludes both; with 10 items, rows 1 to 10 map to items 0 to 9 and row 11 is
				// ignored.
				if (position == recommandAdapter.getCount() + 1 || position == 0)
					return;
				RecommandItem item = (RecommandItem) recommandAdapter
						.getItem(position - 1);
				Intent intent;
				// Layout index 3 is what parsing assigns to newsType 2 entries; those open
				// FocusImageActivity, and all others open the detail screen.
				if(item.getLayoutIndex() == 3){
					intent = new Intent(getActivity(),
							FocusImageActivity.class);
				} else {
					intent = new Intent(getActivity(),
							RecommandDetailActivity.class);
				}
				intent.putExtra("id", item.getId());
				intent.putExtra("labelId", id);
				intent.putExtra("image0", item.getImageUrl1());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
		});
		// Posted so the spinner is switched on after the layout has been attached and measured.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		// Fills the list from cache, then fires the first network request.
		loadLocalData();
		//新闻列表滑动监听
		mListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN sets the baseline. On ACTION_MOVE, a drag of more than 100 px up
				// hides the search bar and more than 100 px down shows it, and the baseline then
				// moves to the current Y so each further 100 px can trigger again. Example: down
				// at 500, move to 390 gives -110, so the bar hides and 390 becomes the baseline.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					mFirstY =(int)event.getY();
					mLastY = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					mLastY = (int)event.getY();
					int i = mLastY - mFirstY;
					if(i < -100){
						if(fl.getVisibility() == View.VISIBLE && list.size() > 0)
							hideEidt();
						mFirstY = (int)event.getY();
						mLastY = 0;
					}
					if(mLastY - mFirstY > 100){
						if(fl.getVisibility() == View.GONE && list.size() > 0)
							showEidt();
						mFirstY = (int)event.getY();
						mLastY = 0;
					}
					break;
				}
				// Returning false leaves the event to the ListView, so scrolling and item clicks
				// still work.
				return false;
			}
		});
		return v;
	}
	
	/**
	 * 刷新数据
	 */
	private void refreshData(){
		// Restores the footer's loading text and bar, which an empty reply may have switched to
		// "暂无更多".
		foot_text.setText("正在加载");
		foot_bar.setVisibility(View.VISIBLE);
		foot.setVisibility(View.GONE);
		isRefresh = true;
		START = 1;
		// A pull-to-refresh draws a new page size between 10 and 15 and restarts at page one; flag
		// true asks for the count toast.
		COUNT = random(10, 15);
		if (id == 1) {
			newsList(ServerUrl.NEWS_RECOMMEND, true);
		} else if (id == 2){
			newsList(ServerUrl.NEWS_HOT, true);
		} else {
			newsList(ServerUrl.NEWS_OTHER, true);
		}
	}
	
	/**
	 * 获取范围内的随机数
	 */
	public int random(int min,int max){
		Random random = new Random();
		// nextInt(max) gives 0 to max-1, the remainder by (max-min+1) brings it to 0 to max-min,
		// and min is added. For (10, 15): nextInt gives 13, 13 % 6 = 1, and the result is 11;
		// results for these bounds lie in 10 to 15.
		return random.nextInt(max)%(max-min+1) + min;
		}
	
	/**
	 * 默认显示无数据的listview在bar集合中刷新布局
	 * @param listView
	 * @param context
	 * @param str 显示的文字
	 */
	public static void setEmptyView(ListView listView,Context context,String str) {  
		     // Adds a new empty view to the list's own parent on every call and makes it the
		     // list's empty view.
		     View emptyView = LayoutInflater.from(context).inflate(  
		                R.layout.empty_view, null);  
		        
		        TextView textView = (TextView) emptyView.findViewById(R.id.empty);
		        textView.setText(str);
		        ViewGroup vg = (ViewGroup) listView.getParent();
		        if (vg != null) {  
		            vg.addView(emptyView);  
		        }  
		        listView.setEmptyView(emptyView);  
		    }  
	
	/**
	 * 默认显示无数据的listview在bar集合中刷新布局
	 * @param listView
	 * @param context
	 * @param str 显示的文字
	 */
	public static void setEmptyView(SwipeRefreshLayout refreshLayout
			,ListView listView,Context context,String str) {  
				     View emptyView = LayoutInflater.from(context).inflate(  
				                R.layout.empty_view, null);  
				        
				        TextView textView = (TextView) emptyView.findViewById(R.id.empty);
				        textView.setText(str);
				        // The empty view goes into the SwipeRefreshLayout's parent, beside it,
				        // since the refresh layout hosts only the list. With no parent, the view
				        // is set as the empty view without being attached. Each call inflates
				        // another view, which takes the place of the list's previous one.
				        ViewGroup vg = (ViewGroup) refreshLayout.getParent();
				        if (vg != null) {  
				            vg.removeView(listView.getEmptyView());
				            vg.addView(emptyView);  
				        }  
				        listView.setEmptyView(emptyView);  
				    }
	/**
	 * 顶部菜单出现
	 */
	@SuppressLint("NewApi")
	private void showEidt(){
		// Slides the bar from one full own height above its place down into place over 200 ms;
		// fillAfter holds the end position.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		fl.startAnimation(animation);
		fl.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 顶部菜单隐藏
	 */
	private void hideEidt() {
		// Slides the bar up by its own height over 200 ms and sets it GONE, so it no longer takes
		// space.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		fl.startAnimation(animation);
		fl.setVisibility(View.GONE);
	}
	
	/**
	 * 数据
	 */
	private void loadLocalData(){
		//load data from database
		String colums[] = { "labelid","json" };
		// Every row stored for this label is read; each holds a whole server reply with a newsList
		// array, parsed by the same rules as the success handler in newsList.
		String s[] = { String.valueOf(id) };
		Cursor c = db.query(database.newstable, colums, "labelid=?", s, null,
				null, null);
		// A JSONException stops only the current row; items already added from it stay, and the
		// next row is still read.
		for(int j=0; j < c.getCount();j++){
			c.moveToPosition(j);
			try {
				localJson = c.getString(1);
				JSONObject object = new JSONObject(localJson);
				JSONArray array = object.getJSONArray("newsList");
				for(int i =0; i < array.length(); i++){
					JSONObject newsObject = array.getJSONObject(i);
					// newsType 2 becomes layout 3 with one image. Otherwise converShowType 0, 1
					// and 2 map to layouts 0, 1 and 2, reading zero, one or three images, and any
					// other value is skipped. A missing key throws and ends the row.
					if(newsObject.getInt("newsType") == 2){
						RecommandItem item = new RecommandItem();
						item.setLayoutIndex(3);
						item.setId(newsObject.getString("id"));
						item.setTitle(newsObject.getString("title"));
						item.setImageUrl1(newsObject.getString("img0"));
						item.setDescripe(newsObject.getString("source")+ "   "
								+ newsObject.getString("replyNum") + "  评论  " + newsObject.getString("createCountTime"));
						list.add(item);
					} else {
						int type = newsObject.getInt("converShowType");
						switch (type){
						case 0:
							//0:只有左边文字 1：左边文字右边一张图 2：显示3张图
							RecommandItem item = new RecommandItem();
							item.setLayoutIndex(0);
							item.setId(newsObject.getString("id"));
							item.setTitle(newsObject.getString("title"));
							item.setDescripe(newsObject.getString("source")+ "   "
									+ newsObject.getString("replyNum") + "  评论  " + newsObject.getString("createCountTime"));
							list.add(item);
							break;
						case 1:
							RecommandItem item1 = new RecommandItem();
							item1.setLayoutIndex(1);
							item1.setId(newsObject.getString("id"));
							item1.setTitle(newsObject.getString("title"));
							item1.setImageUrl1(newsObject.getString("img0"));
							item1.setDescripe(newsObject.getString("source")+ "   "
									+ newsObject.getString("replyNum") + "  评论  " + newsObject.getString("createCountTime"));
							list.add(item1);
							break;
						case 2:
							RecommandItem item2 = new RecommandItem();
							item2.setLayoutIndex(2);
							item2.setId(newsObject.getString("id"));
							item2.setTitle(newsObject.getString("title"));
							item2.setImageUrl1(newsObject.getString("img0"));
							item2.setImageUrl2(newsObject.getString("img1"));
							item2.setImageUrl3(newsObject.getString("img2"));
							item2.setDescripe(newsObject.getString("source")+ "   "
									+ newsObject.getString("replyNum") + "  评论  " + newsObject.getString("createCountTime"));
							list.add(item2);
							break;
						default:
							break;
						}
					}
				}
				recommandAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		recommandAdapter.notifyDataSetChanged();
		// Set so that the first network reply replaces the cached items instead of appending to
		// them.
		isRefresh = true;
		// flag false means no toast for this automatic load.
		if (id == 1) {
			newsList(ServerUrl.NEWS_RECOMMEND, false);
		} else if (id == 2){
			newsList(ServerUrl.NEWS_HOT, false);
		} else {
			newsList(ServerUrl.NEWS_OTHER, false);
		}
	}
	
	/**
	 * 查询新闻接口
	 */
	private void newsList(String url,boolean flag) {
		// Recommend requests are keyed by the saved user id and the others by label id, plus a
		// signature and the paging pair; the handler then updates the list, cache, footer and
		// spinner.
		RequestParams params = new RequestParams();
		if (url.equals(ServerUrl.NEWS_RECOMMEND)) {
			params.put("userId", SavaData.getId(getActivity()));
		} else {
			params.put("labelId", "" + id);
		}
		// The signature is the MD5 of a shared constant in upper case; it does not depend on the
		// other parameters.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("pageModel.start", "" + START);
		// The page size is COUNT, drawn afresh (10 to 15) on each refresh, so the pages that
		// follow it line up with it.
		params.put("pageModel.limit", "" + COUNT);
		// Set before sending; onFinish clears it after success or failure.
		contro = false;
		Loopj.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				// The fragment may have been detached while the request was out; in that case
				// nothing is touched.
				if (getActivity() == null)
					return;
				//replace the cached data of this label
				String s[] ={String.valueOf(id)};
				// Only the latest reply is kept per label: after page 3 loads, the cache holds
				// page 3, and the next cold start shows that page. The insert happens before
				// parsing, so text that fails to parse is stored as well.
				db.delete(database.newstable, "labelid=?", s);
				try {
					database.insertNewsList(id, arg2);
					JSONObject object = new JSONObject(arg2);
					JSONArray array = object.getJSONArray("newsList");
					// An empty page leaves the list and START unchanged, so the next scroll to the
					// bottom asks for the same page; "暂无更多" replaces the loading text only once
					// more than 10 items are listed.
					if(array.length() == 0){
						if(list.size() > 10){
							foot_text.setText("暂无更多");
							foot_bar.setVisibility(View.GONE);
						}
					} else {
						// Clearing waits for a non-empty reply, so a refresh that returns nothing
						// keeps the old items.
						if(isRefresh)
							list.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject newsObject = array.getJSONObject(i);
							if(newsObject.getInt("newsType") == 2){
								RecommandItem item = new RecommandItem();
								item.setLayoutIndex(3);
								item.setId(newsObject.getString("id"));
								item.setTitle(newsObject.getString("title"));
								item.setImageUrl1(newsObject.getString("img0"));
								item.setDescripe(newsObject.getString("source")+ "   "
										+ newsObject.getString("replyNum") + "  评论  " + newsObject.getString("createCountTime"));
								list.add(item);
							} else {
								int type = newsObject.getInt("converShowType");
								switch (type){
								case 0:
									//0:只有左边文字 1：左边文字右边一张图 2：显示3张图
									RecommandItem item = new RecommandItem();
									item.setLayoutIndex(0);
									item.setId(newsObject.getString("id"));
									item.setTitle(newsObject.getString("title"));
									item.setDescripe(newsObject.getString("source")+ "   "
											+ newsObject.getString("replyNum") + "  评论  " + newsObject.getString("createCountTime"));
									list.add(item);
									break;
								case 1:
									RecommandItem item1 = new RecommandItem();
									item1.setLayoutIndex(1);
									item1.setId(newsObject.getString("id"));
									item1.setTitle(newsObject.getString("title"));
									item1.setImageUrl1(newsObject.getString("img0"));
									item1.setDescripe(newsObject.getString("source")+ "   "
											+ newsObject.getString("replyNum") + "  评论  " + newsObject.getString("createCountTime"));
									list.add(item1);
									break;
								case 2:
									RecommandItem item2 = new RecommandItem();
									item2.setLayoutIndex(2);
									item2.setId(newsObject.getString("id"));
									item2.setTitle(newsObject.getString("title"));
									item2.setImageUrl1(newsObject.getString("img0"));
									item2.setImageUrl2(newsObject.getString("img1"));
									item2.setImageUrl3(newsObject.getString("img2"));
									item2.setDescripe(newsObject.getString("source")+ "   "
											+ newsObject.getString("replyNum") + "  评论  " + newsObject.getString("createCountTime"));
									list.add(item2);
									break;
								default:
									break;
								}
							}
						}
						// Advances only after a page that had entries.
						START++;
						recommandAdapter.notifyDataSetChanged();
						// The toast appears only for labels 1 and 2 on a pull refresh; since a
						// refresh cleared the list, the count equals the items in this reply.
						if(id == 1 || id == 2){
							if(flag)
								Toast.makeText(getActivity(), "已为你推荐了"+list.size()+"篇新文章", Toast.LENGTH_SHORT).show();
						}
					}
					// Installed on every success; the list shows it only when it has nothing to
					// display.
					setEmptyView(refreshLayout,mListView, getActivity(),
							getActivity().getString(R.string.no_data));
					mListView.setVisibility(View.VISIBLE);
					refreshLayout.setRefreshing(false);
					bar.setVisibility(View.GONE);
					foot.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				if (getActivity() == null)
					return;
				// Failure hides the loader, shows a toast and swaps in an empty view with a
				// network error text; the list contents stay as they were.
				bar.setVisibility(View.GONE);
				Toast.makeText(getActivity(), R.string.conn_failed,
						Toast.LENGTH_SHORT).show();
				setEmptyView(refreshLayout,mListView, getActivity(),
						"网络出现问题啦");
				refreshLayout.setRefreshing(false);
				mListView.setVisibility(View.VISIBLE);
				foot.setVisibility(View.GONE);
			}
			
			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so contro is restored after every
				// request.
				refreshLayout.setRefreshing(false);
				contro = true;
				super.onFinish();
			}
		});
	}

	/**
	 * Builds one indicator dot and one full-size ImageView per entry in images, loads each URL
	 * through the shared ImageLoader, and installs the looping adapter and page listener.
	 */
	private void init() {
		images.clear();
		group.removeAllViews();
		for (int i = 0; i < 3; i++) {
		}
		
		mImageView = new ImageView[images.size()];

		for (int i = 0; i < images.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = 14;
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(layoutParams);
			group.addView(imageView, i);
			mImageView[i] = imageView;
			// The first dot starts highlighted, matching the first image.
			if (i == 0) {
				mImageView[i].setImageResource(R.drawable.gundong2);
			} else {
				mImageView[i].setImageResource(R.drawable.gundong3);
			}
		}

		for (int i = 0; i < images.size(); i++) {
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ScaleType.FIT_XY);
			// Memory cache only; RGB_565 uses half the bytes per pixel of ARGB_8888, and
			// IN_SAMPLE_INT scales large images down by an integer factor at decode time.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(false)
					.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			ImageLoader.getInstance().displayImage(images.get(i), image,
					options);
			imageSource.add(image);
		}
		MyPageChangeListener listener = new MyPageChangeListener();
		viewPager.setOnPageChangeListener(listener);

		int allItem = 0;
		if (imageSource.size() > 0) {
			allItem = 1073741823 % imageSource.size();
		}
		int leftItem = 1073741823 - allItem;
		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);
		// Starting at images.size()*100 leaves room to swipe left; with 3 images that is position
		// 300, and 300 % 3 = 0 shows the first image.
		viewPager.setCurrentItem(images.size() * 100);
	}

	private void setImageBackground(int selectItemsIndex) {
		for (int i = 0; i < mImageView.length; i++) {
			if (i == selectItemsIndex) {
				mImageView[i].setImageResource(R.drawable.gundong2);
			} else {
				mImageView[i].setImageResource(R.drawable.gundong3);
			}
		}
	}

	/**
	 * 填充ViewPager页面的适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// With more than one image the count is effectively endless, so swiping wraps around;
			// zero or one image gives a plain pager.
			return (imageSource.size() > 1) ? Integer.MAX_VALUE : imageSource
					.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Nothing is removed here; the same views are reused, and instantiateItem detaches a view
		 * from its old parent before adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Many positions share one ImageView (position modulo count), and a view can have only
			// one parent, so it is removed from the old one first.
			ImageView view = imageSource.get(position % imageSource.size());
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			// 此处设置图片点击事件
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							FocusImageActivity.class);
					for (int i = 0; i < images.size(); i++) {
						intent.putExtra("url" + i, images.get(i));
					}
					// The raw pager position is passed, not the image index.
					intent.putExtra("position", position);
					intent.putExtra("count", images.size());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
				}
			});
			return view;
		}

	}

	/** ViewPager的监听器 当ViewPager中页面的状态发生改变时调用 **/
	private class MyPageChangeListener implements OnPageChangeListener {

		/** 当ViewPager中页面的状态发生改变时调用 **/
		@Override
		public void onPageSelected(int position) {
			// Reduces the large pager position to an image index, tints the matching dot and
			// records the page.
			RecommandItemFragment.this
					.setImageBackground(position % imageSource.size());
			oldPage = position % imageSource.size();
			currPage = position % imageSource.size();
		}

		/** 当滑动状态改变时调用 **/
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	/**
	 * 执行轮播图切换任务
	 * 
	 */
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Advances to the next image index, wrapping to 0 after the last one.
			currPage = (currPage + 1) % images.size();
			mHandler.sendEmptyMessage(0);
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:

				break;
			default:
				break;
			}
		}
	};
	private MyPagerAdapter adapter;
	private int priority;
	/**
	 * Footer view parts, set in onCreateView; refreshData, the scroll listener and the reply
	 * handlers toggle them.
	 */
	private LinearLayout foot;
	private static final String UP = "UP", DWON = "DWON";
	private int myOldScrollY;
	private String refreshType;
	private TextView foot_text;
	private ProgressBar foot_bar;
	/**
	 * db is the writable database opened from database in onCreateView; database also supplies the
	 * table name and insertNewsList.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper database;
	private int nowY;
	private int preY;
	private NewsFragment newsFragment = NewsFragment.getInstance();

	/**
	 * Callback that the host activity may implement; onAttach stores it in refresh.
	 */
	public interface ToActivity {
		public void refresh();
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// An activity that does not implement ToActivity is accepted, and refresh then stays
			// null.
			refresh = (ToActivity) activity;
		} catch (ClassCastException e) {

		}
		super.onAttach(activity);
	}
	
	/**
	 * Any message moves the pager one page forward.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}
	};
	
	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Registration runs 500 ms later, unless the screen has gone by then, and is tracked by
		// mHasRegist, so the receiver is unregistered only when this fragment registered it.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (getActivity() == null)
					return;
				if (isVisibleToUser) {
	                registerReceiver();                
					mHasRegist = true;
				} else {
					if (mHasRegist) {
						getActivity().unregisterReceiver(mBroadcastReceiver);
						mHasRegist = false;
					}
				}		
			}
		}, 500);
	}
		
	/**
	 * Listens only for the action RecommandItemFragment.updateReceiver.
	 */
	private void registerReceiver() {
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("RecommandItemFragment.updateReceiver");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private boolean mHasRegist = false;
	// 动态注册的接收器   
	private BroadcastReceiver mBroadcastReceiver = new
			BroadcastReceiver() {   
		@Override  
		public void onReceive(Context context, Intent intent) { 
			// A broadcast reloads page one, jumps to the top, shows the spinner and slides the
			// search bar in.
			refreshData();
			//回到列表顶部
			mListView.setSelection(0);
			//将刷新箭头置为开启状态
			refreshLayout.setRefreshing(true);
			showEidt();
	}    };

	@Override
	public void onClick(View v) {
		// Only the search view is wired to this listener; it opens the search screen for the
		// current label.
		switch (v.getId()) {
		//搜索
		case R.id.search:
			Intent intent = new Intent(getActivity(),SearchNewsActivity.class);
			intent.putExtra("labelId", id);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		}
	}
}
