/*
 * Shows the topics the current user follows as a paged RecyclerView with pull-to-refresh.
 * myAttentionList requests one page from the server, using START as the page cursor and isRefresh
 * to choose between replacing and extending channelList, which is the same list object the adapter
 * renders. Tapping a row opens MyTopicDetailActivity for that topic id. Tapping its cancel control
 * posts an unfollow request through attention and removes the row locally at once, without waiting
 * for the server's answer.
 */
package com.beltetec.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.news.ChannelItem;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionChildFragment extends Fragment {

    private AttentionRecyclerAdapter adapter;
    /**
     * Shared with the adapter by reference, so any change must be followed by an adapter notify
     * call before the list redraws.
     */
    private List<ChannelItem> channelList = new ArrayList<ChannelItem>();

    private LinearLayout foot;
    private TextView foot_text;
    private ProgressBar foot_bar;

    /**
     * Page number sent as pageModel.start; it starts at 1 and goes up by one after every non-empty
     * page.
     */
    private int START = 1;
    private int COUNT = 10;
    /**
     * When true, the next non-empty response clears channelList before adding items;
     * pull-to-refresh sets it to true.
     */
    private boolean isRefresh = true;

    private RecyclerView mListView;

    private SwipeRefreshLayout refreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_child_attention, null);
        mListView = (RecyclerView) v.findViewById(R.id.attention_list);


        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);


        // The callback reads the item before asking the adapter to drop it, because adapter.remove
        // deletes that entry from the shared channelList.
        adapter = new AttentionRecyclerAdapter(getActivity(), channelList, new AttentionRecyclerAdapter.ListRemove() {
            @Override
            public void removeItem(int position) {
                ChannelItem item = channelList.get(position);
                attention(item.getId() + "");

               adapter.remove(position);
            }
        });
        
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_refresh_view, null);
        foot = (LinearLayout) footView.findViewById(R.id.foot_view);
        foot_text = (TextView) footView.findViewById(R.id.foot_text);
        foot_bar = (ProgressBar) footView.findViewById(R.id.bar);

        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mListView.setAdapter(adapter);
        
        mListView.setItemAnimator(new FadeInLeftAnimator());
        // The first page loads as soon as the view is created, with START at 1 and isRefresh true.
        myAttentionList();
        refreshLayout.setColorSchemeResources(R.color.topcolor, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resets the cursor so the reload starts from the first page and replaces the
                // current list.
                START = 1;
                isRefresh = true;
                myAttentionList();


            }
        });


        adapter.setOnItemClickLitener(new AttentionRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position != adapter.getItemCount()) {
                    ChannelItem item = channelList.get(position);
                    Intent intent = new Intent(getActivity(), MyTopicDetailActivity.class);
                    // The topic id is sent as a string extra named categoryId.
                    intent.putExtra("categoryId", "" + item.getId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                }
            }
        });
        return v;
    }

    private void myAttentionList() {
        RequestParams params = new RequestParams();

        // sign is the uppercase MD5 hex of ServerUrl.SIGN, built the same way in attention.
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("userId", SavaData.getId(getActivity()));
        params.put("pageModel.start", START + "");
        params.put("pageModel.limit", "");
        Loopj.get(ServerUrl.TOPIC_ATTENTION_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                System.out.println(this.getRequestURI());
                if (getActivity() == null)// 已离开界面
                    return;
                try {
                    JSONObject object = new JSONObject(s);
                    JSONArray jsonArray = object.getJSONArray("topicList");
                    // An empty topicList marks the end of the data; the message appears only when
                    // rows are already shown, so a user with no followed topics just sees an empty
                    // list.
                    if (jsonArray.length() == 0) {

                        if (channelList.size() > 0) {
                            SystemUtil.showResult(getActivity(), "没有更多数据");
                        }
                    } else {
                        if (isRefresh) {
                            channelList.clear();
                        }

                        // Each topic needs id, name, followCount, topicCount and thumb; a missing
                        // key throws JSONException, which skips the notify, the START increment
                        // and stopping the spinner.
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject object1 = jsonArray.getJSONObject(k);
                            ChannelItem item = new ChannelItem();
                            item.setId(k);
                            item.setId(object1.getInt("id"));
                            item.setChannelName(object1.getString("name"));
                            // For example, followCount 12 and topicCount 5 produce "12人关注   5条帖子".
                            item.setDingyueNum(object1.getString("followCount") + "人关注 " + "  " + object1.getString("topicCount") + "条帖子");
                            item.setImageUrl(object1.getString("thumb"));
                            channelList.add(item);
                        }

                        adapter.notifyDataSetChanged();
                        // The cursor advances only after a non-empty page, so an empty result asks
                        // for the same page next time.
                        START++;
                    }
                    // Both the empty and the non-empty path hide the footer and stop the refresh
                    // indicator.
                    foot.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (getActivity() == null)// 已离开界面
                    return;
                foot.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                SystemUtil.showResult(getActivity(), "网络连接失败");
            }
        });
    }

    /**
     * Posts the topic id and user id to TOPIC_ATTENTION; the caller has already removed the row,
     * so the response only produces a Toast, and a network failure shows nothing.
     */
    private void attention(String categoryId) {
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("categoryId", categoryId);
        params.put("userId", SavaData.getId(getActivity()));

        Loopj.post(ServerUrl.TOPIC_ATTENTION, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                System.out.println(this.getRequestURI());
                if (getActivity() == null)// 已离开界面
                    return;
                try {
                    JSONObject object = new JSONObject(s);

                    // When success is false, the Toast shows the server's message text instead.
                    boolean success = object.getBoolean("success");

                    if (success) {
                        Toast.makeText(getActivity(), "取消关注成功", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

}
