/*
 * Shows the user's articles as a paged list fetched from the server with status "0", and lets the
 * user select rows and delete them on the server. getData asks for page START, COUNT rows at a
 * time. A swipe refresh resets to page 1 and replaces the rows, and a scroll to the end appends
 * the next page. In edit mode a row tap toggles its selection, which is kept by position in four
 * structures: current, idArray, boolList and selectSize. deleteData then posts the selected ids
 * and, on success, drops the selected rows from list and boolList together.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftsActivity extends Activity implements View.OnClickListener{

	private ImageView back;
	private TextView edit;
	private LinearLayout bottom;
	private TextView cancel;
	private TextView delete;
	private SwipeRefreshLayout refreshLayout;
	private ListView mListView;
	private List<RecommandItem> list = new ArrayList<RecommandItem>();
	private LinearLayout foot;
	private ProgressBar foot_bar;
	private TextView foot_text;
	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;
	private Context context;
	private RecommandAdapter recommandAdapter;
	private ProgressDialog dialog;
	/**
	 * True while edit mode is off; the edit button flips it each press and cancel sets it back to
	 * true.
	 */
	private boolean flag=true;
	private boolean flag_list=true;
	/**
	 * Indexed by list position, so it covers positions 0 to 999.
	 */
	private int[] current = new int[1000];	//选中项的编号，未选中的为-1
	/**
	 * Holds the id of each selected row at that row's position and null elsewhere; deleteData
	 * reads it to build the newsId parameter.
	 */
	private String[] idArray = new String[1000];
	/**
	 * One entry per row in list, true when the row is selected; deleteData removes exactly the
	 * rows marked true.
	 */
	private List<Boolean> boolList = new ArrayList<Boolean>();
	private List<String> idList = new ArrayList<String>();
	/**
	 * Page number the next getData asks for. It goes up by one after each non-empty reply and is
	 * reset to 1 by a swipe refresh.
	 */
	private int START = 1;//开始页数
	/**
	 * Rows asked per page.
	 */
	private int COUNT = 10;

	private StringBuilder sb = new StringBuilder();
	/**
	 * Number of selected rows; the delete button does nothing but show a message while it is 0.
	 */
	private int selectSize;
	/**
	 * When true, the next successful non-empty load clears the list and the selection before adding
	 * rows. Scroll loads set it false so the rows are appended.
	 */
	private boolean isRefresh=true;//是否刷新
	/**
	 * True while a page request is out; a scroll to the end then asks for nothing more.
	 */
	private boolean isLoading=false;//是否正在加载
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drafts);
		// Must run first, since it sets context, which the dialog and adapter below use.
		initWidgets();
		
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();

		// The show animation slides the bar up from one own height below its place to its place;
		// the hide animation slides it down by one own height. Both last 200 ms.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0);
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);
		showAnimation.setDuration(200);
		hideAnimation.setDuration(200);

		back.setOnClickListener(this);
		edit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		delete.setOnClickListener(this);

		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				// Asking page 1 with isRefresh true makes the reply replace the whole list instead
				// of appending to it.
				START = 1;
				isRefresh = true;
				getData();
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					foot.setVisibility(View.VISIBLE);
					// getCount includes the footer, so this holds when the footer row is visible.
					// Nothing is asked while an earlier request is still out.
					if(!isLoading && mListView.getLastVisiblePosition()==(mListView.getCount()-1)){
						isRefresh=false;
						getData();
					}
					break;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		recommandAdapter = new RecommandAdapter(list,context);
		recommandAdapter.setAnim(false);
		mListView.setSelector(R.drawable.list_select);
		RecommandItemFragment.setEmptyView(refreshLayout, mListView, context, "暂无数据");
		View footView = LayoutInflater.from(context).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		mListView.addFooterView(footView);
		mListView.setAdapter(recommandAdapter);
		recommandAdapter.setListView(mListView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the adapter's count is taken as the footer and ignored.
				if(position!=recommandAdapter.getCount()){
					RecommandItem item = (RecommandItem) recommandAdapter.getItem(position);
					recommandAdapter.setHideview(true);
					if(recommandAdapter.isSelect){		//编辑模式
						RecommandAdapter.ViewHolder holder = (RecommandAdapter.ViewHolder) view.getTag(R.id.tag_key_chat_item_view);
						// A slot of -1 means not selected, so this tap selects the row; otherwise
						// it unselects it. The selection is kept in current, boolList, idArray and
						// selectSize, which all change together here.
						if(current[position] == -1){	//选中状态
							holder.select.setImageResource(R.drawable.o);
							System.out.println("position = "+position);
							boolList.set(position, true);		//boolList是用来删除列表项使用
							current[position] = position;	//数组中的是选中的编号
							idArray[position] = item.getId();
							selectSize++;
						}else{
							holder.select.setImageResource(R.drawable.a);
							boolList.set(position, false);
							current[position] = -1;
							idArray[position] = null;
							selectSize--;
						}
						recommandAdapter.setCurrent(current);
						recommandAdapter.notifyDataSetChanged();
					}else{
						// Outside edit mode a tap opens the detail screen for the row's id, with
						// labelId 4.
						Intent intent = new Intent(context, RecommandDetailActivity.class);
						intent.putExtra("id", item.getId());
						intent.putExtra("labelId", 4);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
					}
				}
			}
		});

		getData();//请求数据

		// Marks every slot of current as unselected on a separate thread; the request started
		// above runs at the same time.
		new Thread(new Runnable() {	//将所有的item默认设置为-1
			@Override
			public void run() {
				for(int i=0;i<1000;i++){
					current[i] = -1;
				}
			}
		}).start();

	}

	private void initWidgets() {

		// The activity is its own Context for dialogs, adapters and requests.
		context=this;
		mListView = (ListView) findViewById(R.id.list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		back = (ImageView) findViewById(R.id.back);
		edit = (TextView) findViewById(R.id.edit);
		bottom = (LinearLayout) findViewById(R.id.ll);
		cancel = (TextView) findViewById(R.id.cancle);
		delete = (TextView) findViewById(R.id.delete);
	}

	/**
	 * Sends the selected ids joined with commas, each followed by one. For example, ids "7" and
	 * "9" give "7,9,". sb is a field and is emptied first.
	 */
	private void deleteData() {
		RequestParams params = new RequestParams();
		// The sign parameter is the upper-case MD5 of ServerUrl.SIGN, sent the same way with the
		// page request.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		sb.setLength(0);
		// Only slots below list.size() are read, so ids at positions past the end of the list are
		// not sent.
		for(int i=0;i<list.size();i++){
			if(idArray[i]!=null){
				sb.append(idArray[i]+",");
			}
		}
		params.put("newsId",sb.toString());
		Loopj.post(ServerUrl.DELETE, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject json = new JSONObject(arg2);
					if(json.getBoolean("success")){
						SystemUtil.showResult(context, "删除成功");
						// list and boolList must lose the same index together to stay aligned with
						// positions. Every current slot is then reset to -1, also those of removed rows
						// past the new end.
						for(int i=0;i<boolList.size();){
							if(boolList.get(i)!=true){
								current[i] = -1;
								i++;
							}else{
								list.remove(i);		//删除成功后删除列表
								boolList.remove(i);	//删除后i不变，下次仍检查第i项
							}
						}
						recommandAdapter.notifyDataSetChanged();
						// The selection is cleared after the rows are removed, so the remaining
						// rows start unselected at their new positions.
						idArray = new String[1000];
						Arrays.fill(current, -1);
					}else{
						SystemUtil.showResult(context, "删除失败	");
					}
					// Both the success and the refused reply close the dialog and set the count
					// back to zero.
					dialog.dismiss();
					selectSize = 0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// A network failure keeps the rows and the selection, so the user can press delete
				// again.
				dialog.dismiss();
				SystemUtil.showResult(context, "网络连接失败");
			}
		});
	}
	/**
	 * Fetches one page of COUNT rows. newsType 2 becomes layout 3 with one image. Otherwise
	 * converShowType 0, 1 or 2 becomes layout 0, 1 or 2 with 0, 1 or 3 images. Any other
	 * converShowType value adds no row. A reply to a page other than START, asked before a
	 * refresh, is dropped.
	 */
	private void getData() {// 请求服务器数据
		isLoading = true;
		// The page asked for is saved so the reply can be matched against START. Example: a scroll
		// asks page 3, then a refresh sets START to 1; the page 3 reply sees 3 != 1 and returns.
		final int page = START;
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId",SavaData.getId(context));
		params.put("pageModel.start", ""+START);
		params.put("pageModel.limit", ""+COUNT);
		params.put("status", "0");
		Loopj.get(ServerUrl.GET_MY_ARTICLE, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(this.getRequestURI());
				if(page != START){
					return;
				}
				isLoading = false;
				try {
					JSONObject json = new JSONObject(arg2);
					JSONArray array = json.getJSONArray("NewsList");
					// An empty page leaves START as it is, so the next scroll to the end asks for
					// the same page again. The message is shown only when rows are already listed.
					if (array.length() == 0) {
						if(list.size()>0){
							SystemUtil.showResult(context, "没有更多数据");
						}
					} else {
						// A refresh also clears every selection, because the positions it refers
						// to are replaced.
						if(isRefresh){
							list.clear();
							boolList.clear();
							Arrays.fill(current, -1);
							idArray = new String[1000];
							selectSize = 0;
						}
						for(int i =0;i<array.length();i++){
							json = array.getJSONObject(i);
							// newsType 2 is checked before converShowType, so such a row always
							// gets layout 3 whatever its converShowType.
							if(json.getInt("newsType")==2){
								RecommandItem item = new RecommandItem();
								item.setLayoutIndex(3);
								item.setId(json.getString("id"));
								item.setTitle(json.getString("title"));
								item.setImageUrl1((json.getString("img0")));
								item.setDescripe(json.getString("source") + "   "
										+ json.getString("replyNum") + "  评论  "
										+ json.getString("createTime"));
								list.add(item);
							}else{
								switch (json.getInt("converShowType")) {
								case 0://没有图片
									RecommandItem itemno = new RecommandItem();
									itemno.setLayoutIndex(0);
									itemno.setId(json.getString("id"));
									itemno.setTitle(json.getString("title"));
									itemno.setDescripe(json.getString("source") + "   "
											+ json.getString("replyNum") + "  评论  "
											+ json.getString("createTime"));
									list.add(itemno);
									break;
								case 1://一张图片
									RecommandItem itemone = new RecommandItem();
									itemone.setLayoutIndex(1);
									itemone.setId(json.getString("id"));
									itemone.setTitle(json.getString("title"));
									itemone.setImageUrl1((json.getString("img0")));
									itemone.setDescripe(json.getString("source") + "   "
											+ json.getString("replyNum") + "  评论  "
											+ json.getString("createTime"));
									list.add(itemone);
									break;
								case 2://多张图片
									RecommandItem itemmore = new RecommandItem();
									itemmore.setLayoutIndex(2);
									itemmore.setId(json.getString("id"));
									itemmore.setTitle(json.getString("title"));
									itemmore.setImageUrl1((json.getString("img0")));
									itemmore.setImageUrl2((json.getString("img1")));
									itemmore.setImageUrl3((json.getString("img2")));
									itemmore.setDescripe(json.getString("source") + "   "
											+ json.getString("replyNum") + "  评论  "
											+ json.getString("createTime"));
									list.add(itemmore);
									break;
								}
							}
						}
						// START goes up only here, after a page with at least one row.
						START++;
						recommandAdapter.notifyDataSetChanged();
					}
					// Runs for empty and non-empty pages alike, ending both the pull-to-refresh
					// spinner and the footer.
					dialog.dismiss();
					refreshLayout.setRefreshing(false);
					foot.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// boolList gets a false for each new row, so it has list.size() entries for the
					// click handler's set(position, ...).
					for(int i=boolList.size();i<list.size();i++){
						boolList.add(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// A failure for an old page is ignored as well, so it cannot stop the spinner of a
				// newer request.
				if(page != START){
					return;
				}
				isLoading = false;
				refreshLayout.setRefreshing(false);
				foot.setVisibility(View.GONE);
				dialog.dismiss();
				SystemUtil.showResult(context, "网络连接失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.edit:
			// Edit mode only switches the adapter's select state and the bottom bar; current,
			// idArray and selectSize keep their values when it is turned off.
			if(flag){
				edit.setText("完成");
				bottom.startAnimation(showAnimation);
				bottom.setVisibility(View.VISIBLE);
				recommandAdapter.setSelect(true);
				recommandAdapter.notifyDataSetChanged();
				flag = false;
			}else{
				edit.setText("编辑");
				bottom.startAnimation(hideAnimation);
				bottom.setVisibility(View.GONE);
				recommandAdapter.setSelect(false);
				recommandAdapter.notifyDataSetChanged();
				flag = true;
			}
			break;
		case R.id.cancle:
			// Hides the bar without the hide animation and leaves the selection as it is.
			edit.setText("编辑");
			bottom.setVisibility(View.GONE);
			recommandAdapter.setSelect(false);
			recommandAdapter.notifyDataSetChanged();
			flag = true;
			break;
		case R.id.delete:
			System.out.println("sb = "+sb.toString());
			if(selectSize==0){
				SystemUtil.showResult(context, "请选择需要删除的对象");
			}else{
				// The same dialog is reused with a new message; deleteData's callbacks close it.
				dialog.setMessage("删除中...");
				dialog.show();
				deleteData();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishing here instead of in the default handler lets the exit animation be applied.
		this.finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

}
