/*
 * Lets the user search topic categories. The screen starts in browse mode, showing the last saved
 * search terms from a local SQLite table and hot keywords fetched from the server, then switches
 * to a result list when a search runs. A search starts from the search button or a tapped keyword
 * chip: each fills the text box, calls searchData and hides the scroll view in favour of the list.
 * Clearing the text box reloads history and returns to browse mode. The three LabelItem lists are
 * shared between the UI callbacks and the network handlers, which refill them and refresh the
 * views.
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
import com.beltetec.conversation.MyTopicDetailActivity;
import com.beltetec.customeview.FlowLayout;
import com.beltetec.news.LabelItem;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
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
 * 话题搜索
 */
public class SearchTopicActivity extends Activity implements View.OnClickListener {
	private FlowLayout mFlowLayout;
	private FlowLayout hotFlowLayout;
	private EditText search;
	private View empty;
	private ScrollView mScrollView;
	private ListView mListView;
	private Context context;
	private ProgressBar loading;
	private SQLiteDatabase db;
	private DatabaseHelper helper;
	private ImageView delete, back, clear;
	private TextView tv_search;
	/**
	 * Read from the "labelId" intent extra, and 0 when the extra is absent.
	 */
	private int id;
	private SearchListAdapter searchAdapter;
	/**
	 * historyList mirrors the chips in mFlowLayout, hotList those in hotFlowLayout, and searchList
	 * backs searchAdapter. Each is cleared and refilled in place, so the adapter keeps working on
	 * the same list object.
	 */
	private List<LabelItem> historyList = new ArrayList<LabelItem>(), hotList = new ArrayList<LabelItem>(), searchList = new ArrayList<LabelItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initWidgets();
		loading.setVisibility(View.VISIBLE);
		helper = new DatabaseHelper(context);
		// db must be open before loadHistoryData runs below, because that query uses it.
		db = helper.getReadableDatabase();
		delete.setOnClickListener(this);
		back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		clear.setOnClickListener(this);
		loadHistoryData();
		getHotSearchData();
		// History chips are built from the rows just loaded. Hot chips are built later, in
		// getHotSearchData's success callback, once the response arrives.
		initHistoryView(historyList, mFlowLayout);
		searchAdapter = new SearchListAdapter(searchList, context);
		mListView.setAdapter(searchAdapter);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the empty case is handled, so typing does not search, but clearing the box
				// (including through clear_text) resets to browse mode. historyList is cleared
				// before reloading because loadHistoryData appends, and the rebuild also makes
				// chips for terms added by search_click appear.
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long rowId) {
				Intent intent = new Intent(context, MyTopicDetailActivity.class);
				// The extra is the id string parsed from the search response.
				intent.putExtra("categoryId", ((LabelItem) searchAdapter.getItem(position)).getId());
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
		});
		getHotSearchData();
	}

	private void initWidgets() {
		id = getIntent().getIntExtra("labelId", 0);
		// Must be set before onCreate creates helper and searchAdapter, which both use this field.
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
	 * Rebuilds flowLayout with one chip per list item. Removing the existing views first keeps
	 * repeated calls from stacking duplicate chips.
	 */
	private void initHistoryView(final List<LabelItem> list, FlowLayout flowLayout) {
		flowLayout.removeAllViewsInLayout();
		final TextView[] textViews = new TextView[list.size()];
		for (int i = 0; i < textViews.length; i++) {
			View layout = LayoutInflater.from(context).inflate(R.layout.history_item, mFlowLayout, false);
			final TextView text = (TextView) layout.findViewById(R.id.channel);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
			params.rightMargin = 30;
			params.topMargin = 22;
			text.setLayoutParams(params);
			text.setText(list.get(i).getName());
			textViews[i] = text;
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the tapped chip's index by matching it against the array, then
					// searches that item's name. Setting the text does not reset the screen,
					// because onTextChanged only acts on empty text. Chip searches are not added
					// to history.
					for (int i = 0; i < textViews.length; i++) {
						if (text.equals(textViews[i])) {
							loading.setVisibility(View.VISIBLE);
							LabelItem item = list.get(i);
							search.setText(item.getName());
							searchData(ServerUrl.GET_TOPIC_CLASSIFICATION, item.getName());
							mScrollView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			flowLayout.addView(layout);
		}
	}

	private void loadHistoryData() {
		Cursor cur = db.query(helper.topicHistoryTableName, new String[]{"name"}, null, null, null, null, null);
		int count = cur.getCount();
		// only the last 10 entries are shown
		int start = count - 10;
		// Example: 25 rows give start 15, so positions 15 to 24 are read; 4 rows give -6, which is
		// clamped to 0, so all rows are read.
		if (start <= 0) {
			start = 0;
		}
		for (int i = start; i < count; i++) {
			cur.moveToPosition(i);
			LabelItem item = new LabelItem();
			item.setName(cur.getString(0));
			// Appends without clearing, so callers clear historyList first when reloading.
			historyList.add(item);
		}
	}

	private void searchData(String url, final String name) {
		RequestParams params = new RequestParams();
		// The signature parameter is the upper-cased result of Md5.getMD5Str over ServerUrl.SIGN;
		// getHotSearchData sends the same value.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("categoryId", "-1");
		try {
			// The name is percent-encoded before it is added. If UTF-8 were unsupported, the name
			// parameter would be left out.
			params.put("name", URLEncoder.encode(name, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("userId", SavaData.getId(context));
		Loopj.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String msg) {
				// Each successful response replaces the previous results, so a later response
				// overwrites an earlier one.
				searchList.clear();
				try {
					JSONObject object = new JSONObject(msg);
					JSONArray array = object.getJSONArray("categoryList");
					for (int i = 0; i < array.length(); i++) {
						object = array.getJSONObject(i);
						LabelItem item = new LabelItem();
						item.setName(object.getString("name"));
						item.setId(object.getString("id"));
						searchList.add(item);
					}
					searchAdapter.notifyDataSetChanged();
					// The empty view appears only while the result list is showing. If the user
					// has already returned to browse mode, the scroll view is visible and no empty
					// message is shown.
					if (searchList.size() == 0) {
						if (mScrollView.getVisibility() == View.GONE) {
							empty.setVisibility(View.VISIBLE);
						}
					} else {
						empty.setVisibility(View.GONE);
					}
					loading.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	private void getHotSearchData() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("type", "3");
		Loopj.get(ServerUrl.GET_KEYWORD, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String msg) {
				try {
					JSONObject object = new JSONObject(msg);
					JSONArray array = object.getJSONArray("keywordList");
					// hotList is cleared only after keywordList has been read, so a malformed
					// response throws first and leaves the existing chips in place.
					hotList.clear();
					for (int i = 0; i < array.length(); i++) {
						object = array.getJSONObject(i);
						LabelItem item = new LabelItem();
						item.setName(object.getString("keyword"));
						hotList.add(item);
					}
					initHistoryView(hotList, hotFlowLayout);
					loading.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
				break;
			case R.id.search_delete:
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("\u951f\u89d2\u51e4\u62f7\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u53f2\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
				builder.setPositiveButton("\u951f\u65a4\u62f7", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the stored table, the in-memory list and the chips together so
						// that all three stay consistent.
						helper.clearTopicHistoryData();
						historyList.clear();
						mFlowLayout.removeAllViews();
					}
				});
				// With a null listener, the button only dismisses the dialog.
				builder.setNegativeButton("\u951f\u65a4\u62f7", null);
				builder.create().show();
				break;
			case R.id.search_click:
				if (!TextUtils.isEmpty(search.getText().toString())) {
					loading.setVisibility(View.VISIBLE);
					searchList.clear();
					searchData(ServerUrl.GET_TOPIC_CLASSIFICATION, search.getText().toString());
					mScrollView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// The duplicate check compares exact text against historyList only, which
					// holds up to 10 loaded rows plus terms added this session. An older stored
					// term outside that window is not detected as a duplicate here.
					boolean isSame = false;
					for (int i = 0; i < historyList.size(); i++) {
						LabelItem item = historyList.get(i);
						if (item.getName().equals(search.getText().toString())) {
							isSame = true;
						}
					}
					if (!isSame) {
						LabelItem item = new LabelItem();
						item.setName(search.getText().toString());
						// The chip for the new term appears only when the history view is next
						// rebuilt, which happens when the box is cleared.
						historyList.add(item);
						helper.insertTopicHistoryData(search.getText().toString());
					}
				} else {
					SystemUtil.showResult(context, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u622a\u7877\u62f7\u951f\u65a4\u62f7");
				}
				break;
			case R.id.clear_text:
				// Clearing the box triggers onTextChanged, which restores browse mode.
				search.setText("");
				break;
		}
	}
}
