/*
 * Shows a gold-coin shop screen with a banner carousel at the top and a paged grid of prizes
 * below, both filled from server responses requested in onCreate. The prize grid reads the same
 * list that goldShopList appends to; each non-empty page advances START, and pull-to-refresh
 * resets START to 1 and clears the list before fetching again. The banner response fills images,
 * and init then builds one page view and one indicator dot per URL. init also starts a
 * single-thread scheduler that advances currPage every five seconds and posts to a main-thread
 * Handler, which moves the ViewPager. Tapping a prize opens either a lottery screen or a
 * redemption screen, depending on the item's type.
 */
package com.beltetec.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币商城
 *
 */
public class GoldShopActivity extends Activity implements View.OnClickListener {

	/** 返回按钮 */
	private ImageView back;
	/** 金币兑换记录 */
	private TextView exchange;
	/** GridView */
	private GridView mGridView;
	/** 金币商城适配器 */
	private GoldShopGridAdapter goldShopGridAdapter;
	/** 轮播图 */
	private ViewPager viewPager;
	/** 轮播图片适配器 */
	private MyPagerAdapter adapter;
	/** 上下文 */
	private Context context;
	/** 轮播图指示点所在的线性布局 */
	private LinearLayout group;
	/** 轮播图底部的点点 */
	private ImageView[] mImageView;
	/** 轮播图片的url */
	private List<String> images = new ArrayList<String>();
	/** 轮播图片的资源 */
	private ArrayList<ImageView> imageSource = null;
	/** 进度条 */
	private ProgressDialog dialog;
	/** 当前页和上页的位置 */
	private int currPage = 0, oldPage = 0;
	/** 奖品列表 */
	private List<ShopItem> list = new ArrayList<ShopItem>();
	private NestedScrollView mScrollView;

	/** 上拉加载更多 */
	private int START = 1,COUNT=10;
	/** 刷新控件 */
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Footer row holding a progress bar and a text label; every list response, success or failure,
	 * hides it.
	 */
	private LinearLayout foot;
	private ProgressBar foot_bar;
	private TextView foot_text;
	private boolean contro = true;
	/** 轮播图定时器 */
	private ScheduledExecutorService scheduled;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_shop);
		// initWidgets must run first because it assigns context, which the dialog and the grid
		// adapter below are built with.
		initWidgets();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		// The dialog stays up until the first list response dismisses it; the banner request never
		// touches it.
		dialog.show();
		
		back.setOnClickListener(this);
		exchange.setOnClickListener(this);
		
		// The adapter holds this same list instance, so items that goldShopList adds appear after
		// notifyDataSetChanged without passing new data.
		goldShopGridAdapter = new GoldShopGridAdapter(list,context);
		mGridView.setAdapter(goldShopGridAdapter);
		
		/** 下拉刷新 设计下拉刷新的样式颜色 */
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		/** 下拉刷新 下拉刷新监听器 */
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						foot_text.setText("正在加载");
						foot_bar.setVisibility(View.VISIBLE);
						// Paging restarts from the first page, and the grid is emptied immediately
						// so old items do not show while the new page loads; the response then
						// stops the refresh spinner.
						START = 1;
						list.clear();
						goldShopGridAdapter.notifyDataSetChanged();
						goldShopList();
					}
				});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ShopItem item = (ShopItem)goldShopGridAdapter.getItem(position);
				// isLuckdraw is true for any conversionType other than 0. Both branches pass the
				// item id as the string extra "id".
				if (item.isLuckdraw()) {
					Intent intent = new Intent(context,LuckDrawActivity.class);
					intent.putExtra("id", item.getId());
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut,
							R.anim.enter_from_right_to_left);
				}else {
					Intent intent = new Intent(context,CashPrizeActivity.class);
					intent.putExtra("id", item.getId());
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut,
							R.anim.enter_from_right_to_left);
				}
			}
		});
		
		getPushShopImage();
		goldShopList();
	}

	private void initWidgets() {
		context = this;
		group = (LinearLayout) findViewById(R.id.gruop_change);
		viewPager = (ViewPager) findViewById(R.id.media_path);
		mGridView = (GridView) findViewById(R.id.gold_shop_grid);
		mScrollView = (NestedScrollView) findViewById(R.id.scroll);
		mScrollView.smoothScrollTo(0, 20);
		back = (ImageView) findViewById(R.id.back);
		exchange = (TextView) findViewById(R.id.gold_shop_exchange_record);
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh);
		foot = (LinearLayout) findViewById(R.id.foot_view);
		foot_text = (TextView) findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) findViewById(R.id.bar);
	}
	
	/**
	 * 获取商品列表
	 */
	private void goldShopList() {
		RequestParams params = new RequestParams();
		// Every request in this class signs with the uppercased result of Md5.getMD5Str applied to
		// ServerUrl.SIGN.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// Example: the first call sends start=1 and limit=10. After a page with items, START
		// becomes 2, so the next call asks for start=2.
		params.put("pageModel.start", ""+START);
		params.put("pageModel.limit",""+COUNT);
		Loopj.get(ServerUrl.GOLDSHOP_LIST, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONObject job = new JSONObject(responseString);
					JSONArray jsArray = job.getJSONArray("shopPrizeList");
					// On an empty array nothing is added and START stays the same. The "no more
					// data" toast appears only when earlier items exist, so an empty first load
					// just leaves the grid empty.
					if (jsArray.length() != 0) {
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject object = jsArray.getJSONObject(i);
							
							ShopItem item = new ShopItem();
							item.setGold(object.getString("gold"));
							item.setImageUrl(object.getString("thumb"));
							item.setId(object.getString("id"));
							// A conversionType of 0 marks a redemption item; any other value, such
							// as 1, marks a lottery item.
							if (object.getInt("conversionType")==0) {
								item.setLuckdraw(false);
							}else {
								item.setLuckdraw(true);
							}
							item.setTitle(object.getString("name"));
							list.add(item);
						}
						goldShopGridAdapter.notifyDataSetChanged();
						START++;
					}else {
						if (list.size()>0) {
							SystemUtil.showResult(context, "没有更多数据");
						}
					}
					// These reset steps run for both empty and non-empty pages. If JSON parsing
					// throws, they are skipped, so the dialog and the refresh spinner stay as they
					// are.
					foot.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
					contro = true;
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// START and the list are left untouched, so only the loading indicators are
				// cleared.
				SystemUtil.showResult(context, "网络连接失败");
				dialog.dismiss();
				foot.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// scheduled is still null when the banner response never succeeded, because only init
		// creates it. Shutting it down stops further carousel ticks.
		if (scheduled != null) {
			scheduled.shutdown();
		}
	}

	@Override
	public void onBackPressed() {
		// Matches the exit animation used by the back button in onClick.
		finish();
		overridePendingTransition(R.anim.exit_from_default,
				R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		case R.id.gold_shop_exchange_record:
			Intent intent = new Intent(GoldShopActivity.this,ExchangeRecordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut,
					R.anim.enter_from_right_to_left);
			break;
		default:
			break;
		}
	}
	
	private void getPushShopImage() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// A failed banner request is ignored, so no pages, dots or timer are created.
		Loopj.get(ServerUrl.GOLDSHOP_BANNER, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONObject job = new JSONObject(responseString);
					JSONArray jsArray = job.getJSONArray("shopImgList");
					for (int i = 0; i < jsArray.length(); i++) {
						JSONObject object = jsArray.getJSONObject(i);
						images.add(object.getString("thumb"));
					}
					// init runs only after all thumb URLs are collected, because it sizes the dot
					// array and builds one page per URL.
					init();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}
		});
	}

	private void init() {
		// The cast assumes the ViewPager sits inside a FrameLayout; any other parent layout type
		// would throw ClassCastException here.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager
				.getLayoutParams();
		// Keeps the banner at a 2.5:1 width-to-height ratio. For example, a screen 1080 pixels
		// wide gives a banner 432 pixels tall.
		params.height = (int) (SystemUtil.getScreenWidth(this) / 2.5f);
		viewPager.setLayoutParams(params);
		mImageView = new ImageView[images.size()];
		imageSource = new ArrayList<ImageView>();
		for (int i = 0; i < images.size(); i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// No memory or disk caching, RGB_565 at 2 bytes per pixel, and power-of-two
			// downsampling keep the banner bitmaps small.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisk(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			ImageLoader.getInstance().displayImage(images.get(i), image,
					options);
			imageSource.add(image);
		}
		MyPageChangeListener listener = new MyPageChangeListener();
		viewPager.setOnPageChangeListener(listener);
		if (imageSource.size() != 0) {
		}
		scheduled = Executors
				.newSingleThreadScheduledExecutor();
		ViewPagerTask pagerTask = new ViewPagerTask();
		// The first tick fires one second after setup and then every five seconds on the
		// scheduler's own thread.
		scheduled.scheduleAtFixedRate(pagerTask, 1, 5, TimeUnit.SECONDS);
		for (int i = 0; i < images.size(); i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 14 margin is in raw pixels, not dp.
			params2.rightMargin = 14;
			imageView.setLayoutParams(params2);
			group.addView(imageView, i);
			mImageView[i] = imageView;
			// The first dot starts highlighted to match currPage 0 before any page has been
			// selected.
			if (i == 0) {
				mImageView[i].setImageResource(R.drawable.quan);
			} else {
				mImageView[i].setImageResource(R.drawable.gundong1);
			}
		}
		// The adapter is attached last, once imageSource holds every page.
		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);
	}

	/**
	 * Pages are the prebuilt ImageViews in imageSource, and each page's key object is the view
	 * itself, which is why isViewFromObject compares them by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageSource.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageSource.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageSource.get(position);
			ViewParent vp = imageView.getParent();
			// A view can have only one parent, and addView would throw IllegalStateException if
			// the view were still attached from an earlier instantiation.
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(imageView);
			}
			container.addView(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return imageView;
		}
	}

	/**
	 * Runs on the scheduler thread, so it only updates currPage and posts a message; the Handler
	 * changes the view on the main thread.
	 */
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Wraps around: with 3 images, currPage goes 0, 1, 2, 0.
			currPage = (currPage + 1) % images.size();
			handler.sendEmptyMessage(0);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored. Changing the current item triggers onPageSelected,
			// which refreshes the dots.
			viewPager.setCurrentItem(currPage);
		}
	};

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Fires for both timer moves and user swipes. Syncing currPage means the next tick
			// continues from the page the user chose; for example, after a swipe to page 2 of 4,
			// the next tick shows page 3.
			setImageBackground(position);
			oldPage = position;
			currPage = position;
		}
	}

	/**
	 * Highlights exactly one dot, the one at selectItemsIndex, and resets every other dot.
	 */
	private void setImageBackground(int selectItemsIndex) {
		for (int i = 0; i < mImageView.length; i++) {
			if (i == selectItemsIndex) {
				mImageView[i].setImageResource(R.drawable.quan);
			} else {
				mImageView[i].setImageResource(R.drawable.gundong1);
			}
		}
	}

}
