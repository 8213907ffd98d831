/*
 * Shows the signed-in user's browsing history as a paged news list, with pull-to-refresh,
 * load-more when scrolling to the bottom, and either an edit mode or a clear-all action. onCreate
 * must run initWidgets first, then build the adapter and listeners, and finally call getData for
 * page 1. getData's callbacks share START, isRefresh and isLoading with the refresh and scroll
 * listeners: the listeners set them before a request, and the callbacks read and update them. The
 * loading dialog opened in onCreate is closed by whichever server reply arrives.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.news.RecommandAdapter;
import com.beltetec.news.RecommandDetailActivity;
import com.beltetec.news.RecommandItem;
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

public class MyFootActivity extends Activity implements OnClickListener
{
	private ListView mListView ;
	private List<RecommandItem> list ;
	private RecommandAdapter recommandAdapter;
	/**
	 * True while the list is not in edit mode; each edit click flips it to pick the next branch in
	 * onClick.
	 */
	private boolean flag = true;
	private SwipeRefreshLayout refreshLayout;
	private ImageView back;
	private boolean flag_list = true ;
	private int current[] = new int[1000];
	private TextView edit,title,cancel,delete;
	private LinearLayout bottom;	
	private TranslateAnimation showAnimation,hideAnimation;
	
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	
	/**
	 * Next page number to request: reset to 1 on refresh and increased by one after each non-empty
	 * page.
	 */
	private int START = 1;
	/**
	 * Page size, sent as pageModel.limit.
	 */
	private int COUNT = 10;
	/**
	 * When true, the next non-empty page replaces the list instead of being appended.
	 */
	private boolean isRefresh=true;
	private boolean isLoading=false;//是否正在加载
	private Context context;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<RecommandItem>();
		setContentView(R.layout.activity_drafts);
		// initWidgets assigns context, so it has to run before the dialog and adapter below are
		// built with it.
		initWidgets();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		// Both slides move only vertically by the bar's own height: show goes from one height
		// below to its place, and hide goes the other way, each in 200 ms.
		showAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		hideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		showAnimation.setDuration(200);
		hideAnimation.setDuration(200);
		back.setOnClickListener(this);
		cancel.setOnClickListener(this);
		delete.setOnClickListener(this);

		// The isChlear extra picks the edit button's role: a confirm dialog that clears all
		// history, or the edit-mode toggle handled in onClick.
		boolean isChlear = getIntent().getBooleanExtra("isChlear", false);
		if (isChlear) {
			edit.setText("清除");
			edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("是否清除所有足迹");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteData();
						}
					});
					builder.setNegativeButton("否", null);
					builder.create().show();
				}
			});
		} else {
			edit.setOnClickListener(this);
		}
		// The adapter is given the same list object that getData and deleteData change, so
		// notifyDataSetChanged is all they need to update the rows.
		recommandAdapter = new RecommandAdapter(list, context);
		recommandAdapter.setAnim(false);
		mListView.setSelector(R.drawable.list_select);
		// 添加listview空view
		RecommandItemFragment.setEmptyView(refreshLayout, mListView, context,
				"暂无数据");

		// 初始化脚布局
		View footView = LayoutInflater.from(context).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);

		// On older platform versions a footer may only be added before setAdapter, so this order
		// keeps it working there.
		mListView.addFooterView(footView);
		mListView.setAdapter(recommandAdapter);
		recommandAdapter.setListView(mListView);
		refreshLayout.setColorSchemeResources(
				R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				// A refresh restarts from page 1 and marks the reply as a replacement, not an
				// append.
				START = 1;
				isRefresh = true;
				getData();
			}
		});
		mListView.setOnScrollListener(new OnScrollListener() {

			// 监听滚动状态改变
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					foot.setVisibility(View.VISIBLE);
					// getCount includes the footer, so with 10 items getCount is 11 and the bottom
					// is reached when the last visible position is 10; isLoading stops a second
					// request while one is pending.
					if (!isLoading && mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
						isRefresh = false;
						getData();
					}
					break;
				default:
					break;
				}
			}
			// 监听拖动条目数
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The footer sits at the position equal to the adapter's count, so a tap on it
				// opens nothing.
				if (position != recommandAdapter.getCount()) {
					RecommandItem item = (RecommandItem) recommandAdapter.getItem(position);
					recommandAdapter.setHideview(true);
					Intent intent = new Intent(context, RecommandDetailActivity.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("labelId", 4);
					startActivity(intent);
					overridePendingTransition(
							R.anim.enter_from_right_to_defaut,
							R.anim.enter_from_right_to_left);
				}
			}
		});
		// Loads page 1; the dialog shown above is dismissed in this request's callbacks.
		getData();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Sets all 1000 entries of current to -1 off the main thread.
				for(int i=0;i<1000;i++){
					current[i]=-1;
				}
			}
		}).start();
	}
	
	private void initWidgets()
	{
		context = this ;
		mListView=(ListView)findViewById(R.id.list);
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh);
		back=(ImageView)findViewById(R.id.back);
		edit=(TextView)findViewById(R.id.edit);
		bottom = (LinearLayout)findViewById(R.id.ll);
		cancel=(TextView)findViewById(R.id.cancle);
		delete=(TextView)findViewById(R.id.delete);
		title = (TextView)findViewById(R.id.title);
		title.setText("我的足迹");
	}
	
	/**
	 * Posts the same sign and userId as getData; only a reply with success true empties the local
	 * list.
	 */
	private void deleteData()
	{
		RequestParams params = new RequestParams();
		// The sign is the upper-case MD5 hex of ServerUrl.SIGN, built the same way for both
		// requests.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		Loopj.post(ServerUrl.CLEAR_ALL_BROWSING, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(arg2);
				try {
					JSONObject result = new JSONObject(arg2);
					if(result.getBoolean("success"))
					{
						SystemUtil.showResult(context, "清除成功");
						list.clear();
						recommandAdapter.notifyDataSetChanged();
					}
					else
					{
						SystemUtil.showResult(context, "清除失败\t");
					}
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}
	
	private void getData()
	{
		// Set before sending so the scroll listener starts no overlapping load; it is cleared only
		// by a reply for the current page.
		isLoading = true;
		// A reply to a page other than START, asked before a refresh, is dropped.
		final int page = START;
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		// START counts pages (1, 2, 3 ...), not rows, since it grows by one per page.
		params.put("pageModel.start", "" + START);
		params.put("pageModel.limit", "" + COUNT);
		Loopj.get(ServerUrl.GET_MY_FOOT, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				// With page 3 pending, a pull-to-refresh sets START to 1, so the late page-3 reply
				// finds 3 != 1 and returns without touching the list.
				if(page != START)
				{
					return;
				}
				isLoading = false;
				try {
					JSONObject result = new JSONObject(arg2);
					JSONArray array = result.getJSONArray("historyList");
					// An empty page leaves START and the list unchanged, so a refresh that returns
					// nothing keeps the old rows; the no-more-data notice shows only when rows
					// already exist.
					if(array.length() == 0){
						if(list.size() > 0){
							SystemUtil.showResult(context,"没有更多数据");
						}
					}else{
						// The clear waits until a non-empty page is in hand, so the list is never
						// left blank by a refresh.
						if(isRefresh)
						{
							list.clear();
						}
						for(int i = 0;i < array.length();i++) 
						{
							JSONObject item = array.getJSONObject(i);
							// newsType 2 becomes layout 3 with one image; other entries use
							// converShowType: 0 text only, 1 one image, 2 three images, and any
							// other value is dropped. Each description joins source, reply count
							// and time.
							if(item.getInt("newsType") == 2)
							{
								RecommandItem ritem = new RecommandItem();
								ritem.setLayoutIndex(3);
								ritem.setId(item.getString("newsId"));
								ritem.setTitle(item.getString("title"));
								ritem.setImageUrl1(item.getString("img0"));
								ritem.setDescripe(item.getString("source") + "   "
										+ item.getString("replyCount") +"  评论  "+item.getString("createCountTime"));
								ritem.setLabelId(item.getString("labelId"));
								list.add(ritem);
							}
							else
							{
								switch (item.getInt("converShowType")) 
								{
								case 0:
									RecommandItem ritem = new RecommandItem();
									ritem.setLayoutIndex(0);
									ritem.setId(item.getString("newsId"));
									ritem.setTitle(item.getString("title"));
									ritem.setDescripe(item.getString("source") + "   "
											+ item.getString("replyCount") +"  评论  "+item.getString("createCountTime"));
									ritem.setLabelId(item.getString("labelId"));
									list.add(ritem);
									break;
								case 1:
									RecommandItem ritem1 = new RecommandItem();
									ritem1.setLayoutIndex(1);
									ritem1.setId(item.getString("newsId"));
									ritem1.setTitle(item.getString("title"));
									ritem1.setImageUrl1(item.getString("img0"));
									ritem1.setDescripe(item.getString("source") + "   "
											+ item.getString("replyCount") +"  评论  "+item.getString("createCountTime"));
									ritem1.setLabelId(item.getString("labelId"));
									list.add(ritem1);
									break;
								case 2:
									RecommandItem ritem2 = new RecommandItem();
									ritem2.setLayoutIndex(2);
									ritem2.setId(item.getString("newsId"));
									ritem2.setTitle(item.getString("title"));
									ritem2.setImageUrl1(item.getString("img0"));
									ritem2.setImageUrl2(item.getString("img1"));
									ritem2.setImageUrl3(item.getString("img2"));
									ritem2.setDescripe(item.getString("source") + "   "
											+ item.getString("replyCount") +"  评论  "+item.getString("createCountTime"));
									ritem2.setLabelId(item.getString("labelId"));
									list.add(ritem2);
									break;
								default:
									break;
								}
							}
						}
						// Only a non-empty page moves START on, so after pages 1 and 2 the next
						// load asks for 3.
						START ++;
						recommandAdapter.notifyDataSetChanged();
					}
					// These resets also run for an empty page; a JSON error skips them, leaving
					// the dialog and refresh spinner up.
					dialog.dismiss();
					foot.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
					mListView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// The same page check as in onSuccess drops failures of requests made before a
				// refresh.
				if(page != START)
				{
					return;
				}
				isLoading = false;
				foot.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                dialog.dismiss();
                SystemUtil.showResult(context, "网络连接失败");
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the back button in onClick.
		finish();
		overridePendingTransition(R.anim.exit_from_default,
				R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		case R.id.edit:
			// Entering edit mode slides the bottom bar in and tells the adapter to draw rows as
			// selectable; the else branch undoes both.
			if(flag)
			{
				edit.setText("完成");
				bottom.startAnimation(showAnimation);
				bottom.setVisibility(View.VISIBLE);
				recommandAdapter.setSelect(true);
				recommandAdapter.notifyDataSetChanged();
				flag = false ;
			}
			else
			{
				edit.setText("编辑");
				bottom.startAnimation(hideAnimation);
				bottom.setVisibility(View.GONE);
				recommandAdapter.setSelect(false);
				recommandAdapter.notifyDataSetChanged();
				flag = true ;
			}
			break;
		case R.id.cancle:
			// Leaves edit mode like the second edit click, but hides the bar at once without the
			// slide.
			edit.setText("编辑");
			bottom.setVisibility(View.GONE);
			recommandAdapter.setSelect(false);
			recommandAdapter.notifyDataSetChanged();
			flag = true ;
			break;
		default:
			break;
		}
	}	
}
