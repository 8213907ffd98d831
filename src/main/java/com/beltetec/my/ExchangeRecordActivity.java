/*
 * Shows the user's paginated gold-exchange and lucky-draw records in a pull-to-refresh list with a
 * loading footer. record() requests page START of COUNT items and turns each conversionList entry
 * into a ShopItem appended to the shared list. It then notifies the adapter and advances START.
 * Pull-to-refresh resets START to 1 and clears the list before reloading. When scrolling stops
 * with the footer visible, the next page loads. Tapping a row opens a cash or draw detail screen,
 * chosen by the item's cash flag.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.news.RecommandItemFragment;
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

/**
 * 此activity有两个功能 1.兑换记录 2.中奖纪录
 * */

public class ExchangeRecordActivity extends Activity implements View.OnClickListener {
	private Context context;

	private ImageView back;

	private ProgressDialog dialog;

	/**
	 * START is the next page number sent as pageModel.start and COUNT is the page size. For
	 * example, after two non-empty pages START is 3.
	 */
	private int START = 1, COUNT = 10;

	private SwipeRefreshLayout refreshLayout;

	private ListView mListView;

	/**
	 * Backing list shared with the adapter: record() appends to it and refresh clears it, so both
	 * paths must notify the adapter through record().
	 */
	private List<ShopItem> list = new ArrayList<ShopItem>();

	/**
	 * 适配器
	 * */
	private RecordAdapter adapter;

	private LinearLayout foot;

	private ProgressBar foot_bar;

	private TextView foot_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_record);
		initWidgets();
		back.setOnClickListener(this);
		// initWidgets must run before this line, because it assigns context.
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		// This loading dialog is dismissed only after a response parses successfully.
		dialog.show();
		adapter = new RecordAdapter(list, context);
		RecommandItemFragment.setEmptyView(refreshLayout, mListView, context,
				"暂无兑换记录");

		View view = LayoutInflater.from(context).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) view.findViewById(R.id.foot_view);
		foot_text = (TextView) view.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) view.findViewById(R.id.bar);

		// The footer is added before setAdapter, because older ListView versions reject footers
		// added after an adapter is set.
		mListView.addFooterView(view);
		mListView.setAdapter(adapter);

		refreshLayout
				.setColorSchemeResources(R.color.topcolor,
						android.R.color.holo_blue_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_light);

		// 下拉刷新
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Restores the footer's text and spinner, which a finished load hides
						// along with the footer.
						foot_text.setText("正在加载");
						foot_bar.setVisibility(View.VISIBLE);

						// Page numbering restarts at 1 and old rows are dropped, so the reload
						// replaces the list instead of appending duplicates.
						START = 1;
						list.clear();
						record();
					}
				});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The footer is shown on every idle scroll and hidden again when record() gets
					// any response.
					foot.setVisibility(View.VISIBLE);
					int position = mListView.getLastVisiblePosition();
					// getCount includes the footer row, so this is true only when the footer is
					// the last visible row. For example, 10 records give a count of 11, and the
					// load starts when the last visible position is 10.
					if (position == mListView.getCount() - 1) {
						record();
					}
					break ;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits right after the adapter's rows, so a position equal to
				// adapter.getCount() is the footer, and tapping it does nothing.
				if (position == adapter.getCount()) {
					return;
				}
				ShopItem item = (ShopItem) adapter.getItem(position);
				Intent intent;
				// Cash items open CashDetailActivity without a state extra, and other items open
				// DrawDetailActivity with the state text.
				if (item.isCash()) {
					intent = new Intent(ExchangeRecordActivity.this,
							CashDetailActivity.class);
					intent.putExtra("imageUrl", item.getImageUrl());
					intent.putExtra("title", item.getTitle());
					intent.putExtra("gold", item.getGold());
					intent.putExtra("id", item.getId());
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut,
							R.anim.enter_from_right_to_left);
				} else {
					intent = new Intent(ExchangeRecordActivity.this,
							DrawDetailActivity.class);
					intent.putExtra("imageUrl", item.getImageUrl());
					intent.putExtra("title", item.getTitle());
					intent.putExtra("gold", item.getGold());
					intent.putExtra("state", item.getState());
					intent.putExtra("id", item.getId());	
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut,
							R.anim.enter_from_right_to_left);
				}
			}
		});
		// Loads the first page, with START still at 1.
		record();
	}

	private void initWidgets() {
		// Assigned first because the lookups below and the rest of onCreate rely on context.
		context = this;
		mListView = (ListView) findViewById(R.id.exchange_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		back = (ImageView) findViewById(R.id.back);
	}

	/**
	 * 兑换记录及中奖纪录
	 * */
	private void record() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		// Paging values are sent as strings, for example "1" and "10" on the first request.
		params.put("pageModel.start", START + "");
		params.put("pageModel.limit", COUNT + "");
		Loopj.get(ServerUrl.MY_GOLD_EXCHANGE_RECORD, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						System.out.println(getRequestURI());
						JSONObject json;
						try {
							json = new JSONObject(arg2);
							JSONArray array = json
									.getJSONArray("conversionList");
							// An empty page leaves START unchanged. The "no more data" toast
							// appears only when rows are already shown, so an empty first load
							// falls to the list's empty view instead.
							if (array.length() == 0) {
								if (list.size() > 0) {
									SystemUtil.showResult(context, "没有更多数据");
								}
							} else {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									ShopItem shopitem = new ShopItem();
									shopitem.setImageUrl(item
											.getString("thumb"));
									shopitem.setGold(item.getString("gold"));
									shopitem.setTitle(item.getString("name"));
									shopitem.setId(item.getString("id"));
									// conversionType 0 marks a cash exchange, judged by the int
									// isSuccess. Any other type is a draw, judged by the boolean
									// isLuck. The luckdraw flag follows the success or win outcome
									// in both cases.
									if (item.getInt("conversionType") == 0) {
										shopitem.setCash(true);
										if (item.getInt("isSuccess") == 1) {
											shopitem.setState("兑换成功");
											shopitem.setLuckdraw(true);
										} else {
											shopitem.setState("兑换失败");
											shopitem.setLuckdraw(false);
										}
									} else {
										shopitem.setCash(false);
										if (item.getBoolean("isLuck")) {
											shopitem.setState("中奖");
											shopitem.setLuckdraw(true);
										} else {
											shopitem.setState("未中奖");
											shopitem.setLuckdraw(false);
										}
									}
									list.add(shopitem);
								}
								adapter.notifyDataSetChanged();
								// START advances only after a non-empty page, so the next scroll
								// asks for the following page, while an empty result is asked for
								// again at the same START.
								START++;
							}
							// Runs for both empty and non-empty pages: it stops the refresh
							// spinner, hides the footer and closes the initial loading dialog.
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
						// On failure START is unchanged, so the next refresh or scroll requests
						// the same page again.
						refreshLayout.setRefreshing(false);
						foot.setVisibility(View.GONE);
						SystemUtil.showResult(context, "网络连接失败");
					}
				});
	}

	@Override
	public void onBackPressed() {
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

		default:
			break;
		}
	}
}
