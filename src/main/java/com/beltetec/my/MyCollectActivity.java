/*
 * Shows the user's saved news items in a paged, pull-to-refresh list and lets the user mark some
 * in an edit mode and delete them on the server. getData fetches one page per call and turns each
 * entry into a RecommandItem whose layout index follows its type fields. Depending on isRefresh,
 * the page either replaces list or is appended to it, and START, the next page number, advances
 * only on a non-empty reply. Selection state lives in three position-indexed structures, current,
 * idArray and boolList; the item click handler updates them together, and a refresh or a
 * successful delete resets them. deleteData sends the chosen collection ids and, on success,
 * removes the flagged rows locally instead of reloading, while one progress dialog serves both the
 * first load and deletes and is closed by their reply handlers.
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

/**
 * 我的收藏
 */
public class MyCollectActivity extends Activity implements View.OnClickListener {
    private ListView mListView;//新闻列表
    private SwipeRefreshLayout refreshLayout;//下拉刷新
    private ImageView back;//返回键
    private LinearLayout bottom;//底部布局
    private TextView cancel;//取消
    private TextView delete;//删除
    private Context context;
    private TextView edit;//编辑
    /**
     * The delete button only shows a hint while this is zero; it is reset to 0 after a successful
     * delete or a refreshing page.
     */
    private int selectSize;//选中数量
    private TextView title;//标题
    private ProgressDialog dialog;//进度条
    private RecommandAdapter recommandAdapter;//收藏资讯adapter
    private List<RecommandItem> list = new ArrayList<RecommandItem>();
    /**
     * True while the list is in normal mode; each click on edit flips it together with the bottom
     * bar.
     */
    private boolean flag = true;//是否编辑
    private boolean flag_list = true;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    /**
     * Per-position selection mark: -1 means unselected, any other value is the row's own position.
     * Every slot is set to -1 in onCreate before any click can happen, and the array is handed to
     * the adapter on each toggle.
     */
    private int[] current = new int[1000];
    /**
     * Collection id of each selected row, indexed by list position and null when unselected;
     * deleteData reads only the first list.size() entries.
     */
    private String idArray[] = new String[1000];
    /**
     * One flag per loaded row, true when selected. getData pads it with false so it is as long as
     * list, and the delete handler removes exactly the rows flagged true.
     */
    private List<Boolean> boolList = new ArrayList<Boolean>();
    /**
     * Page number sent as pageModel.start, starting at 1; pull-to-refresh resets it and each
     * non-empty page advances it by one.
     */
    private int START = 1;
    /**
     * Page size sent as pageModel.limit.
     */
    private int COUNT = 10;
    /**
     * Reused for the ID parameter of every delete, so deleteData clears it first.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * When true, the next non-empty response replaces list and clears the selection. When false,
     * the response is appended as the next page.
     */
    private boolean isRefresh = true;
    /**
     * True while a page request is out; a scroll to the end then asks for nothing more.
     */
    private boolean isLoading = false;
    private ProgressBar foot_bar;//底部加载
    private TextView foot_text;//底部加载文字
    private LinearLayout foot;//底部布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        // Must run first because it sets context, which the dialog and adapter below are built
        // with.
        initWidgets();
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.show();
        // The show animation slides the bottom bar up from one own height below into place; the
        // hide animation on the next line runs the reverse. Both last 200 ms.
        showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        hideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        showAnimation.setDuration(200);
        hideAnimation.setDuration(200);
        back.setOnClickListener(this);
        edit.setOnClickListener(this);
        cancel.setOnClickListener(this);
        delete.setOnClickListener(this);
        recommandAdapter = new RecommandAdapter(list, context);
        recommandAdapter.setAnim(false);
        RecommandItemFragment.setEmptyView(refreshLayout, mListView, context, "您还没有收藏的资讯");
        mListView.setSelector(R.drawable.list_select);
        // The footer holds the loading bar and text. Its list position equals the adapter count,
        // which the click handler relies on, and it is added before setAdapter as older Android
        // versions require.
        View view = LayoutInflater.from(context).inflate(R.layout.foot_refresh_view, null);
        foot = (LinearLayout) view.findViewById(R.id.foot_view);
        foot_text = (TextView) view.findViewById(R.id.foot_text);
        foot_bar = (ProgressBar) view.findViewById(R.id.bar);
        mListView.addFooterView(view);
        mListView.setAdapter(recommandAdapter);
        recommandAdapter.setListView(mListView);
        refreshLayout.setColorSchemeResources(R.color.topcolor, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                foot_text.setText("正在加载");
                foot_bar.setVisibility(View.VISIBLE);
                isRefresh = true;
                START = 1;
                getData();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // The footer is shown on every idle state; getData hides it again when a
                        // reply arrives.
                        foot.setVisibility(View.VISIBLE);
                        // getCount includes the footer, so the last visible position equals
                        // getCount() - 1 only when the footer is on screen, meaning the user
                        // reached the end. isRefresh false makes the reply append.
                        if (!isLoading && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                            isRefresh = false;
                            getData();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer view sits at position == getCount()
                if (recommandAdapter.getCount() != position) {
                    RecommandItem item = (RecommandItem) recommandAdapter.getItem(position);
                    recommandAdapter.setHideview(true);
                    if (recommandAdapter.isSelect) {
                        RecommandAdapter.ViewHolder holder = (RecommandAdapter.ViewHolder) view.getTag(R.id.tag_key_chat_item_view);
                        // A value of -1 means the row is not yet selected, so it is marked and its
                        // collect id stored; any other value unmarks it. All three structures and
                        // selectSize change together so they stay in step by position.
                        if (current[position] == -1) {
                            holder.select.setImageResource(R.drawable.o);
                            boolList.set(position, true);
                            idArray[position] = item.getCollectId();
                            current[position] = position;
                            selectSize++;
                        } else {
                            holder.select.setImageResource(R.drawable.a);
                            boolList.set(position, false);
                            current[position] = -1;
                            idArray[position] = null;
                            selectSize--;
                        }
                        recommandAdapter.setCurrent(current);
                        recommandAdapter.notifyDataSetChanged();
                    } else {
                        // Outside edit mode a tap opens the detail screen with the item's news id,
                        // not its collect id.
                        Intent intent = new Intent(context, RecommandDetailActivity.class);
                        intent.putExtra("id", item.getId());
                        intent.putExtra("labelId", 4);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                    }
                }
            }
        });
        // Runs before getData below, so every slot reads as unselected before any row can be
        // tapped.
        for (int i = 0; i < 1000; i++) {
            current[i] = -1;
        }
        // Loads the first page. The loading dialog shown above is dismissed by the reply, or by
        // the failure handler.
        getData();
    }

    private void initWidgets() {
        context = this;
        mListView = (ListView) findViewById(R.id.list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        back = (ImageView) findViewById(R.id.back);
        edit = (TextView) findViewById(R.id.edit);
        bottom = (LinearLayout) findViewById(R.id.ll);
        cancel = (TextView) findViewById(R.id.cancle);
        delete = (TextView) findViewById(R.id.delete);
        title = (TextView) findViewById(R.id.title);
        title.setText("我的收藏");
    }

    /**
     * 删除数据
     */
    private void deleteData() {
        RequestParams params = new RequestParams();
        // The same sign is sent with every request: the upper-cased result of Md5.getMD5Str on
        // ServerUrl.SIGN, independent of the other parameters.
        String sign = Md5.getMD5Str(ServerUrl.SIGN).toUpperCase();
        params.put("sign", sign);
        sb.setLength(0);
        // Joins the selected collect ids in list order, each followed by a comma: ids "12" and
        // "15" at positions 0 and 2 give "12,15,".
        for (int i = 0; i < list.size(); i++) {
            if (idArray[i] != null) {
                sb.append(idArray[i] + ",");
            }
        }
        params.put("ID", sb.toString());
        Loopj.post(ServerUrl.DELETE_COLLECTION, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    JSONObject object = new JSONObject(arg2);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        // The server-side deletion is mirrored locally without fetching the list
                        // again.
                        SystemUtil.showResult(context, "删除成功");
                        // i advances only when a row is kept, because remove shifts later entries
                        // down by one. With flags [true, false, true], index 0 is removed, the
                        // kept row moves to 0 and i becomes 1, then the third row is removed at
                        // index 1. Every current mark is then reset to -1, also those of removed rows
                        // past the new end, where rows loaded later would otherwise show as selected.
                        for (int i = 0; i < boolList.size(); ) {
                            if (boolList.get(i)) {
                                list.remove(i);
                                boolList.remove(i);
                            } else {
                                current[i] = -1;
                                i++;
                            }
                        }
                        recommandAdapter.notifyDataSetChanged();
                        // A new idArray drops the ids of removed rows so they cannot be sent
                        // again; selectSize returns to 0. Edit mode stays on.
                        idArray = new String[1000];
                        Arrays.fill(current, -1);
                        selectSize = 0;
                    } else {
                        SystemUtil.showResult(context, "删除失败\t");
                    }
                    // Closes the "删除中..." dialog whether the server reported success or failure.
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                dialog.dismiss();
                SystemUtil.showResult(context, "网络连接失败");
            }
        });
    }

    private void getData() {
        // Set before the request so a scroll to the end while loading starts no second request.
        isLoading = true;
        // A reply to a page other than START, asked before a refresh, is dropped.
        final int page = START;
        RequestParams params = new RequestParams();
        String sign = Md5.getMD5Str(ServerUrl.SIGN).toUpperCase();
        params.put("sign", sign);
        params.put("userId", SavaData.getId(context));
        params.put("pageModel.start", "" + START);
        params.put("pageModel.limit", "" + COUNT);
        Loopj.get(ServerUrl.GET_MY_COLLECT, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                // START moves only in onRefresh and in this handler, so this also drops a
                // duplicate page: if two requests for page 2 are out, the first reply moves START
                // to 3 and the second is ignored instead of adding its rows twice.
                if (page != START) {
                    return;
                }
                isLoading = false;
                try {
                    JSONArray array = new JSONObject(arg2).getJSONArray("collectionList");
                    // An empty page leaves list, START and the selection untouched, even on
                    // refresh. The hint shows only when rows are already loaded, so an empty first
                    // load shows no toast.
                    if (array.length() == 0) {
                        if (list.size() > 0) {
                            SystemUtil.showResult(context, "没有更多数据");
                        }
                    } else {
                        // Rows and all selection state are cleared only once a non-empty page
                        // arrives, so old rows stay on screen until then.
                        if (isRefresh) {
                            list.clear();
                            boolList.clear();
                            Arrays.fill(current, -1);
                            idArray = new String[1000];
                            selectSize = 0;
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // A newsType of 2 gives layout 3 with one image. Other rows take
                            // layout 0 with no image, 1 with img0, or 2 with img0 to img2, chosen
                            // by converShowType. Any other converShowType value skips the row, so
                            // a page can add fewer than COUNT rows.
                            if (object.getInt("newsType") == 2) {
                                RecommandItem item = new RecommandItem();
                                item.setLayoutIndex(3);
                                item.setId(object.getString("newsId"));
                                item.setCollectId(object.getString("id"));
                                item.setTitle(object.getString("title"));
                                item.setImageUrl1(object.getString("img0"));
                                // The description line joins source, reply count and creation time
                                // text with fixed spacing and the comment label.
                                item.setDescripe(object.getString("source") + "   " + object.getString("replyCount") + "  评论  " + object.getString("createCountTime"));
                                item.setLabelId(object.getString("labelId"));
                                list.add(item);
                            } else {
                                switch (object.getInt("converShowType")) {
                                    case 0:
                                        RecommandItem item = new RecommandItem();
                                        item.setLayoutIndex(0);
                                        item.setId(object.getString("newsId"));
                                        item.setCollectId(object.getString("id"));
                                        item.setTitle(object.getString("title"));
                                        item.setDescripe(object.getString("source") + "   " + object.getString("replyCount") + "  评论  " + object.getString("createCountTime"));
                                        item.setLabelId(object.getString("labelId"));
                                        list.add(item);
                                        break;
                                    case 1:
                                        RecommandItem item1 = new RecommandItem();
                                        item1.setLayoutIndex(1);
                                        item1.setId(object.getString("newsId"));
                                        item1.setCollectId(object.getString("id"));
                                        item1.setTitle(object.getString("title"));
                                        item1.setImageUrl1(object.getString("img0"));
                                        item1.setDescripe(object.getString("source") + "   " + object.getString("replyCount") + "  评论  " + object.getString("createCountTime"));
                                        item1.setLabelId(object.getString("labelId"));
                                        list.add(item1);
                                        break;
                                    case 2:
                                        RecommandItem item2 = new RecommandItem();
                                        item2.setLayoutIndex(2);
                                        item2.setId(object.getString("newsId"));
                                        item2.setCollectId(object.getString("id"));
                                        item2.setTitle(object.getString("title"));
                                        item2.setImageUrl1(object.getString("img0"));
                                        item2.setImageUrl2(object.getString("img1"));
                                        item2.setImageUrl3(object.getString("img2"));
                                        item2.setDescripe(object.getString("source") + "   " + object.getString("replyCount") + "  评论  " + object.getString("createCountTime"));
                                        item2.setLabelId(object.getString("labelId"));
                                        list.add(item2);
                                        break;
                                }
                            }
                        }
                        // START advances only here, after a non-empty page, so an empty or failed
                        // request asks for the same page next time.
                        START++;
                        // Adds a false flag for each new row. After 10 rows and a second page of
                        // 10, indices 10 to 19 are added; after a refresh the list was cleared, so
                        // it starts from 0.
                        for (int i = boolList.size(); i < list.size(); i++) {
                            boolList.add(false);
                        }
                        recommandAdapter.notifyDataSetChanged();
                    }
                    // Runs for empty and non-empty pages alike: stops the footer and the refresh
                    // spinner and closes the first-load dialog shown in onCreate.
                    foot.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    dialog.dismiss();
                    mListView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                // Same stale-reply check as in onSuccess. A failure leaves START unchanged, so the
                // next scroll or refresh asks for the same page again.
                if (page != START) {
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
        // Same exit as the back button in onClick, so both leave with the same transition.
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
            case R.id.edit:
                // Entering edit mode shows the bottom bar and turns on selection in the adapter;
                // leaving it keeps current, idArray and selectSize, so marks return if edit mode
                // is entered again.
                if (flag) {
                    edit.setText("完成");
                    bottom.startAnimation(showAnimation);
                    bottom.setVisibility(View.VISIBLE);
                    recommandAdapter.setSelect(true);
                    recommandAdapter.notifyDataSetChanged();
                    flag = false;
                } else {
                    edit.setText("编辑");
                    bottom.startAnimation(hideAnimation);
                    bottom.setVisibility(View.GONE);
                    recommandAdapter.setSelect(false);
                    recommandAdapter.notifyDataSetChanged();
                    flag = true;
                }
                break;
            case R.id.cancle:
                // Leaves edit mode like a second edit click, but hides the bar without animation;
                // selection marks are kept here too.
                edit.setText("编辑");
                bottom.setVisibility(View.GONE);
                recommandAdapter.setSelect(false);
                recommandAdapter.notifyDataSetChanged();
                flag = true;
                break;
            case R.id.delete:
                // Reuses the shared dialog with a new message; the handlers in deleteData close
                // it.
                if (selectSize != 0) {
                    dialog.setMessage("删除中...");
                    dialog.show();
                    deleteData();
                } else {
                    SystemUtil.showResult(context, "请选择需要删除的对象");
                }
                break;
        }
    }
}
