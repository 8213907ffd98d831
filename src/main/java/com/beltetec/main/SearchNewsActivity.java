/*
 * Search screen for news. It shows saved search terms and server-supplied hot keywords as tappable
 * chips, then queries one of three news endpoints and lists the parsed results. The endpoint
 * depends on the "labelId" intent extra. History is read from a SQLite table through
 * DatabaseHelper at startup and each time the query box is emptied; a submitted term is inserted
 * there unless it is already in the in-memory list. The chip scroll view and the results list take
 * turns being visible: a search hides the chips and shows the list, and emptying the box restores
 * the chips. initWidgets must run first in onCreate, since it sets context, id and every view the
 * rest of the class reads.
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
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.DatabaseHelper;
import com.beltetec.command.ServerUrl;
import com.beltetec.customeview.FlowLayout;
import com.beltetec.news.FocusImageActivity;
import com.beltetec.news.LabelItem;
import com.beltetec.news.RecommandAdapter;
import com.beltetec.news.RecommandDetailActivity;
import com.beltetec.news.RecommandItem;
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
 * 功能：搜索功能
 */
public class SearchNewsActivity extends Activity implements View.OnClickListener{
	

	/**
	 * delete opens the clear-history dialog, back closes the screen and clear empties the query
	 * box; all three are routed through onClick by view id.
	 */
	private ImageView delete, back, clear;
	private EditText search;
	private ScrollView mScrollView;
	/**
	 * mFlowLayout holds history chips and hotFlowLayout holds hot-keyword chips; initHistoryView
	 * fills both.
	 */
	private FlowLayout mFlowLayout, hotFlowLayout;
	private TextView tv_search;

	/**
	 * historyList holds the rows loaded by loadHistoryData plus terms submitted in this session;
	 * the duplicate check in onClick consults only this list, not the table.
	 */
	private List<LabelItem> historyList = new ArrayList<LabelItem>();
	private List<LabelItem> hotList = new ArrayList<LabelItem>();

	private DatabaseHelper helper;
	private SQLiteDatabase db;
	private ListView mListView;
	private View empty;
	private ProgressBar loading;

	/**
	 * searchList backs the adapter and is cleared and refilled in place, so the one adapter bound
	 * to mListView stays valid and only needs notifyDataSetChanged.
	 */
	private List<RecommandItem> searchList = new ArrayList<RecommandItem>();
	private RecommandAdapter recommandAdapter;

	/**
	 * isSame is reset before each submit and set when the typed term matches an entry in
	 * historyList.
	 */
	private boolean isSame = false;
	private Context context;
	/**
	 * id holds the "labelId" extra: 1 selects NEWS_RECOMMEND, 2 selects NEWS_HOT, and any other
	 * value, including the default 0, selects NEWS_OTHER.
	 */
	private int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		initWidgets();

		// The spinner shown here is hidden when the hot-keyword request finishes, whether it
		// succeeds or fails.
		loading.setVisibility(View.VISIBLE);
		// context has to be set by initWidgets before this line, or the helper would receive null.
		helper = new DatabaseHelper(context);
		db = helper.getReadableDatabase();
		delete.setOnClickListener(this);
		back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		clear.setOnClickListener(this);
		loadHistoryData();
		getHotSearchData();
		// History chips are built right away from the database; hot chips are built later, inside
		// the async callback of getHotSearchData.
		initHistoryView(historyList,mFlowLayout);
		recommandAdapter = new RecommandAdapter(searchList, context);
		mListView.setAdapter(recommandAdapter);

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only an emptied box triggers this reset. historyList is cleared before reloading
				// so rows are not doubled, old results are dropped, and the chip view comes back.
				// Typing text never starts a search on its own.
				if (TextUtils.isEmpty(s.toString())) {
					historyList.clear();
					loadHistoryData();
					initHistoryView(historyList,mFlowLayout);
					searchList.clear();
					recommandAdapter.notifyDataSetChanged();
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecommandItem item = (RecommandItem) recommandAdapter.getItem(position);
				// Layout index 3 is assigned only to newsType 2 items in searchData; these open
				// FocusImageActivity, and every other layout opens RecommandDetailActivity.
				if (item.getLayoutIndex()==3) {
					//进入图集详情页
					Intent intent = new Intent(context, FocusImageActivity.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("labelId", item.getLabelId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, RecommandDetailActivity.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("labelId", item.getLabelId());
					startActivity(intent);
				}
				overridePendingTransition(R.anim.enter_from_right_to_defaut,R.anim.enter_from_right_to_left);
			}

		});
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		// A missing extra gives 0, which later routes searches to NEWS_OTHER.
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
	 * 将搜索关键字添加到FlowLayout中
	 */
	private void initHistoryView(final List<LabelItem> list, final FlowLayout flowLayout) {
		// Old chips are removed first so that repeated calls, one per emptied query box, do not
		// stack duplicate chips.
		flowLayout.removeAllViewsInLayout();
		final TextView[] textViews = new TextView[list.size()];
		for (int i = 0; i < textViews.length; i++) {
			// attachToRoot is false, so the inflated view is added to flowLayout explicitly at the
			// end of each iteration.
			View view = LayoutInflater.from(context).inflate(R.layout.history_item, mFlowLayout, false);
			final TextView text = (TextView) view.findViewById(R.id.channel);
			// The cast requires the channel TextView's parent in history_item to be a
			// RelativeLayout; the margins of 30 and 22 are in pixels.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text.getLayoutParams();
			lp.rightMargin = 30;
			lp.topMargin = 22;
			text.setLayoutParams(lp);
			text.setText(list.get(i).getName());
			textViews[i] = text;
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finds the tapped chip's index by comparing it against textViews, then uses
					// that index into list, because both were filled in the same order. A chip
					// search does not write to history.
					for (int i = 0; i < textViews.length; i++) {
						if (text.equals(textViews[i])) {
							loading.setVisibility(View.VISIBLE);
							LabelItem item = list.get(i);
							// Non-empty text does not trigger the reset in the TextWatcher, so the
							// results view set up below stays visible.
							search.setText(item.getName());
							if (id==1) {
								searchData(ServerUrl.NEWS_RECOMMEND, item.getName());
							} else if(id==2) {
								searchData(ServerUrl.NEWS_HOT, item.getName());
							} else {
								searchData(ServerUrl.NEWS_OTHER, item.getName());
							}
							mScrollView.setVisibility(View.GONE);
							mListView.setVisibility(ListView.VISIBLE);
						}
					}
				}
			});
			flowLayout.addView(view);
		}
	}
	
	//将存储的历史搜索词的加到集合中,显示至展示列表中
	private void loadHistoryData() {
		// No ordering is passed to the query, so "last ten" means the last ten rows in returned
		// order. With 14 rows, index is 4 and rows 4 to 13 load; with 6 rows, index is -4, clamped
		// to 0, and all six load.
		String columns[] = { "name" };
		Cursor cur = db.query(helper.newsHistoryTableName, columns, null, null, null, null, null);
		int size = cur.getCount();
		int index = size - 10;
		if (index <= 0) {
			index = 0;
		}
		for (int i = index; i < size; i++) {
			cur.moveToPosition(i);
			LabelItem labelItem = new LabelItem();
			labelItem.setName(cur.getString(0));
			historyList.add(labelItem);
		}
	}

	/*
	 * 按关键字搜索新闻
	 */
	private void searchData(String url, final String keyword) {
		RequestParams params = new RequestParams();
		// The recommend endpoint is keyed by the saved user id. The others are keyed by labelId,
		// re-read from the intent, which is the same value as the id field.
		if (url.equals(ServerUrl.NEWS_RECOMMEND)) {
			params.put("userId", SavaData.getId(context));
		} else {
			int type = getIntent().getIntExtra("labelId", 0);
			params.put("labelId", ""+type);
		}
		try {
			// The keyword is URL-encoded before being added; if encoding throws, the request goes
			// out without a keyword.
			params.put("keyword", URLEncoder.encode(keyword, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The sign is the uppercased MD5 of one constant, so it is identical on every request.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		
		Loopj.get(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				// Clearing on each response makes a new search replace earlier results rather than
				// append to them.
				searchList.clear();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg2);
					JSONArray jsonArray = jsonObject.getJSONArray("newsList");
					if (jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							// newsType 2 becomes a one-image gallery row. Otherwise converShowType
							// 0, 1 or 2 picks a text-only, one-image or three-image row, and any
							// other value is skipped. A missing key throws JSONException, which
							// ends parsing and leaves the spinner in its current state.
							if (object.getInt("newsType") == 2) {
								RecommandItem item = new RecommandItem();
								item.setLayoutIndex(3);
								item.setId(object.getString("id"));
								item.setTitle(object.getString("title"));
								item.setImageUrl1(object.getString("img0"));
								// The description is source, reply count, the word 评论 and the
								// time, joined with fixed runs of spaces.
								item.setDescripe(object.getString("source")+"   "+object.getString("replyNum")+"  评论  "+object.getString("createCountTime"));
								item.setKeyword(keyword);
								searchList.add(item);
							} else {
								switch (object.getInt("converShowType")) {

								case 0:
									RecommandItem item = new RecommandItem();
									item.setLayoutIndex(0);
									item.setId(object.getString("id"));
									item.setTitle(object.getString("title"));
									item.setDescripe(object.getString("source")+"   "+object.getString("replyNum")+"  评论  "+object.getString("createCountTime"));
									item.setKeyword(keyword);
									searchList.add(item);
									break;
								case 1:
									RecommandItem item1 = new RecommandItem();
									item1.setLayoutIndex(1);
									item1.setId(object.getString("id"));
									item1.setTitle(object.getString("title"));
									item1.setImageUrl1(object.getString("img0"));
									item1.setDescripe(object.getString("source")+"   "+object.getString("replyNum")+"  评论  "+object.getString("createCountTime"));
									item1.setKeyword(keyword);
									searchList.add(item1);
									break;
								case 2:
									RecommandItem item2 = new RecommandItem();
									item2.setLayoutIndex(2);
									item2.setId(object.getString("id"));
									item2.setTitle(object.getString("title"));
									item2.setImageUrl1(object.getString("img0"));
									item2.setImageUrl2(object.getString("img1"));
									item2.setImageUrl3(object.getString("img2"));
									item2.setDescripe(object.getString("source")+"   "+object.getString("replyNum")+"  评论  "+object.getString("createCountTime"));
									item2.setKeyword(keyword);
									searchList.add(item2);
									break;
								}
							}
						}
					}

					// The empty view is shown only when the chip scroll view is hidden, that is,
					// when the results screen is active.
					if (searchList.size() == 0) {
						if (mScrollView.getVisibility() == View.GONE) {
							empty.setVisibility(View.VISIBLE);
						}
					} else {
						empty.setVisibility(View.GONE);
					}
					loading.setVisibility(View.GONE);
					recommandAdapter.notifyDataSetChanged();
					mListView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On failure, searchList keeps whatever state it had before, which is empty after a
			// submit.
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				loading.setVisibility(View.GONE);
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	//获取热门搜索关键字
	private void getHotSearchData() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("type", "1");
		Loopj.get(ServerUrl.GET_KEYWORD, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject jsonObject = new JSONObject(arg2);
					JSONArray jsonArray = jsonObject.getJSONArray("keywordList");
					// Keywords are appended to hotList without clearing it first; this method is
					// called once, from onCreate.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						LabelItem item = new LabelItem();
						item.setName(object.getString("keyword"));
						hotList.add(item);
					}
					
					// Hot keywords reuse the chip builder, so tapping one runs a search just like
					// a history chip. The spinner shown in onCreate is hidden here, after the hot
					// list loads, or when the request fails.
					initHistoryView(hotList, hotFlowLayout);
					loading.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				loading.setVisibility(View.GONE);
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	//返回键点击事件
	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the back button in onClick.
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
			// "是" clears the table, historyList and the chips together; "否" only dismisses the
			// dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("是否删除历史搜索");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					helper.clearHistoryData();
					historyList.clear();
					mFlowLayout.removeAllViews();
				}
			});
			builder.setNegativeButton("否", null);
			builder.create().show();
			break;
		case R.id.search_click:
			if (SystemUtil.isKeyBoardShow(this)) {
				SystemUtil.hideSoftInput(search, context);
			}
			if (!TextUtils.isEmpty(search.getText().toString())) {
				loading.setVisibility(View.VISIBLE);
				// Old results are cleared at once so they disappear while the new request is in
				// flight.
				searchList.clear();
				recommandAdapter.notifyDataSetChanged();
				if (id==1) {
					searchData(ServerUrl.NEWS_RECOMMEND, search.getText().toString());
				} else if(id==2) {
					searchData(ServerUrl.NEWS_HOT, search.getText().toString());
				} else {
					searchData(ServerUrl.NEWS_OTHER, search.getText().toString());
				}
				mScrollView.setVisibility(View.GONE);
				mListView.setVisibility(ListView.VISIBLE);
				isSame = false;
				// The match is exact and case-sensitive, and it is checked only against
				// historyList; the loop scans every entry even after a match.
				for (int i = 0; i < historyList.size(); i++) {
					LabelItem labelItem = historyList.get(i);
					if (labelItem.getName().equals(search.getText().toString())) {
						isSame = true;
					}
				}
				if (!isSame) {
					// The new term is stored in the table and appended in memory, but no chip is
					// built here; it appears the next time the box is emptied and history is
					// reloaded.
					helper.insertHistoryData(search.getText().toString());
					LabelItem item = new LabelItem();
					item.setName(search.getText().toString());
					historyList.add(item);
				}
			} else {
				SystemUtil.showResult(context, "请输入搜索关键词");
			}
			break;
		case R.id.clear_text:
			// Setting "" fires the TextWatcher reset, which reloads history and shows the chips
			// again.
			search.setText("");
			break;
		default:
			break;
		}
	}
}
