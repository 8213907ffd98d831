/*
 * Builds the news screen's channel tabs, shown in a horizontal AutoAdjustRecylerView, and a
 * ViewPager holding one fragment per channel. Channels are first read from JSON cached in the
 * label table, then fetched from the server, which replaces both the cache and three parallel
 * lists: list of names, idList of ids and fragments of pages. Tapping a tab selects its page, and
 * swiping to a page highlights its tab. A "NewsFragment.Refresh" broadcast, or a successful return
 * from SubscriptionChannelActivity, reloads the channels.
 */
package com.beltetec.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltetec.R;
import com.beltetec.command.DatabaseHelper;
import com.beltetec.command.ServerUrl;
import com.beltetec.customeview.AutoAdjustItemClickListener;
import com.beltetec.customeview.AutoAdjustRecylerView;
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

public class NewsFragment extends Fragment {

	private static NewsFragment fragment;
	private ViewPager viewPager;
	private AutoAdjustRecylerView mRecyclerView;
	public RecyclerAdapter recyclerAdapter;
	/**
	 * Besides one name per channel, list ends with an extra entry of two spaces, so it holds one
	 * item more than idList and fragments, which share its indices up to that last one.
	 */
	public List<String> list = new ArrayList<String>();
	public List<Integer> idList = new ArrayList<Integer>();
	private ImageView iv_add;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private MyPagerAdapter pagerAdapter;
	private int currIndex = 0;
	private DatabaseHelper database;
	private SQLiteDatabase db;
	private ImageView status;

	/**
	 * Returns the one instance cached in a static field, creating it on the first call.
	 */
	public static NewsFragment getInstance() {
		if (fragment == null) {
			fragment = new NewsFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, null);
		database = new DatabaseHelper(getActivity());
		db = database.getWritableDatabase();
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		iv_add = (ImageView) view.findViewById(R.id.more);
		status = (ImageView) view.findViewById(R.id.statusbar_image_bg);
		SystemUtil.setStatusHeight(status, getActivity());
		mRecyclerView = (AutoAdjustRecylerView) view
				.findViewById(R.id.horizontal_list_title);
		mRecyclerView.setPxPerMillsec(1.5f);
		recyclerAdapter = new RecyclerAdapter(getActivity(), mRecyclerView,
				list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setAdapter(recyclerAdapter);
		mRecyclerView
				.setItemClickListener(new AutoAdjustItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						viewPager.setCurrentItem(position);
						recyclerAdapter.setCurrentID(position);
						recyclerAdapter.notifyDataSetChanged();
					}
				});
		iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SubscriptionChannelActivity.class);
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(
						R.anim.enter_from_right_to_defaut,
						R.anim.enter_from_right_to_left);
			}
		});
		// The lists are fields of a shared instance, so they are emptied before a new view loads
		// them; otherwise a second onCreateView would duplicate every channel.
		clear();
		loadLocalData();
		registerReceiver();
		return view;
	}

	private void clear() {
		fragments.clear();
		list.clear();
		idList.clear();
	}

	private void loadLocalData() {
		String[] colums = { "json" };
		// Only the first row is read; label() keeps the table at one row by clearing it before
		// each insert.
		Cursor c = db.query(database.label, colums, null, null, null, null,
				null);
		if (c.getCount() > 0) {
			c.moveToPosition(0);
			try {
				System.out.println("json = " + c.getString(0));
				JSONArray array = new JSONObject(c.getString(0))
						.getJSONArray("labelList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					list.add(object.getString("name"));
					idList.add(object.getInt("id"));
					// A channel whose name equals this literal gets a HeadlineCustomerFragment,
					// and every other channel gets a RecommandItemFragment, each built with the
					// channel id.
					if (list.get(i).equals("头条客")) {
						fragments
								.add(new HeadlineCustomerFragment(idList.get(i)));
					} else {
						fragments.add(new RecommandItemFragment(idList.get(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// The extra entry is added even when nothing was cached, which leaves list with that
		// single item and no pages.
		list.add("  ");
		recyclerAdapter.notifyDataSetChanged();
		InitViewPager();
		// The cached channels appear at once, and label() then replaces them with the server's.
		label();
	}

	public void label() {
		RequestParams params = new RequestParams();
		params.put("userId", SavaData.getId(getActivity()));
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		Loopj.get(ServerUrl.NEWS_LABEL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				System.out.println(getRequestURI());
				// The response can arrive after the fragment has left its activity, and it is
				// dropped in that case.
				if (getActivity() == null)
					return;
				try {
					// A body without labelList throws here, before the channels shown and the
					// stored ones are replaced.
					JSONObject jsonObject = new JSONObject(json);
					JSONArray array = jsonObject.getJSONArray("labelList");
					list.clear();
					idList.clear();
					fragments.clear();
					database.clearLabel();
					// The raw body is stored unchanged, so loadLocalData parses the same labelList
					// next time.
					database.insertLabelData(json);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						list.add(object.getString("name"));
						idList.add(object.getInt("id"));
						if (list.get(i).equals("头条客")) {
							fragments.add(new HeadlineCustomerFragment(idList
									.get(i)));
						} else {
							fragments.add(new RecommandItemFragment(idList
									.get(i)));
						}
					} 
					list.add("  ");
					recyclerAdapter.notifyDataSetChanged();
					InitViewPager();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String json,
					Throwable error) {
				if (getActivity() == null)
					return;
				SystemUtil.showResult(getActivity(), "网络连接失败");
			}
		});
	}

	private void refreshLabel() {
		// clear() empties the lists at once, but label() refills them only when its response
		// arrives; until then the pager, notified below, sees zero pages. On success,
		// InitViewPager installs a new adapter.
		clear();
		label();
		viewPager.setCurrentItem(0);
		pagerAdapter.notifyDataSetChanged();
		mRecyclerView.smoothScrollToPosition(0);
		recyclerAdapter.setCurrentID(0);
		recyclerAdapter.notifyDataSetChanged();
	}

	private void registerReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("NewsFragment.Refresh");
		// Registered on the activity here and unregistered in onDestroy.
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshLabel();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one used when SubscriptionChannelActivity is started; channels
		// reload only on RESULT_OK with isSuccess set to true.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data != null) {
					if (data.getBooleanExtra("isSuccess", false)) {
						refreshLabel();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each call creates a new adapter that holds the fragments list itself, so later clear and add
	 * calls show through to it; the pager returns to page 0 and keeps one page on each side.
	 */
	public void InitViewPager() {
		viewPager.setOffscreenPageLimit(1);
		pagerAdapter = new MyPagerAdapter(getActivity()
				.getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.fragmentList = list;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null only when there are no pages, a case in which getCount is already 0.
			if (fragmentList != null && fragmentList.size() != 0) {
				return fragmentList.get(position);
			} else {
				return null;
			}
		}

		// The page is kept under its channel's id, so after the channels change a position
		// shows its new channel and not the page the old channel left there.
		@Override
		public long getItemId(int position) {
			return idList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// Sized by fragments, so the extra last entry of list has no page.
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// currIndex records the selected page; the tab at the same index is highlighted and
			// passed to checkAutoAdjust.
			currIndex = index;
			recyclerAdapter.setCurrentID(index);
			recyclerAdapter.notifyDataSetChanged();
			mRecyclerView.checkAutoAdjust(index);
		}
	}

}
