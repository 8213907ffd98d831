/*
 * Shows the selection topics in two parts. In-progress topics become swipeable pages in a
 * ViewPager with a row of dot indicators. Finished topics fill a paged ListView inside a
 * NestedScrollView. onCreate sends both requests. Pull-to-refresh resets paging and sends both
 * again, and scrolling near the bottom fetches the next page of finished topics. Both requests
 * read the shared page counter START, but only the finished-topics callback advances it, and the
 * contro flag allows only one bottom-scroll load at a time.
 */
package com.beltetec.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.NestedScrollView.OnScrollChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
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

/**
 * 选题活动
 */
public class SelectTopicActivity extends Activity implements OnClickListener {
	/**
	 * These are reassigned for every page inflated in topicBeingCarried, so after a load they
	 * point at the last page's views only.
	 */
	private TextView tv_part, tv_money, tv_title, tv_person; // 参与、稿酬、标题、人数
	private ViewPager viewPager;
	private ListView mListView;
	/**
	 * Holds one dot per page, rebuilt by InitViewPager. setImageBackground indexes it by page
	 * position, so its length must match fragments.
	 */
	private ImageView[] mImageView;
	private LinearLayout group;
	/**
	 * Inflated in-progress pages. MyPagerAdapter reads this list directly, so a change here needs
	 * a pager notify or a new setAdapter.
	 */
	private List<View> fragments = new ArrayList<View>();
	private int currIndex = 0;
	private Context context;
	private ProgressDialog dialog;
	/**
	 * Finished topics shared with adapter. Change it in place, then call notifyDataSetChanged.
	 */
	private List<TopicItem> list = new ArrayList<TopicItem>();
	private SelectTopicAdapter adapter;
	private NestedScrollView mScrollView;
	private MyPagerAdapter pagerAdapter = new MyPagerAdapter();
	private ImageView iv_back; // 返回键
	private SwipeRefreshLayout refreshLayout; // 刷新
	private LinearLayout foot; // 脚布局
	private TextView foot_text;
	private ProgressBar foot_bar;
	/**
	 * START is the 1-based page number sent as pageModel.start, and COUNT is sent as
	 * pageModel.limit.
	 */
	private int START = 1, COUNT = 10;
	/**
	 * Collects the "ID" of each in-progress topic in arrival order. It is only appended to.
	 */
	private List<String> idList = new ArrayList<String>();
	private boolean contro = true;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_topic);
		initWidgets();
		context = SelectTopicActivity.this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();

		iv_back.setOnClickListener(this);

		adapter = new SelectTopicAdapter(list, context);
		mListView.setAdapter(adapter);
		// Half a second after setup, scrolls the scroll view to offset (10, 10).
		mScrollView.postDelayed(new Runnable() {
			public void run() {
				mScrollView.smoothScrollTo(10, 10);
			}
		}, 500);

		refreshLayout.setColorSchemeResources(R.color.topcolor, android.R.color.holo_blue_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 下拉刷新
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				// Refresh restarts paging at 1 and clears the list, pages and dots, and tells both
				// adapters. InitViewPager appends dots to group, so stale dots would otherwise stay
				// next to the new ones.
				START = 1;
				list.clear();
				fragments.clear();
				adapter.notifyDataSetChanged();
				pagerAdapter.notifyDataSetChanged();
				group.removeAllViews();
				topicBeingCarried();
				topicFinished();
			}
		});
		// 上滑加载更多
		mScrollView.setOnScrollChangeListener(new OnScrollChangeListener() {

			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Runs only when scrollY grew, meaning the content moved up.
				if ((oldScrollY - scrollY < 0)) { // 上滑
					// Near-bottom test with a 200px margin. Example: child 2000, viewport 1200,
					// scrollY 600 gives 1800 <= 1800, so it loads.
					if (mScrollView.getChildAt(0).getMeasuredHeight() - 200 <= v.getHeight() + v.getScrollY()) { // 即判断滑到底部
						// contro allows one load-more at a time. It is set back to true in
						// topicFinished's onSuccess after the JSON parses, and on its failure.
						if (contro) {
							// An empty list never triggers paging, so scrolling before the first
							// page arrives does nothing.
							if (list.size() > 0) {
								foot.setVisibility(View.VISIBLE);
								contro = false;
								// The load is delayed 500 ms on the main thread while the footer
								// shows.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										topicFinished();
									}
								}, 500);
							}
						}
					}
				}
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped finished topic is fetched through the adapter, and its newsId is
				// passed on as "id".
				TopicItem item = (TopicItem) adapter.getItem(position);
				Intent intent = new Intent(context, RecommandDetailActivity.class);
				intent.putExtra("id", item.getId());
				System.out.println("id = " + item.getId());
				// The labelId this activity was started with is forwarded as a string, so a
				// missing extra becomes "0".
				intent.putExtra("labelId", "" + getIntent().getIntExtra("labelId", 0));
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
		});

		topicBeingCarried(); // 进行中的选题
		topicFinished();
	}

	// 设置控件
	private void initWidgets() {
		viewPager = (ViewPager) findViewById(R.id.media_path);
		group = (LinearLayout) findViewById(R.id.gruop_change);
		mListView = (ListView) findViewById(R.id.select_topic_list);
		mScrollView = (NestedScrollView) findViewById(R.id.scroll);
		iv_back = (ImageView) findViewById(R.id.back);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		foot = (LinearLayout) findViewById(R.id.foot_view);
		foot_text = (TextView) findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) findViewById(R.id.bar);
	}

	// 进行中的选题
	private void topicBeingCarried() {
		RequestParams params = new RequestParams();
		// The sign is the upper-case MD5 of ServerUrl.SIGN, the same for every request.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("pageModel.start", "" + START);
		params.put("pageModel.limit", "" + COUNT);
		Loopj.get(ServerUrl.SELECT_TOPIC_ING, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				try {
					final JSONObject data = new JSONObject(arg2);
					final JSONArray array = data.getJSONArray("newsTopic");
					for (int i = 0; i < array.length(); i++) {
						final JSONObject object = array.getJSONObject(i);
						// A fresh page is inflated for each array entry and appended to fragments,
						// after any existing pages.
						View v = LayoutInflater.from(SelectTopicActivity.this).inflate(R.layout.contribution_fee_view, null);
						tv_part = (TextView) v.findViewById(R.id.part_now); // 参与
						tv_money = (TextView) v.findViewById(R.id.contri);
						tv_title = (TextView) v.findViewById(R.id.title);
						tv_person = (TextView) v.findViewById(R.id.part_person);
						// The listener captures this entry's final JSONObject, so each page opens
						// its own "ID".
						tv_part.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(SelectTopicActivity.this, TopicDetailActivity.class);
								try {
									intent.putExtra("id", object.getString("ID"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								startActivity(intent);
								overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
							}
						});
						tv_money.setText("稿酬：?  " + object.getString("royalties"));
						tv_title.setText(object.getString("topicName"));
						tv_person.setText(object.getString("joinNumber") + "人参加");
						idList.add(object.getString("ID"));
						fragments.add(v);
					}
					// After every entry has been turned into a page, the dots are rebuilt and the
					// pager adapter is reattached.
					InitViewPager();
					// The loading dialog is dismissed when the in-progress list parses or its
					// request fails.
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				dialog.dismiss();
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 已经完结的选题
	private void topicFinished() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("pageModel.start", "" + START);
		params.put("pageModel.limit", "" + COUNT);
		Loopj.get(ServerUrl.SELECT_TOPIC_FINISHED, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				try {
					final JSONObject data = new JSONObject(arg2);
					final JSONArray array = data.getJSONArray("newsTopic");
					// An empty page increments nothing, so the next scroll asks for the same
					// START. The "no more" message appears only when items are already shown.
					if (0 == array.length()) {
						if (list.size() > 0) {
							SystemUtil.showResult(context, "没有更多数据");
						}
					} else {
						// 加入list
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							TopicItem item = new TopicItem();
							item.setImageUrl(object.getString("thumb"));
							item.setMoney("稿酬: ? " + object.getString("royalties") + "元");
							item.setPeopleCount("参加人数： " + object.getString("joinNumber") + "人");
							item.setTitle(object.getString("topicName"));
							item.setId(object.getString("newsId"));
							list.add(item);
						}
						adapter.notifyDataSetChanged();
						foot.setVisibility(View.GONE);
						// START moves only after a non-empty page. Example: the first load returns
						// items and START becomes 2, so the next load-more sends
						// pageModel.start=2.
						START++;
					}
					// Stops the refresh spinner and reopens the load-more gate for both the empty
					// and the filled outcome.
					refreshLayout.setRefreshing(false);
					contro = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				refreshLayout.setRefreshing(false);
				foot.setVisibility(View.GONE);
				contro = true;
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 当前的页面被选中的小圆点的背景设置为白色实心，其他设置为空心
	 */
	private void setImageBackground(int selectItemsIndex) {
		// Selected dot solid, the rest hollow.
		for (int i = 0; i < fragments.size(); i++) {
			if (i == selectItemsIndex) {
				mImageView[i].setImageResource(R.drawable.solid_white_circle);
			} else {
				mImageView[i].setImageResource(R.drawable.hollow_while_circle);
			}
		}

	}

	// ViewPager 初始化
	private void InitViewPager() {
		// The array is sized to all current pages. Each call adds that many new dot views to
		// group.
		mImageView = new ImageView[fragments.size()];

		for (int i = 0; i < fragments.size(); i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = 14;
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(layoutParams);
			// Inserting at index i keeps the dot order aligned with page order.
			group.addView(imageView, i);

			mImageView[i] = imageView;
			if (i == 0) {
				mImageView[i].setImageResource(R.drawable.solid_white_circle);
			} else {
				mImageView[i].setImageResource(R.drawable.hollow_while_circle);
			}
		}
		// Setting the adapter again makes the pager read the current count from fragments.
		viewPager.setAdapter(pagerAdapter); // 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Serves stored views straight from fragments. instantiateItem adds the stored view, and
	 * isViewFromObject compares by identity because that view is the key.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(fragments.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = fragments.get(position);
			container.addView(view);
			return view;
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// The modulo keeps the index within the page count. Example: 3 pages, index 4 becomes
			// 1.
			setImageBackground(index % fragments.size());
			currIndex = index;
		}
	}

	/**
	 * Closes with the same exit animation as the back icon.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is handled, and any other id falls through.
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;

		default:
			break;
		}
	}

}
