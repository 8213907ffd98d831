/*
 * Lists ranked authors from ServerUrl.HEAD_MEN_LIST in pages of COUNT, with pull-to-refresh and
 * loading of the next page when scrolling stops at the footer. getData fetches page START, turns
 * each customerList entry into a HeadMenItem with prefixed article, rank and read texts, and
 * raises START after a non-empty page. contro is false while a request is out, so refresh and
 * scroll loads skip until it returns. Tapping a row opens HeadMenDetailActivity with that author's
 * texts, avatar URL and userId as extras.
 */
package com.beltetec.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadMenListActivity extends Activity {
	private ListView mListView;
	private Context context;
	private LinearLayout foot;
	private TextView foot_text;
	private List<HeadMenItem> list = new ArrayList<HeadMenItem>();
	private ProgressBar foot_bar;
	private HeadMenAdapter adapter ;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * START is the next page number, starting at 1 and rising by one per non-empty page.
	 */
	private int START = 1, COUNT = 10;
	private ImageView iv_back;
	private boolean contro = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_headmen);
		initWidgets();
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			}
		});
		// context must already be set by initWidgets before the adapter and the footer inflater
		// use it.
		adapter = new HeadMenAdapter(list, context);
		// Gives the list an empty-state view carrying a placeholder text.
		RecommandItemFragment.setEmptyView(mListView, context,"暂无数据");
		View footView = LayoutInflater.from(context).inflate(R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		mListView.addFooterView(footView);
		mListView.setAdapter(adapter);
		refreshLayout.setColorSchemeResources(R.color.topcolor,android.R.color.holo_blue_light,android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// While a request is out, the pull does nothing.
				if (!contro) {
					return;
				}
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				// Refresh restarts at page 1 with an empty list, and the adapter is told of it at
				// once.
				list.clear();
				adapter.notifyDataSetChanged();
				START = 1;
				getData();
			}
		});
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					foot.setVisibility(View.VISIBLE);
					// Loads only when idle, with no request out and the footer as the last visible
					// row; getCount includes the footer.
					if (contro && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
						getData();
					}
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header is added, so positions map straight to adapter items, and the footer
				// comes right after them at position adapter.getCount().
				if (position == adapter.getCount()) return;
				HeadMenItem item = (HeadMenItem) adapter.getItem(position);
				Intent intent = new Intent(HeadMenListActivity.this,HeadMenDetailActivity.class);
				intent.putExtra("article",item.getArticle());
				intent.putExtra("avatar",item.getAvatar());
				intent.putExtra("name",item.getName());
				intent.putExtra("rank",item.getRank());
				intent.putExtra("readNum",item.getReadNum());
				// The userId becomes the "id" extra, which HeadMenDetailActivity sends as its
				// userId parameter.
				intent.putExtra("id",item.getId());
				// Passed as an int, which HeadMenDetailActivity reads with getIntExtra.
				intent.putExtra("labelId", getIntent().getIntExtra("labelId", 0));
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
		});
		getData();
	}
	
	/**
	 * Requests page START of COUNT authors and appends them to list. Clearing contro blocks
	 * refresh and scroll loads until onSuccess or onFailure runs.
	 */
	private void getData() {
		contro = false;
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("pageModel.start", START+"");
		params.put("pageModel.limit", COUNT+"");
		Loopj.get(ServerUrl.HEAD_MEN_LIST, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				// Released before parsing, so the next load can run even after a parse error.
				contro = true;
				try {
					JSONArray child = new JSONObject(arg2).getJSONArray("customerList");
					// An empty page only changes the footer text and hides its spinner. START
					// stays the same, so the next load asks for this page again.
					if (child.length() == 0) {
						foot_text.setText("暂无更多");
						foot_bar.setVisibility(View.GONE);
					}else{
						for (int i = 0; i < child.length(); i++) {
							JSONObject object = child.getJSONObject(i);
							HeadMenItem item = new HeadMenItem();
							item.setArticle("文章  " + object.getString("newsCount"));
							item.setAvatar(object.getString("userImage"));
							item.setName(object.getString("userName"));
							// forder is read with getInt, so a value that is not numeric throws
							// JSONException.
							item.setRank("排名  " + object.getInt("forder"));
							item.setReadNum("阅读  " + object.getString("hitsSum"));
							item.setId(object.getString("userId"));
							list.add(item);
						}
						adapter.notifyDataSetChanged();
						foot.setVisibility(View.GONE);
						// START advances only after the whole page has parsed.
						START++;
					}
					refreshLayout.setRefreshing(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// A failure keeps START and the list, and stops the refresh spinner and the footer.
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,	Throwable arg3) {
				contro = true;
				refreshLayout.setRefreshing(false);
				foot.setVisibility(View.GONE);
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void initWidgets() {
		// Set first, because onCreate uses context right after this method returns.
		context = this;
		mListView = (ListView) findViewById(R.id.head_men_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		iv_back = (ImageView) findViewById(R.id.back);
	}
	
	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the back button.
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
}
