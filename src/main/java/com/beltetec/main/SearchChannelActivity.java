/*
 * Lets the user search for channels (labels). A chip panel holds local search history from SQLite
 * and hot keywords from the server, and a result list shows matches fetched from the server.
 * historyList, hotList and searchList are the data behind the history chips, hot chips and result
 * adapter. Whether the user is browsing or viewing results is kept only by which of mScrollView or
 * mListView is visible, and the loading bar is shown before each request and hidden when it
 * succeeds. Running a search records the term in history if it is new; clearing the text field
 * returns to the chip panel. Picking a result opens the channel detail screen with the label's
 * fields as extras.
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
import com.beltetec.news.ChannelDetailActicity;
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

public class SearchChannelActivity extends Activity implements View.OnClickListener {


    private FlowLayout mFlowLayout;
    private FlowLayout hotFlowLayout;
    private ImageView delete;
    private ImageView back;
    private EditText search;
    private ScrollView mScrollView;
    private ListView mListView;
    private View empty;
    private ProgressBar loading;
    private TextView tv_search;
    private ImageView clear;
    private List<LabelItem> historyList=new ArrayList<LabelItem>();
    private List<LabelItem> hotList=new ArrayList<LabelItem>();
    private List<LabelItem> searchList=new ArrayList<LabelItem>();
    private DatabaseHelper helper;
    private SQLiteDatabase db;
    private Context context;
    private SearchListAdapter searchAdapter;
    /**
     * Read from the "labelId" extra in initWidgets, with 0 when the extra is absent.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must run first, because it sets context, which the DatabaseHelper below and the adapter
        // use.
        initWidgets();
        // Stays visible until a hot-keyword or search response succeeds and hides it.
        loading.setVisibility(View.VISIBLE);
        helper=new DatabaseHelper(context);
        db=helper.getReadableDatabase();
        delete.setOnClickListener(SearchChannelActivity.this);
        back.setOnClickListener(SearchChannelActivity.this);
        tv_search.setOnClickListener(this);
        clear.setOnClickListener(this);
        // loadHistoryData only appends, so historyList has to be filled here before the chips are
        // built from it.
        loadHistoryData();
        // The request is asynchronous; its response rebuilds the hot chips later. Because the
        // response clears hotList before refilling it, a repeat call replaces the chips instead of
        // doubling them.
        getHotSearchData();
        initHistoryView(historyList,mFlowLayout);
        searchAdapter=new SearchListAdapter(searchList,context);
        mListView.setAdapter(searchAdapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only empty text acts here; a non-empty query is searched only by the search
                    // button. This resets to the chip panel: history is reloaded from the database
                    // (cleared first, since loading appends), and results are cleared and hidden.
                    if(TextUtils.isEmpty(s.toString())) {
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ChannelDetailActicity.class);
                LabelItem item = (LabelItem) searchAdapter.getItem(position);
                // Integer.parseInt throws NumberFormatException if the server id is not numeric.
                intent.putExtra("id", Integer.parseInt(item.getId()));
                intent.putExtra("title", item.getName());
                // The count extra is the subscribe count with a fixed suffix string appended.
                intent.putExtra("count", item.getSubscribeCount()+ "\u951f\u527f\u8bb9\u62f7\u951f\u65a4\u62f7");
                // An isSubscribe of 0 is passed as false; any other value is passed as true.
                if (item.getIsSub() == 0) {
                    intent.putExtra("isSub", false);
                } else {
                    intent.putExtra("isSub", true);
                }
                intent.putExtra("logoUrl", item.getChannelImage());
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right_to_defaut,R.anim.enter_from_right_to_left);
            }
        });
        getHotSearchData();
    }

    private void initWidgets() {
        id=getIntent().getIntExtra("labelId",0);
        context=this;
        mFlowLayout= (FlowLayout) findViewById(R.id.history_search_list);
        hotFlowLayout= (FlowLayout) findViewById(R.id.hot_search_grid);
        delete= (ImageView) findViewById(R.id.search_delete);
        search= (EditText) findViewById(R.id.search);
        mScrollView= (ScrollView)findViewById(R.id.search_scroll_view);
        mListView= (ListView) findViewById(R.id.search_list);
        empty= findViewById(R.id.empty);
        back= (ImageView) findViewById(R.id.back);
        loading= (ProgressBar) findViewById(R.id.load_bar);
        tv_search= (TextView) findViewById(R.id.search_click);
        clear=(ImageView)findViewById(R.id.clear_text);
    }
    private void initHistoryView(final List<LabelItem> list, final FlowLayout flowLayout) {
        // Clears the old chips first so rebuilding with the same list does not duplicate them.
        flowLayout.removeAllViewsInLayout();
        final TextView[] textViews = new TextView[list.size()];
        for (int i = 0; i < textViews.length; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.history_item, mFlowLayout, false);
            final TextView text = (TextView) view.findViewById(R.id.channel);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
            // Margin values are in pixels, not dp.
            params.rightMargin = 30;
            params.topMargin = 22;
            text.setLayoutParams(params);
            text.setText(list.get(i).getName());
            textViews[i] = text;
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finds this chip's index by its identity in textViews and uses the same index
                    // into list. This holds because the chips are rebuilt whenever list is
                    // refilled.
                    for (int i = 0; i < textViews.length; i++) {
                        if (text.equals(textViews[i])) {
                            loading.setVisibility(View.VISIBLE);
                            LabelItem item = list.get(i);
                            // Setting non-empty text does not trigger the watcher's reset branch.
                            // A search started from a chip is not added to history.
                            search.setText(item.getName());
                            searchData(ServerUrl.GET_SEARCH_CHANNEL, item.getName());
                            System.out.println(item.getName());
                            mScrollView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);

                        }
                    }
                }
            });
            flowLayout.addView(view);
        }
    }
    private void loadHistoryData(){
        String[] columns={"name"};
        // No orderBy is given, so "last" means the last rows in the order the cursor returns them.
        Cursor cur=db.query(helper.channelHistoryTableName,columns,null,null,null,null,null);
        int length=cur.getCount();
        // only the last 10 entries are shown
        int i=length-10>0?length-10:0;
        while (i<length){
            cur.moveToPosition(i);
            LabelItem item=new LabelItem();
            item.setName(cur.getString(0));
            historyList.add(item);
            i++;
        }
    }
    private void searchData(String url,String name){
        RequestParams params=new RequestParams();
        try {
            // The term is URL-encoded as UTF-8 before being added; if that encoding fails,
            // newsName is left out.
            params.put("newsName", URLEncoder.encode(name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The sign is the upper-case MD5 of ServerUrl.SIGN. The same value goes with the
        // hot-keyword request.
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        if(SavaData.getId(context)!=null){
            params.put("userId", SavaData.getId(context));
        }else{
            // "0" is sent as the user id when SavaData has none.
            params.put("userId","0");
        }
        Loopj.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                System.out.println(getRequestURI());
                String name;
                String img;
                String count;
                int isSub;
                String id;
                // Results replace the previous list rather than adding to it.
                searchList.clear();
                try {
                    JSONObject object=new JSONObject(s);
                    JSONArray jsonArray=object.getJSONArray("labelList");
                    if (jsonArray.length()>0){
                        for (int j=0;j<jsonArray.length();j++){
                            JSONObject obj=jsonArray.getJSONObject(j);
                            LabelItem item=new LabelItem();
                            // Any missing field or unparsable body throws JSONException. The catch
                            // then skips the rest, so the adapter is not notified and the loading
                            // bar stays visible.
                            name=obj.getString("labelName");
                            id=obj.getString("id");
                            isSub=obj.getInt("isSubscribe");
                            img=obj.getString("labelImg");
                            count=obj.getString("subscribeCount");
                            item.setName(name);
                            item.setId(id);
                            item.setIsSub(isSub);
                            item.setChannelImage(img);
                            item.setSubscribeCount(count);
                            searchList.add(item);
                        }
                    }
                    searchAdapter.notifyDataSetChanged();
                    if (searchList.size()==0){
                        // The empty view shows only if the results view is still active; if the
                        // user cleared the text before the response arrived, it stays hidden.
                        if(mScrollView.getVisibility()==View.GONE) {
                            empty.setVisibility(View.VISIBLE);
                        }
                    }else{
                        empty.setVisibility(View.GONE);
                    }
                    loading.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failed request only prints the body; the loading bar stays visible.
                System.out.println(s);
            }
        });
    }
    private void getHotSearchData(){
        RequestParams params=new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        // Type "2" is what the server is asked for here; the value is passed as is.
        params.put("type","2");
        Loopj.get(ServerUrl.GET_KEYWORD, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                System.out.println(getRequestURI());
                String keyword;
                try {
                    JSONObject object=new JSONObject(s);
                    JSONArray jsonArray=object.getJSONArray("keywordList");
                    hotList.clear();
                    for (int j=0;j<jsonArray.length();j++){
                        JSONObject obj=jsonArray.getJSONObject(j);
                        LabelItem item=new LabelItem();
                        keyword=obj.getString("keyword");
                        item.setName(keyword);
                        hotList.add(item);
                    }
                    initHistoryView(hotList,hotFlowLayout);
                    // On startup this hides the loading bar that onCreate showed.
                    loading.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }
    @Override
    public void onBackPressed() {
            // Leaves with the same exit animation as the back button.
            finish();
            overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_delete:
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setTitle("\u951f\u89d2\u51e4\u62f7\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u53f2\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
                builder.setPositiveButton("\u951f\u65a4\u62f7", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears both the database table and the in-memory list, so the watcher's
                        // next reload finds nothing. The negative button has no listener and only
                        // closes the dialog.
                        helper.clearChannelHistoryData();
                        historyList.clear();
                        mFlowLayout.removeAllViews();
                    }
                });
                builder.setNegativeButton("\u951f\u65a4\u62f7",null);
                AlertDialog dialog=builder.create();
                dialog.show();
                break;
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
                break;
            case R.id.search_click:
                // An empty query shows a message instead of searching.
                if (!TextUtils.isEmpty(search.getText().toString())){
                    loading.setVisibility(View.VISIBLE);
                    searchList.clear();
                    searchData(ServerUrl.GET_SEARCH_CHANNEL,search.getText().toString());
                    mScrollView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    LabelItem labelItem;
                    boolean isSame=false;
                    // An exact, case-sensitive name match counts as already recorded, so a term is
                    // stored only once.
                    for (int i=0;i<historyList.size();i++) {
                        labelItem = historyList.get(i);
                        if (labelItem.getName().equals(search.getText().toString())) {
                            isSame = true;
                        }
                    }
                    if(!isSame){
                        LabelItem item=new LabelItem();
                        item.setName(search.getText().toString());
                        // The new term is added to the list and the database, but the chips are
                        // not rebuilt now; it appears when the text is cleared and history
                        // reloads.
                        historyList.add(item);
                        helper.insertChannelHistoryData(search.getText().toString());
                    }
                }else{
                    SystemUtil.showResult(context, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u622a\u7877\u62f7\u951f\u65a4\u62f7");
                }
                break;
            case R.id.clear_text:
                // Empty text triggers the TextWatcher, which resets the screen to the history and
                // hot chips.
                search.setText("");
                break;
        }
    }
}
