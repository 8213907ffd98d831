/*
 * Runs a house search screen. A scroll view shows recent search terms, read from a local SQLite
 * table, and hot keywords, fetched from the server, as tappable tags in two flow layouts. A list
 * view shows the house results. Searching, either by the search button with typed text or by
 * tapping a tag, sends the term to the house-list endpoint, hides the scroll view and shows the
 * list. Parsed results go into searchList, which backs the list adapter. Emptying the search box
 * reloads history and returns to the tag view, and tapping a result opens the detail screen.
 */
package com.beltetec.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.DatabaseHelper;
import com.beltetec.command.ServerUrl;
import com.beltetec.customeview.FlowLayout;
import com.beltetec.newhouse.HouseDetailActivity;
import com.beltetec.news.LabelItem;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, search, delete-history and clear-text views, which are
 * dispatched by view id in onClick.
 */
public class SearchHouseActivity extends Activity implements View.OnClickListener {
	private FlowLayout mFlowLayout;
	private FlowLayout hotFlowLayout;
	private ListView mListView;
	private View empty;
	private EditText search;
	private ImageView delete, back,clear;
	private ScrollView mScrollView;
	private ProgressBar loading;
	private TextView tv_search;

	private Context context;
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	/**
	 * Holds at most the last ten stored terms after a load, plus terms searched during this visit;
	 * loadHistoryData appends, so callers clear it first.
	 */
	private List<LabelItem> historyList = new ArrayList<LabelItem>();
	private List<LabelItem> hotList = new ArrayList<LabelItem>();
	/**
	 * Shared by the searchData callback, which appends parsed houses, and the list adapter, which
	 * must be notified after each change.
	 */
	private List<LabelItem> searchList = new ArrayList<LabelItem>();

	private SearchListAdapter searchAdapter;
	
	/**
	 * Taken from the launching intent's labelId extra, 0 when the extra is absent.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// Must run before anything else here, because it assigns context, which DatabaseHelper and
		// the adapter receive.
		initWidgets();
		// The spinner stays up until the hot-keyword reply is parsed and rendered.
		loading.setVisibility(View.VISIBLE);
		helper = new DatabaseHelper(context);
		db = helper.getReadableDatabase();

		delete.setOnClickListener(this);
		back.setOnClickListener(this);
		clear.setOnClickListener(this);
		tv_search.setOnClickListener(this);

		// History is read and drawn synchronously, while hot tags are drawn later from the network
		// callback.
		loadHistoryData();
		getHotSearchData();
		initHistoryView(historyList, mFlowLayout);

		searchAdapter = new SearchListAdapter(searchList, context);
		mListView.setAdapter(searchAdapter);

		// EditText监听输入状态
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only an emptied box resets the screen; clearing historyList before reloading
				// keeps loadHistoryData from appending duplicates.
				if (TextUtils.isEmpty(s.toString())) {
					historyList.clear();
					loadHistoryData();
					initHistoryView(historyList, mFlowLayout);
					searchList.clear();
					searchAdapter.notifyDataSetChanged();

					mScrollView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					empty.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped result's name, id and map coordinates as extras; the
				// coordinates travel as doubles.
				Intent intent = new Intent(context, HouseDetailActivity.class);
				LabelItem item = (LabelItem) searchAdapter.getItem(position);
				intent.putExtra("title", item.getName());
				intent.putExtra("id", item.getId());
				intent.putExtra("mapX", item.getMapx());
				intent.putExtra("mapY", item.getMapy());
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut,
						R.anim.enter_from_right_to_left);
			}
		});
		getHotSearchData();
	}

	private void initWidgets() {
		id = getIntent().getIntExtra("labelId", 0);
		context = this;
		mFlowLayout = (FlowLayout) findViewById(R.id.history_search_list);
		hotFlowLayout = (FlowLayout) findViewById(R.id.hot_search_grid);
		delete = (ImageView) findViewById(R.id.search_delete);
		search = (EditText) findViewById(R.id.search);
		mScrollView = (ScrollView) findViewById(R.id.search_scroll_view);
		mListView = (ListView) findViewById(R.id.search_list);
		empty = findViewById(R.id.empty);
		back = (ImageView) findViewById(R.id.back);
		loading = (ProgressBar) findViewById(R.id.load_bar);
		tv_search = (TextView) findViewById(R.id.search_click);
		clear = (ImageView) findViewById(R.id.clear_text);
	}

	/**
	 * 填充历史搜索和热门搜索的标签布局
	 * 
	 * @param items
	 * @param mFlowLayout
	 */
	private void initHistoryView(final List<LabelItem> items,
			FlowLayout mFlowLayout) {

		// Drops the previous tags so that redrawing the same layout replaces them instead of
		// stacking them.
		mFlowLayout.removeAllViewsInLayout();

		final TextView[] textViews = new TextView[items.size()];
		for (int i = 0; i < textViews.length; i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.history_item, this.mFlowLayout, false);
			final TextView text = (TextView) view.findViewById(R.id.channel);
			// The cast requires the channel text view in history_item to sit inside a
			// RelativeLayout; otherwise it throws ClassCastException.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) text
					.getLayoutParams();
			layoutParams.rightMargin = 30;
			layoutParams.topMargin = 22;
			text.setLayoutParams(layoutParams);
			text.setText(items.get(i).getName());
			textViews[i] = text;
			// Captured so the click handler can fetch the matching item from the list that was
			// rendered.
			final int index = i;
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Compares the tapped view with each array entry, so the body runs once, for
					// the tag that was clicked.
					for (int i = 0; i < textViews.length; i++) {
						if (text.equals(textViews[i])) {
							loading.setVisibility(View.VISIBLE);
							LabelItem item = items.get(index);
							search.setText(item.getName());
							searchData(ServerUrl.GET_HOUSE_LIST, item.getName());// 搜索搜索栏目数据
							mScrollView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					}
				}

			});
			mFlowLayout.addView(view);

		}
	}

	/**
	 * Appends only the last ten rows in the cursor's order; for example, 25 rows give start 15 and
	 * read positions 15 to 24, while 4 rows give start 0.
	 */
	private void loadHistoryData() {
		String columns[] = { "name" };
		Cursor cur = db.query(helper.houseHistoryTableName, columns, null, null,
				null, null, null);
		int count = cur.getCount();// 返回数量
		int start = count - 10;
		if (start < 0)
			start = 0;
		for (int i = start; i < count; i++) {
			cur.moveToPosition(i);
			LabelItem channelItem = new LabelItem();
			channelItem.setName(cur.getString(0));
			historyList.add(channelItem);
		}
	}

	/**
	 * 搜索
	 * 
	 * @param url
	 * @param subject
	 */
	private void searchData(String url, String subject) {
		// The sign is the upper-case MD5 of a shared constant; the area, type, price and sort
		// filters are always sent empty.
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("areaId", "");// 区域
		params.put("houseType", "");// 房子类型
		params.put("priceRange", "");// 价格区间
		params.put("sortType", "");// 排序方式
		try {
			// UTF-8 is a required charset on Java, so the catch is not expected to run.
			params.put("subject", URLEncoder.encode(subject, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		Loopj.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(getRequestURI());
				JSONObject object;
				try {
					object = new JSONObject(responseString);

					JSONArray houseList = object
							.getJSONArray("houseList");
					// Each entry needs subject, id, mapX and mapY; a missing key throws
					// JSONException, which leaves the items already added in searchList and skips
					// the adapter notification.
					for (int i = 0; i < houseList.length(); i++) {

						JSONObject j = houseList.getJSONObject(i);
						LabelItem item = new LabelItem();
						item.setName(j.getString("subject"));
						item.setId(j.getString("id"));
						item.setMapx(j.getDouble("mapX"));
						item.setMapy(j.getDouble("mapY"));
						searchList.add(item);
					}
					if (searchList.size() == 0) {
						// The empty view appears only while the results list is showing, so an
						// empty reply never covers the tag view.
						if (mScrollView.getVisibility() == View.GONE) {
							empty.setVisibility(View.VISIBLE);
						}
					} else {
						empty.setVisibility(View.GONE);
					}
					loading.setVisibility(View.GONE);
					searchAdapter.notifyDataSetChanged();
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

	/**
	 * 获取热门搜索
	 */
	private void getHotSearchData() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// The keyword endpoint receives the same sign as searchData, plus a type value of 4.
		params.put("type", "4");

		Loopj.get(ServerUrl.GET_KEYWORD, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(getRequestURI());
				JSONObject object;
				try {
					object = new JSONObject(responseString);
					JSONArray keywordList = object
							.getJSONArray("keywordList");
					// Cleared before filling, so a repeated request replaces the hot tags instead
					// of appending to them.
					hotList.clear();
					for (int i = 0; i < keywordList.length(); i++) {
						JSONObject j = keywordList.getJSONObject(i);
						LabelItem item = new LabelItem();
						item.setName(j.getString("keyword"));
						hotList.add(item);
					}
					// Reuses the history renderer, so tapping a hot keyword starts a search
					// exactly as a history tag does.
					initHistoryView(hotList, hotFlowLayout);
					loading.setVisibility(View.GONE);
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

	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the back image in onClick, so both ways out look alike.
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
		case R.id.search_click://搜索
			// Empty text is not searched; clearing searchList first makes the new reply replace
			// earlier results.
			if (!TextUtils.isEmpty(search.getText().toString())) {
				loading.setVisibility(View.VISIBLE);
				searchList.clear();
				searchData(ServerUrl.GET_HOUSE_LIST, search.getText()
						.toString());
				mScrollView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);

				// Exact string match against the in-memory history decides whether the term is
				// new; a new term goes to both the list and the database but is drawn only when
				// the box is next emptied.
				boolean flag = false;
				for (int i = 0; i < historyList.size(); i++) {
					LabelItem item = historyList.get(i);
					if (item.getName().equals(search.getText().toString()))
						flag = true;
				}
				if (flag == false) {
					LabelItem item = new LabelItem();
					item.setName(search.getText().toString());
					historyList.add(item);
					helper.insertHouseHistoryData(search.getText().toString());
				}
			}else{
				// Shows a fixed message through SystemUtil when the box is empty.
				SystemUtil.showResult(context, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u622a\u7877\u62f7\u951f\u65a4\u62f7");
			}
			break;
		case R.id.search_delete://删除历史记录
			// Asks for confirmation first; the positive button empties the table, the list and the
			// tags, while the negative button has no listener and only dismisses.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("\u951f\u89d2\u51e4\u62f7\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u53f2\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
			builder.setPositiveButton("\u951f\u65a4\u62f7", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					helper.clearHouseHistoryData();
					historyList.clear();
					mFlowLayout.removeAllViews();
				}
			});
			builder.setNegativeButton("\u951f\u65a4\u62f7", null);
			builder.create().show();
			break;
		case R.id.clear_text://清除输入
			// Setting empty text fires onTextChanged, which switches back to the history view and
			// clears the results.
			search.setText("");
			break;
		default:
			break;
		}
	}
}
