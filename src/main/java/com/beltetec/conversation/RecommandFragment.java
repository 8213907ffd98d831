/*
 * Shows a list of recommended topics under a header holding a paged grid of recommended
 * categories, each loaded from the server. onCreateView builds both lists and starts two requests.
 * getTopicList fetches one page of topics at a time using START and COUNT; isRefresh decides
 * whether a reply replaces topicList or is appended to it. getTopocRecommendList splits the
 * categories into pages of four grid cells, and init then builds one indicator dot per page and a
 * fresh pager adapter. Pulling to refresh and a broadcast with the update action both go through
 * refreshData, which resets paging and reloads both lists.
 */
package com.beltetec.conversation;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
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

public class RecommandFragment extends Fragment {

    private ViewPager viewPager;
    private LinearLayout group;
    private ImageView[] mImageView;
    /**
     * One inflated grid view per pager page. MyPagerAdapter reads this list directly, so its size
     * is the page count and init makes one dot per entry.
     */
    private ArrayList<View> imageSource = new ArrayList<View>();

    private SwipeRefreshLayout refreshLayout;

    private MyPagerAdapter adapter;
    private int currPage = 0;
    private int oldPage = 0;

    private GridView gridView;
    private GridAdapter gridAdapter;

    /**
     * Categories for pager pages 0, 1 and 2. Each page's click listener indexes its own list by
     * grid position, so a list must stay in step with the adapter built over it.
     */
    private List<ConItem> list1 = new ArrayList<ConItem>();
    private List<ConItem> list2 = new ArrayList<ConItem>();
    private List<ConItem> list3 = new ArrayList<ConItem>();
    private List<ConItem> list4 = new ArrayList<ConItem>();

    private ListView mListView;
    private TopicRcommendAdapter topicRcommendAdapter;
    private List<TopicRecommendItem> topicList = new ArrayList<TopicRecommendItem>();
    /**
     * Page number sent as pageModel.start. It starts at 1 and grows by one after each page that
     * holds rows; COUNT is the page size.
     */
    private int START = 1;
    private int COUNT = 10;
    private boolean onlyOne = true;
    private ProgressDialog dialog;
    private LinearLayout foot;
    private TextView foot_text;
    private ProgressBar foot_bar;
    /**
     * True makes the next topic reply replace topicList; false makes it append. refreshData sets
     * it true and a scroll to the bottom sets it false. The first request in onCreateView keeps
     * whatever value is left over, which works either way because the list was just emptied.
     */
    private boolean isRefresh = true;
    /**
     * True while a topic page is on its way. Reaching the bottom asks for no page then, so the
     * same page is not requested twice and a pending refresh is not turned into an append.
     */
    private boolean isLoading = false;

    private RelativeLayout rl;

    private Context context;

    /**
     * Creates the fragment lazily on the first call and returns that same object afterwards, so
     * every field, including the lists and START, lives as long as the static reference.
     */
    public static RecommandFragment getInstance() {
        if (fragment == null)
            fragment = new RecommandFragment();
        return fragment;
    }

    private static RecommandFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getInstance hands back one shared fragment, so its fields outlive each view. These lists
        // are emptied, and paging restarts, before the new view is filled.
        imageSource.clear();
        topicList.clear();
        list1.clear();
        list2.clear();
        list3.clear();
        list4.clear();
        START = 1;
        View v = inflater.inflate(R.layout.fragment_recommand, null);
        // Kept for the request callbacks, which build toasts, views and adapters with it after the
        // view is created.
        context = getActivity();
        // A new dialog for each view. The topic list callbacks dismiss it on success and on
        // failure; it stays up until one of them runs.
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.show();

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        mListView = (ListView) v.findViewById(R.id.topic_list);
        rl = (RelativeLayout) v.findViewById(R.id.main_background);

        refreshLayout.setColorSchemeResources(R.color.topcolor, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Footer with a text and a spinner at the end of the list. It is shown whenever scrolling
        // stops and hidden again after each parsed topic reply.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_refresh_view, null);
        foot = (LinearLayout) footView.findViewById(R.id.foot_view);
        foot_text = (TextView) footView.findViewById(R.id.foot_text);
        foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
        mListView.addFooterView(footView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only the idle state is handled, so loading begins once a fling has ended and not
                // while the list is moving.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        foot.setVisibility(View.VISIBLE);

                        // getCount counts the header and footer as well, so the last index is the
                        // footer. Example: 10 rows give a count of 12, and loading starts when
                        // position 11 is on screen.
                        if (!isLoading && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                            isRefresh = false;
                            getTopicList();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The adapter is given topicList itself, so changes to the list appear after
        // notifyDataSetChanged without handing over new data.
        topicRcommendAdapter = new TopicRcommendAdapter(topicList, getActivity(), new ZhanKai(), rl);
        topicRcommendAdapter.setmListView(mListView);

        View header = LayoutInflater.from(context).inflate(R.layout.topic_header, null);
        group = (LinearLayout) header.findViewById(R.id.gruop_change);
        viewPager = (ViewPager) header.findViewById(R.id.media_path);

        // Added before setAdapter; on older Android versions a header cannot be added once the
        // adapter is set.
        mListView.addHeaderView(header);

        mListView.setAdapter(topicRcommendAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                System.out.println(topicRcommendAdapter.getCount());
                System.out.println(position);

                // The header takes position 0 and shifts every row down by one, so the footer sits
                // at getCount() + 1 and a row's item is at position - 1; the header opens nothing.
                if (position != 0 && position != topicRcommendAdapter.getCount() + 1) {
                    // Opens the topic's text screen, passing the topic id and its category id.
                    Intent intent = new Intent(getActivity(), TopicTextActivity.class);
                    TopicRecommendItem item = (TopicRecommendItem) topicRcommendAdapter.getItem(position - 1);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("categoryId", item.getCategoryId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                }
            }
        });


        // Both requests start together. The loading dialog shown above is closed by the topic list
        // reply, on success (with rows or none) or on failure.
        getTopicList();
        getTopocRecommendList();

        return v;
    }

    /**
     * Reloads page 1 of the topics and every category page. topicList is not emptied here: the old
     * rows stay on screen until the reply replaces them, since isRefresh is true. The category
     * lists are emptied so that rebuilt grids do not also carry the previous entries.
     */
    private void refreshData() {
        foot_text.setText("正在加载");
        foot_bar.setVisibility(View.VISIBLE);
        isRefresh = true;
        topicRcommendAdapter.setHide(true);
        list1.clear();
        list2.clear();
        list3.clear();
        list4.clear();
        START = 1;
        getTopicList();
        getTopocRecommendList();
    }

    /**
     * Requests page START with COUNT rows. The sign is the upper-case MD5 of ServerUrl.SIGN, the
     * empty categoryId asks for every category, and userId comes from saved data.
     */
    private void getTopicList() {
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("categoryId", "");
        params.put("userId", SavaData.getId(context));
        params.put("pageModel.start", START + "");
        params.put("pageModel.limit", COUNT + "");
        // Set before sending and cleared by both callbacks, so the scroll listener starts no
        // second request while this one is pending.
        isLoading = true;
        Loopj.get(ServerUrl.GET_TOPIC_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println(getRequestURI());
                isLoading = false;

                JSONObject result = null;
                try {
                    result = new JSONObject(responseString);
                    // A reply without a topicList array throws here, and the catch below skips
                    // every later step for this reply.
                    JSONArray array = result.getJSONArray("topicList");

                    // Only the rows already on screen are dropped; with isRefresh false the new
                    // rows are added after them.
                    if (isRefresh) {
                        topicList.clear();
                    }

                    // An empty page never advances START, so the next scroll to the bottom asks
                    // for the same page again. The notice appears only when some rows are already
                    // listed; a refresh that came back empty shows the emptied list.
                    if (array.length() == 0) {
                        if (topicList.size() > 0) {
                            SystemUtil.showResult(context, "没有更多数据");
                        }
                        topicRcommendAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            TopicRecommendItem item = new TopicRecommendItem();
                            // coverType selects how images are kept: 1 keeps only the first
                            // imageList entry as a single URL, and any other value keeps every URL
                            // in order. Example: coverType 3 with three entries gives a list of
                            // three URLs.
                            item.setLayoutIndex(object.getInt("coverType"));
                            item.setUser(object.getString("createrName"));
                            item.setTime(object.getString("createCountTime"));
                            item.setShare_num(object.getString("sharingCount"));
                            item.setReply_num(object.getString("replyCount"));
                            item.setZam_num(object.getString("likesCount"));
                            item.setId(object.getString("id"));
                            item.setTopic_name("#" + object.getString("categoryName") + "#");
                            item.setCategoryId(object.getString("categoryId"));
                            item.setTopicImage(object.getString("categoryThumb"));
                            item.setIslike(object.getInt("isLikes"));

                            JSONArray jsonArray = object.getJSONArray("imageList");
                            if (object.getInt("coverType") == 1) {
                                // coverType 1 needs at least one imageList entry; with none,
                                // getJSONObject(0) throws and parsing of this page ends in the
                                // catch below.
                                item.setImageUrl1(jsonArray.getJSONObject(0).getString("imgSrc"));
                            } else {
                                List<String> list = new ArrayList<>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    list.add(jsonArray.getJSONObject(j).getString("imgSrc"));
                                }
                                item.setList(list);
                            }
                            // The content is parsed as HTML and turned back into plain text, so
                            // tags are dropped and entities become their characters.
                            item.setContent(Html.fromHtml(object.getString("content")).toString());
                            topicList.add(item);
                        }

                        topicRcommendAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        // Advanced only when rows arrived, so the next request asks for the page
                        // after this one.
                        START++;
                    }
                    // Reached on every parsed reply, empty or not, so the footer hides and the
                    // refresh spinner stops in both cases.
                    foot.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // START is unchanged here, so the next scroll to the bottom or refresh asks for
                // the same page again.
                isLoading = false;
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches the recommended categories with only the sign parameter. A reply with success true
     * carries pushCateList; otherwise its message is shown.
     */
    private void getTopocRecommendList() {
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        Loopj.get(ServerUrl.GET_TOPIC_LIST_RECOMMEND, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println(getRequestURI());
                JSONObject result = null;
                try {
                    result = new JSONObject(responseString);
                    boolean success = result.getBoolean("success");
                    if (success) {
                        JSONArray array = result.getJSONArray("pushCateList");
                        System.out.println("array = " + array.length());

                        // Emptied so that each reply builds the pages anew instead of adding them
                        // after the old ones.
                        imageSource.clear();

                        // Number of pages: under four entries gives one page; otherwise the count
                        // is divided by four, rounding down. Example: 3 entries give one page of 3
                        // cells, 9 give two pages of four with the ninth entry left out, and 12
                        // give three pages.
                        int size = array.length() < 4 ? 1 : array.length() / 4;
                        JSONObject object;
                        for (int i = 0; i < size; i++) {
                            // Each page inflates its own view; the gridView field always ends up
                            // pointing at the last page built.
                            View view = LayoutInflater.from(context).inflate(R.layout.con_pager_item, null);
                            gridView = (GridView) view.findViewById(R.id.pager_grid);

                            imageSource.add(view);
                            // Cases 0 to 2 fill pages 0 to 2 from lists 1 to 3. A fourth or later
                            // page, which needs 16 or more entries, is added to imageSource with
                            // no grid adapter set.
                            switch (i) {
                                case 0:
                                    // the first page may hold fewer than four categories
                                    for (int j = i * 4; j < (i + 1) * 4 && j < array.length(); j++) {
                                        object = array.getJSONObject(j);
                                        ConItem conItem = new ConItem();
                                        conItem.setImageUrl(object.getString("categoryImg"));
                                        conItem.setTitle(object.getString("categoryName"));
                                        conItem.setId(object.getString("categoryId"));
                                        list1.add(conItem);
                                    }
                                    gridAdapter = new GridAdapter(list1, context);
                                    gridView.setAdapter(gridAdapter);
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                                            Intent intent = new Intent(getContext(), MyTopicDetailActivity.class);
                                            intent.putExtra("categoryId", list1.get(posi).getId());
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                                        }
                                    });
                                    break;
                                case 1:
                                    // Entries 4 to 7. This case runs only when there are at least
                                    // two pages, which means at least 8 entries, so every index
                                    // exists.
                                    for (int j = i * 4; j < (i + 1) * 4; j++) {
                                        object = array.getJSONObject(j);
                                        ConItem conItem = new ConItem();
                                        conItem.setImageUrl(object.getString("categoryImg"));
                                        conItem.setTitle(object.getString("categoryName"));
                                        conItem.setId(object.getString("categoryId"));
                                        list2.add(conItem);
                                    }
                                    gridAdapter = new GridAdapter(list2, context);
                                    gridView.setAdapter(gridAdapter);
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                                            Intent intent = new Intent(getContext(), MyTopicDetailActivity.class);
                                            intent.putExtra("categoryId", list2.get(posi).getId());
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                                        }
                                    });
                                    break;
                                case 2:
                                    // Entries 8 to 11, which exist because a third page needs at
                                    // least 12 entries.
                                    for (int j = i * 4; j < (i + 1) * 4; j++) {
                                        object = array.getJSONObject(j);
                                        ConItem conItem = new ConItem();
                                        conItem.setImageUrl(object.getString("categoryImg"));
                                        conItem.setTitle(object.getString("categoryName"));
                                        conItem.setId(object.getString("categoryId"));
                                        list3.add(conItem);
                                    }
                                    gridAdapter = new GridAdapter(list3, context);
                                    gridView.setAdapter(gridAdapter);
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                                            Intent intent = new Intent(getContext(), MyTopicDetailActivity.class);
                                            intent.putExtra("categoryId", list3.get(posi).getId());
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                                        }
                                    });
                                    break;
                            }
                        }
                        // Runs after every page has been added, so the dots and the adapter match
                        // the final page count.
                        init();
                    } else {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Each message moves the pager one page forward. ViewPager clamps the index, so on the last
     * page it stays where it is.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    /**
     * Posts an empty message so that the page change runs on the handler's looper thread rather
     * than on the caller's thread.
     */
    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Pages are the stored views themselves, which is why isViewFromObject compares identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        public int getCount() {
            return imageSource.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With a single page the view is left attached to the pager.
            if (imageSource.size() > 1)
                container.removeView(imageSource.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = imageSource.get(position);
            container.addView(view);
            return view;
        }

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Lights the dot for the chosen page; the dot index and the page index are the same.
            setImageBackground(arg0);
            oldPage = arg0;
            currPage = arg0;
        }

    }

    /**
     * Rebuilds the dots from scratch, one per page with the first one lit, then attaches the
     * listener and a new adapter. Example: two pages give two dots, the first showing the lit
     * image.
     */
    private void init() {
        group.removeAllViews();
        mImageView = new ImageView[imageSource.size()];
        for (int i = 0; i < imageSource.size(); i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 12;
            imageView.setLayoutParams(params);
            group.addView(imageView, i);
            mImageView[i] = imageView;
            if (i == 0) {
                mImageView[i].setImageResource(R.drawable.topic_pager_roll1);
            } else {
                mImageView[i].setImageResource(R.drawable.topic_pager_roll2);
            }
        }
        MyPageChangeListener listener = new MyPageChangeListener();
        viewPager.setOnPageChangeListener(listener);

        int n = 0;
        // With no pages the remainder is skipped, so there is no division by zero. Example: with 2
        // pages, 1073741823 % 2 is 1 and subInt is 1073741822.
        if (imageSource.size() > 0)
            n = (Integer.MAX_VALUE / 2) % imageSource.size();
        int subInt = (Integer.MAX_VALUE / 2) - n;
        adapter = new MyPagerAdapter();
        // A new adapter returns the pager to page 0, which matches the dot lit above.
        viewPager.setAdapter(adapter);
    }

    /**
     * Lights the dot at the given index and dims all others; an index outside the array leaves
     * every dot dimmed.
     */
    private void setImageBackground(int selectItemsIndex) {
        for (int i = 0; i < mImageView.length; i++) {
            if (i == selectItemsIndex) {
                mImageView[i].setImageResource(R.drawable.topic_pager_roll1);
            } else {
                mImageView[i].setImageResource(R.drawable.topic_pager_roll2);
            }
        }
    }

    /**
     * On the update broadcast, reloads both lists, jumps back to the top and shows the refresh
     * spinner; a topic list reply or a failure of either request stops the spinner.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            refreshData();
            mListView.setSelection(0);
            refreshLayout.setRefreshing(true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume and unregistered in onStop, so broadcasts arrive only between
        // those two calls.
        registerReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    private void registerReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // The sender must use exactly this action string for refreshData to run.
        myIntentFilter.addAction("RecommandFragment.updateReceiver");
        // 注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Expands a row's text in place: the expand label is hidden and the content drops its ellipsis
     * and single-line limit.
     */
    private class ZhanKai implements TopicRcommendAdapter.ZhankaiClick {

        @Override
        public void click(int position) {
            System.out.println("position = " + position);
            // The +1 turns a topicList index into a list position past the header, and subtracting
            // the first visible position gives the index among the children on screen. Example:
            // position 4 with first visible position 2 gives child 3. The row must be visible, or
            // getChildAt returns null.
            View v = mListView.getChildAt(position - mListView.getFirstVisiblePosition() + 1);
            TextView content = (TextView) v.findViewById(R.id.list_topic_content);
            TextView zhanKai = (TextView) v.findViewById(R.id.list_topic_zhankai);
            zhanKai.setVisibility(View.GONE);
            content.setEllipsize(null);
            content.setSingleLine(false);
        }
    }
}
