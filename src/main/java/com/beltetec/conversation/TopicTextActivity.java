/*
 * Shows one topic with its author, text or images, category header, likes and a paged list of
 * replies. It lets the user like the topic, follow its category, share it, and post a reply to the
 * topic or to a single reply. onCreate resolves the topic and category ids and starts two GET
 * requests: detail() fills the header and the like and follow state, and replyList() fills
 * messageList behind messageAdapter. Paging is driven by the scroll listener and pull-to-refresh,
 * which share START and the contro guard with replyList's callbacks. Posting goes through the
 * popup from initPopupWindow, whose publish button reads the reply target that the comment button
 * or MessageReply set just before.
 */
package com.beltetec.conversation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.my.LoginActivity;
import com.beltetec.news.CommentsPop;
import com.beltetec.news.MessageAdapter;
import com.beltetec.news.MessageItem;
import com.beltetec.news.SharePop;
import com.beltetec.util.DES3Utils;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick, switching on the view id, serves every header
 * and footer control registered in onCreate.
 */
public class TopicTextActivity extends Activity implements OnClickListener {

    private Context context;
    private CommentsPop commentsPop;
    private GridView mGridView;


    private GridView gridView;
    /**
     * Avatar URLs of the users who liked the topic. detail() fills it from likesList, and zam()
     * rebuilds it from each like or unlike response. zamAdapter is built on this same list
     * instance, so it is cleared and refilled rather than replaced.
     */
    private List<String> zamList = new ArrayList<>();
    private ZamAdapter zamAdapter;
    private ImageView back;
    private View include1;
    private View include2;
    private View include3;
    private TextView tv_content;
    private ImageView iv_share;
    private ImageView zam;
    private ImageView iv_image1;
    private TextView tv_time;


    private ImageView iv_avatar;
    private ImageView iv_image3;
    private ImageView iv_image2;
    private TextView tv_name;
    private RelativeLayout rl_share;
    private FrameLayout fl;
    private LinearLayout height;
    private TextView tv_comments, tv_zam, tv_attention;
    private ListView listView;
    private MessageAdapter messageAdapter;
    private ProgressDialog progressDialog;
    private NestedScrollView mScrollView;
    private SharePop pop;
    private TextView tv_title;
    /**
     * True when the current user has liked the topic. It is set from isLikes in detail() and after
     * each successful like or unlike, and onClick passes it to zam() so that a tap on a liked
     * topic unlikes it.
     */
    private boolean flag = false;
    private PopupWindow popWindow;
    private EditText et_content;
    private TextView tv_publish;
    private TextView tv_cancle;
    /**
     * Target of a reply to a reply, copied from the tapped MessageItem by MessageReply. The
     * publish button reads replyId_reply and toUserId_reply only when isReplyTopic is false.
     */
    private String replyId_reply;
    private String replyName;
    private String replyContent;
    private String toUserId_reply;
    /**
     * Chooses what the publish button answers. When true it sends reply id "0" with the topic
     * creator as recipient. When false it uses the fields MessageReply filled. The comment button
     * sets it to true and MessageReply sets it to false.
     */
    private boolean isReplyTopic = true;
    private TextView foot_text;
    private LinearLayout foot;
    private TextView allPost;
    private LinearLayout contentView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Whether the user follows the topic's category. detail() sets it from the server, and
     * attention() reads it after a successful toggle to decide which way to flip the button.
     */
    private boolean isAttention = false;
    private String topicId, categoryId;
    /**
     * Id of the topic creator, read in detail(). It is null until that request succeeds, and the
     * publish button passes it as the recipient for a reply to the topic.
     */
    private String toUserId;
    private int likeCount;
    /**
     * START is the value sent as pageModel.start: 1 for the first page, raised by one per scroll
     * load and reset to 1 on refresh. COUNT is the page size sent as pageModel.limit.
     */
    private int START = 1, COUNT = 10;
    private List<MessageItem> messageList = new ArrayList<>();
    /**
     * Topic images from imageList, assigned only when that key is present and not null. Cover
     * types 1 and 2 read it, and the grid click listener uses its length as the image count.
     */
    private JSONArray array_image;
    private ReportDialog dialog;
    /**
     * Guards scroll paging. It is set to false when a load is scheduled, so further scroll events
     * near the bottom start nothing. replyList's success and failure handlers set it back to true.
     */
    private boolean contro = true;
    private ImageView report;
    private ImageView topicImage;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ProgressBar foot_bar;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_topic_text);
        context = this;
        initWidgets();
        // The blocking dialog stays up until detail() succeeds or fails. replyList's results never
        // close it.
        progressDialog.show();
        // SharePop is tied to rl_share and handed the saved state before its share object is set
        // up. detail() later fills in its title, text, image, id and URL.
        pop = new SharePop(rl_share, this);
        pop.initPopupWindow();
        pop.setSavedInstanceState(savedInstanceState);
        pop.initWeiboShareObject();
        tv_comments.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        back.setOnClickListener(this);
        tv_zam.setOnClickListener(this);
        zam.setOnClickListener(this);
        tv_attention.setOnClickListener(this);
        topicImage.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        // A deep link carries the topic id DES3-encoded under "ID" and the category plain under
        // "cateID", and both are put into the extras that the rest of the screen reads. Otherwise both
        // come from intent extras. If decoding throws, topicId stays null and is sent as-is.
        Uri uri = getIntent().getData();
        if (uri != null) {
            try {
                topicId = DES3Utils.decode(uri.getQueryParameter("ID"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            categoryId = uri.getQueryParameter("cateID");
            getIntent().putExtra("id", topicId).putExtra("categoryId", categoryId);
        } else {
            topicId = getIntent().getStringExtra("id");
            categoryId = getIntent().getStringExtra("categoryId");
        }
        // Both requests start before messageAdapter is created below. replyList's handler calls
        // messageAdapter.notifyDataSetChanged, so it relies on the response arriving after
        // onCreate has finished.
        detail();
        replyList(START, COUNT);

        messageAdapter = new MessageAdapter(messageList,
                context, true, new MessageReply());
        // The empty view is added to the list's parent because ListView.setEmptyView only toggles
        // the view's visibility and does not attach it. It shows while messageList is empty.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
        TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty);
        emptyTextView.setText("暂无回复");
        ViewGroup vg = (ViewGroup) listView.getParent();
        if (vg != null) {
            vg.addView(emptyView);
        }
        listView.setEmptyView(emptyView);
        listView.setDivider(null);
        listView.setAdapter(messageAdapter);
        // The adapter receives the endpoint for liking a single reply, plus the list it is shown
        // in.
        messageAdapter.setUrl(ServerUrl.ZAM_POST_REPLY);
        messageAdapter.setmListView(listView);
        refreshLayout.setColorSchemeResources(R.color.topcolor,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh shows the footer in its loading state, resets paging to the first page
        // and empties the list before reloading it. replyList's handlers stop the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                foot_text.setText("正在加载");
                foot_bar.setVisibility(View.VISIBLE);
                START = 1;
                messageList.clear();
                messageAdapter.notifyDataSetChanged();
                replyList(START, COUNT);
            }
        });
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                System.out.println("oldScrollY = " + oldScrollY);
                System.out.println("scrollY = " + scrollY);

                // A negative oldScrollY - scrollY means the user is scrolling down. The second
                // test fires within 200 px of the bottom. Example: content 2000, viewport 800,
                // scrollY 1000 gives 1800 <= 1800, so a load starts.
                if (oldScrollY - scrollY < 0 && mScrollView.getChildAt(0).getMeasuredHeight() - 200 <= v.getHeight() + v.getScrollY()) {
                    if (contro) {
                        // Paging waits until the first page has arrived. The footer shows during
                        // the 500 ms delay, after which START goes up and the next page is
                        // requested.
                        if (messageList.size() > 0) {
                            foot.setVisibility(View.VISIBLE);
                            contro = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    START++;
                                    replyList(START, COUNT);
                                }
                            }, 500);
                        }
                    }

                }
            }
        });
        initPopupWindow();
        // When opened with "reply" set, the screen scrolls down by the measured height of the
        // `height` layout. The delay gives the layout time to be measured first.
        if (getIntent().getBooleanExtra("reply", false)) {
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.smoothScrollTo(0, height.getMeasuredHeight());
                }
            }, 500);
        }
    }

    /**
     * Finds the views that live directly in the activity layout and builds both dialogs, which
     * must happen before onCreate shows progressDialog. Avatar, name, time and content views are
     * found later in detail(), inside whichever include matches the cover type.
     */
    private void initWidgets() {
        dialog = new ReportDialog(context, R.style.add_dialog);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        include1 = findViewById(R.id.text_include1);
        include2 = findViewById(R.id.text_include2);
        include3 = findViewById(R.id.text_include3);
        mGridView = (GridView) findViewById(R.id.text_grid);
        listView = (ListView) findViewById(R.id.text_comments_list);
        mScrollView = (NestedScrollView) findViewById(R.id.scroll);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        foot = (LinearLayout) findViewById(R.id.foot_view);
        foot_text = (TextView) findViewById(R.id.foot_text);
        foot_bar = (ProgressBar) findViewById(R.id.bar);
        tv_comments = (TextView) findViewById(R.id.text_comment_edit);
        rl_share = (RelativeLayout) findViewById(R.id.main_background);
        fl = (FrameLayout) findViewById(R.id.fl);
        iv_share = (ImageView) findViewById(R.id.text_comment_share);
        back = (ImageView) findViewById(R.id.back);
        tv_zam = (TextView) findViewById(R.id.text_zam_num);
        tv_title = (TextView) findViewById(R.id.topic_text_name);
        zam = (ImageView) findViewById(R.id.text_zam);
        topicImage = (ImageView) findViewById(R.id.topic_text_image);
        tv_attention = (TextView) findViewById(R.id.topic_text_attention);
        contentView = (LinearLayout) findViewById(R.id.content_view);
        allPost = (TextView) findViewById(R.id.all_post);
        height = (LinearLayout) findViewById(R.id.height);
    }

    /**
     * Requests one page of replies for topicId and adds them to messageList. With count 1, each
     * item is inserted at index 0 instead of appended. That is how sendMessage puts a freshly
     * posted reply on top: replyList(1, 1) fetches one item and it lands first, above the existing
     * entries.
     */
    private void replyList(int start, final int count) {
        RequestParams params = new RequestParams();
        // The signature is the uppercased MD5 hex of ServerUrl.SIGN. Every request in this class
        // sends the same value.
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("topicId", topicId);
        params.put("userId", SavaData.getId(context));
        params.put("pageModel.start", start + "");
        params.put("pageModel.limit", count + "");
        Loopj.get(ServerUrl.GET_TOPIC_REPLY_LIST,
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        System.out.println(getRequestURI());
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getBoolean("success")) {
                                JSONArray array = jsonObject.getJSONArray("replyList");
                                // An empty page raises a notice only when earlier pages exist. A
                                // topic with no replies at all just shows the empty view.
                                if (array.length() == 0) {
                                    if (messageList.size() > 0) {
                                        SystemUtil.showResult(context, "没有更多数据");
                                    }
                                } else {
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject object = array.getJSONObject(j);
                                        MessageItem item = new MessageItem();
                                        item.setAvatarUrl(object.getString("createrImg"));
                                        item.setMessage(object.getString("content"));
                                        item.setMessage_zam(object.getString("likeCount"));
                                        item.setMessage_time(object.getString("createCountTime"));
                                        item.setName(object.getString("createrName"));
                                        item.setToUserId(object.getString("createrId"));
                                        item.setReplyId(object.getString("id"));

                                        // isLike is read as an int and drives the like state the
                                        // adapter shows for this reply.
                                        item.setZam(object.getInt("isLike"));

                                        // A non-null parentReply marks this reply as an answer to
                                        // another. The parent's author name gets a trailing ":" so
                                        // the adapter can show it before the quoted content.
                                        if (!object.isNull("parentReply")) {
                                            JSONObject object2 = object.getJSONObject("parentReply");
                                            item.setReply(true);
                                            item.setReply_name(object2.getString("createrName") + ":");
                                            item.setReply_content(object2.getString("content"));
                                        } else {
                                            item.setReply(false);
                                        }
                                        if (count == 1) {
                                            messageList.add(0, item);
                                        } else {
                                            messageList.add(item);
                                        }
                                    }
                                    messageAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            // The footer, the refresh spinner and contro are reset after both
                            // success and a server-side failure. These lines follow the parse, so
                            // a JSONException skips them and leaves contro false.
                            foot.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            contro = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        // A failed page load also dismisses the report dialog, in addition to
                        // resetting the paging state the same way as onSuccess.
                        dialog.dismiss();
                        foot.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        contro = true;
                    }
                });
    }

    /**
     * Fetches the topic and fills the header from the first element of the "topic" array. It also
     * sets array_image, toUserId, flag, isAttention and zamAdapter, and configures the share
     * popup. zam() and the publish button depend on these values, so they behave fully only after
     * this request succeeds.
     */
    private void detail() {
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("topicId", topicId);
        params.put("categoryId", categoryId);
        params.put("userId", SavaData.getId(context));
        Loopj.get(ServerUrl.GET_TOPIC_DETAIL,
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        System.out.println(getRequestURI());
                        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(false)
                                .cacheOnDisk(true)     //设置下载的图片是否缓存在SD卡中
                                .showImageOnLoading(R.drawable.moren)
                                .showImageForEmptyUri(R.drawable.jiazashib)
                                .showImageOnFail(R.drawable.jiazashib)
                                .build();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray jsonArray = jsonObject.getJSONArray("topic");
                            JSONObject object = jsonArray.getJSONObject(0);
                            toUserId = object.getString("createrId");
                            // Only cover types 1 and 2 read array_image, so a topic without
                            // imageList must use type 0.
                            if (!object.isNull("imageList")) {
                                array_image = object.getJSONArray("imageList");
                            }
                            final List<String> gridList = new ArrayList<>();
                            int coverType = object.getInt("coverType");
                            // coverType picks one of three includes: 0 is text only (include1), 1
                            // is a single image (include3, first entry of array_image), and 2 is
                            // an image grid (include2, all entries). Any other value changes none
                            // of them and leaves tv_content null, which the check before
                            // pop.setText allows.
                            switch (coverType) {
                                case 0:
                                    include1.setVisibility(View.VISIBLE);
                                    include2.setVisibility(View.GONE);
                                    include3.setVisibility(View.GONE);
                                    iv_avatar = (ImageView) include1.findViewById(R.id.list_topic_avatar);
                                    tv_name = (TextView) include1.findViewById(R.id.list_topic_user);
                                    tv_time = (TextView) include1.findViewById(R.id.list_topic_time);
                                    tv_content = (TextView) include1.findViewById(R.id.list_topic_content_text1);
                                    ImageLoader.getInstance().displayImage(object.getString("createrImg"), iv_avatar, options);
                                    tv_name.setText(object.getString("createrName"));
                                    tv_time.setText(object.getString("createTime"));
                                    // The server marks line breaks as "<br>". Plain TextViews
                                    // don't render markup, so each tag becomes a newline.
                                    String content = object.getString("content").replace("<br>", "\n");
                                    tv_content.setText(content);
                                    break;
                                case 1:
                                    include1.setVisibility(View.GONE);
                                    include2.setVisibility(View.GONE);
                                    include3.setVisibility(View.VISIBLE);
                                    iv_avatar = (ImageView) include3.findViewById(R.id.list_topic_avatar);
                                    tv_name = (TextView) include3.findViewById(R.id.list_topic_user);
                                    tv_time = (TextView) include3.findViewById(R.id.list_topic_time);
                                    iv_image1 = (ImageView) include3.findViewById(R.id.image1);
                                    tv_content = (TextView) include3.findViewById(R.id.list_topic_content_text3);
                                    final String imagePath = array_image.getJSONObject(0).getString("imgSrc");
                                    ImageLoader.getInstance().displayImage(imagePath, iv_image1, options);
                                    iv_image1.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(context, TopicImagePreviewActivity.class);
                                            // The preview screen takes "size" plus one "imageurl"
                                            // extra per index from 0 to size - 1. A single-image
                                            // cover always sends size 1 and imageurl0.
                                            intent.putExtra("size", 1);
                                            for (int i = 0; i < 1; i++) {
                                                intent.putExtra("imageurl" + i, imagePath);
                                            }
                                            context.startActivity(intent);
                                        }
                                    });
                                    ImageLoader.getInstance().displayImage(object.getString("createrImg"), iv_avatar, options);
                                    tv_name.setText(object.getString("createrName"));
                                    tv_time.setText(object.getString("createTime"));
                                    content = object.getString("content").replace("<br>", "\n");
                                    tv_content.setText(content);
                                    break;
                                case 2:
                                    include1.setVisibility(View.GONE);
                                    include2.setVisibility(View.VISIBLE);
                                    include3.setVisibility(View.GONE);
                                    iv_avatar = (ImageView) include2.findViewById(R.id.list_topic_avatar);
                                    tv_name = (TextView) include2.findViewById(R.id.list_topic_user);
                                    tv_time = (TextView) include2.findViewById(R.id.list_topic_time);
                                    iv_image1 = (ImageView) include2.findViewById(R.id.image1);
                                    gridView = (GridView) include2.findViewById(R.id.grid);
                                    tv_content = (TextView) include2.findViewById(R.id.list_topic_content_text2);
                                    ImageLoader.getInstance().displayImage(object.getString("createrImg"), iv_avatar, options);
                                    tv_name.setText(object.getString("createrName"));
                                    tv_time.setText(object.getString("createTime"));
                                    content = object.getString("content").replace("<br>", "\n");
                                    tv_content.setText(content);
                                    for (int j = 0; j < array_image.length(); j++) {
                                        JSONObject object2 = array_image.getJSONObject(j);
                                        gridList.add(object2.getString("imgSrc"));
                                    }
                                    PostGridAdapter gridAdapter = new PostGridAdapter(gridList, context);
                                    gridAdapter.setShow(false);
                                    gridView.setAdapter(gridAdapter);
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int posi, long id) {
                                            Intent intent = new Intent(context, TopicImagePreviewActivity.class);
                                            int size = array_image.length();
                                            intent.putExtra("size", size);
                                            intent.putExtra("posi", posi);
                                            for (int i = 0; i < size; i++) {
                                                intent.putExtra("imageurl" + i, gridList.get(i));
                                            }
                                            context.startActivity(intent);
                                        }
                                    });
                            }

                            // The category name and thumbnail become both the header and the share
                            // content. The share id and URL come from the intent extras, which
                            // onCreate also fills for a deep link, so the decoded topic id is what
                            // gets shared.
                            tv_title.setText(object.getJSONObject("category").getString("name"));
                            String url = object.getJSONObject("category").getString("thumb");
                            ArrayList<String> arrayList = new ArrayList<>();
                            arrayList.add(url);
                            System.out.println("text = " + tv_content);
                            pop.setImage(url);
                            pop.setImageList(arrayList);
                            pop.setTitle(tv_title.getText().toString());
                            pop.setShareFlag("3");
                            pop.setShareId(getIntent().getStringExtra("id"));
                            if (tv_content != null) {
                                pop.setText(tv_content.getText().toString());
                            }
                            try {
                                // Builds the share page URL with ID and cateID query parameters,
                                // then strips any carriage return or line feed from the whole
                                // string.
                                pop.setUrl((ServerUrl.SERVER + "topic_base_shar.html?ID=" + getIntent().getStringExtra("id") + "&cateID=" + getIntent().getStringExtra("categoryId")).replaceAll("\r|\n", ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ImageLoader.getInstance().displayImage(url, topicImage, options);
                            // The label is the count followed by a one-character suffix. zam()
                            // parses it back by dropping that last character.
                            likeCount = object.getInt("likesCount");
                            tv_zam.setText(likeCount + "赞");
                            // isLikes equal to 1 means the current user has liked the topic, and
                            // that sets both the flag and the filled icon.
                            if (object.getInt("isLikes") == 1) {
                                flag = true;
                                zam.setImageResource(R.drawable.zan1);

                            } else {
                                flag = false;
                                zam.setImageResource(R.drawable.zan);
                            }
                            JSONArray array = object.getJSONArray("likesList");
                            if (array != null) {
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object2 = array.getJSONObject(j);
                                    zamList.add(object2.getString("headImg"));
                                }
                                zamAdapter = new ZamAdapter(zamList, context);
                                mGridView.setAdapter(zamAdapter);
                            }
                            // This local variable shadows the field of the same name, so the field
                            // is assigned through TopicTextActivity.this.
                            int isAttention = object.getInt("isAttention");
                            if (isAttention == 0) {
                                TopicTextActivity.this.isAttention = false;
                                tv_attention.setText("关注");
                                tv_attention.setBackgroundResource(R.drawable.my_topic_detial_attention_red_frame);
                                tv_attention.setTextColor(getResources().getColor(R.color.topcolor));
                            } else {
                                TopicTextActivity.this.isAttention = true;
                                tv_attention.setText("取消");
                                tv_attention.setBackgroundResource(R.drawable.cancle_frame);
                                tv_attention.setTextColor(Color.parseColor("#a5a5a5"));
                            }
                            // The small scroll, the dismissal of the loading dialog and the reveal
                            // of contentView all happen only on success. On a parse error the
                            // dialog stays up and the content stays hidden.
                            mScrollView.smoothScrollTo(0, 25);
                            progressDialog.dismiss();
                            contentView.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
    }


    /**
     * Sends the same request for like and unlike, and nothing in it says which one is meant.
     * isCancle, taken from flag, only decides the notice, the icon, whether the label count goes
     * down or up, and the new flag value. On success the liker avatars are reloaded from the
     * response, which needs zamAdapter from a successful detail().
     */
    private void zam(final boolean isCancle) {
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("userId", SavaData.getId(context));
        params.put("topicId", getIntent().getStringExtra("id") + "");
        Loopj.post(ServerUrl.TOPIC_ZAM,
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        System.out.println(getRequestURI());
                        System.out.println(s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getBoolean("success")) {
                                // The count is read back from the label, not from likeCount.
                                // Example: "12" plus the suffix loses its last character, giving
                                // "12", which parses to 12 and becomes 11 on unlike or 13 on like,
                                // with the suffix added again.
                                String zamText = tv_zam.getText().toString();
                                if (isCancle) {
                                    Toast.makeText(context, "您已取消点赞", Toast.LENGTH_SHORT).show();
                                    zam.setImageResource(R.drawable.zan);
                                    flag = false;
                                    tv_zam.setText(Integer.parseInt(zamText.substring(0, zamText.length() - 1)) - 1 + "赞");

                                } else {
                                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                                    zam.setImageResource(R.drawable.zan1);
                                    flag = true;
                                    tv_zam.setText(Integer.parseInt(zamText.substring(0, zamText.length() - 1)) + 1 + "赞");
                                }
                                // The liker avatars are replaced wholesale by the server's
                                // likesList, so their order and count follow the response.
                                zamList.clear();
                                JSONArray array = jsonObject.getJSONArray("likesList");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object = array.getJSONObject(j);
                                    zamList.add(object.getString("headImg"));
                                }
                                zamAdapter.notifyDataSetChanged();
                            } else {
                                if (isCancle) {
                                    Toast.makeText(context, "取消点赞失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Follows or unfollows the topic's category through one toggle endpoint, sending only the
     * category and user ids. After success, isAttention decides the direction: a followed category
     * flips to "follow" styling and false, otherwise to "cancel" styling and true. A failure shows
     * the server's message.
     */
    private void attention() {
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("categoryId", getIntent().getStringExtra("categoryId"));
        params.put("userId", SavaData.getId(context));
        Loopj.post(ServerUrl.TOPIC_ATTENTION,
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        System.out.println(getRequestURI());
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getBoolean("success")) {
                                if (isAttention) {
                                    Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
                                    tv_attention.setText("关注");
                                    tv_attention.setBackgroundResource(R.drawable.my_topic_detial_attention_red_frame);
                                    tv_attention.setTextColor(getResources().getColor(R.color.topcolor));
                                    isAttention = false;
                                } else {
                                    Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
                                    tv_attention.setText("取消");
                                    tv_attention.setBackgroundResource(R.drawable.cancle_frame);
                                    tv_attention.setTextColor(Color.parseColor("#a5a5a5"));
                                    isAttention = true;
                                }
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Closes the screen with the same exit animation as the back button in onClick.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
    }

    /**
     * The adapter calls this when a reply's reply action is tapped. It records that reply as the
     * target and sets the hint to its author. It then opens the input popup at the bottom of fl
     * and toggles the soft keyboard.
     */
    private class MessageReply implements MessageAdapter.Reply {
        @Override
        public void reply(int position) {
            MessageItem item = (MessageItem) messageAdapter.getItem(position);
            et_content.setHint("回复  " + item.getName() + ":");
            isReplyTopic = false;
            replyId_reply = item.getReplyId();
            toUserId_reply = item.getToUserId();
            replyContent = item.getMessage();
            replyName = item.getName() + ":";
            show(fl, Gravity.BOTTOM, 0, 0);
            ((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE))).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }


    }

    /**
     * Posts a reply to the topic. replyId "0" with the creator id answers the topic itself; any
     * other pair answers a single reply.
     */
    private void sendMessage(String s, String replyId, String toUserId) {
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("userId", SavaData.getId(context));
        params.put("replyId", replyId);
        params.put("toUserId", toUserId);
        params.put("topicId", getIntent().getStringExtra("id") + "");
        try {
            // The content is URL-encoded as UTF-8 before it is added. UTF-8 is a charset every
            // Java platform must support, so the catch is not reached in practice.
            params.put("content", URLEncoder.encode(s, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Loopj.post(ServerUrl.TOPIC_REPLY,
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        System.out.println(getRequestURI());
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getBoolean("success")) {
                                Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
                                // On success the popup closes and the input clears. A second later
                                // the newest single reply is fetched and placed at the top, and
                                // the list selection moves to its first row.
                                popWindow.dismiss();
                                et_content.setText("");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        replyList(1, 1);
                                        listView.setSelection(0);
                                    }
                                }, 1000);
                            } else {
                                Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @SuppressLint("NewApi")
    private void initPopupWindow() {
        View popView = LayoutInflater.from(context).inflate(R.layout.news_commnets_pop, null);
        popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set because PopupWindow on older platform versions needs one
        // before outside touches and the back key can dismiss it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setAnimationStyle(R.style.popTranslateStyle);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // rl_share is shown when the comment or share popups open. It is hidden here when
                // this popup closes, whether by cancel, outside touch or a successful post.
                rl_share.setVisibility(View.GONE);
            }
        });
        et_content = (EditText) popView.findViewById(R.id.comments_edit);
        tv_publish = (TextView) popView.findViewById(R.id.publish);
        tv_cancle = (TextView) popView.findViewById(R.id.cancle);
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
        tv_publish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a stored user id nothing is sent. The login screen opens and the typed
                // text stays in the popup.
                if (SavaData.getId(context) != null) {
                    if (isReplyTopic) {
                        sendMessage(et_content.getText().toString(), "0", toUserId);
                    } else {
                        sendMessage(et_content.getText().toString(), replyId_reply, toUserId_reply);
                    }
                    Toast.makeText(context, "发送中...", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                }
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The publish button is disabled and faded while the text is empty. The state only
                // changes on edits, so before the first edit it keeps whatever the layout sets.
                if (TextUtils.isEmpty(s.toString())) {
                    tv_publish.setEnabled(false);
                    tv_publish.setAlpha(0.4f);
                } else {
                    tv_publish.setEnabled(true);
                    tv_publish.setAlpha(1.0f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows the reply popup at the given gravity and offset relative to parent. It is made
     * focusable so the EditText can take keyboard input, and outside-touchable so a tap elsewhere
     * closes it.
     */
    public void show(View parent, int alignment, int x, int y) {
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        int[] a = new int[2];
        parent.getLocationOnScreen(a);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each setSoftInputMode call sets the whole mode, so this adjust-resize value is the one
        // in effect. It lets the popup move above the keyboard.
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(parent, alignment, x, y);
        popWindow.update();
    }

    /**
     * Dispatches clicks by view id. Liking and following require a stored user id and open the
     * login screen otherwise. Other cases navigate or open popups.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
                break;
            // The category image and the category name both open the category's detail screen,
            // passing only its id.
            case R.id.topic_text_image:
            case R.id.topic_text_name:
                Intent intent = new Intent(context, MyTopicDetailActivity.class);
                intent.putExtra("categoryId", getIntent().getStringExtra("categoryId"));
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                break;
            case R.id.topic_text_attention:
                if (SavaData.getId(context) != null) {
                    attention();
                } else {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                }
                break;
            // The current flag is passed as isCancle, so a tap on a liked topic unlikes it and a
            // tap on an unliked topic likes it.
            case R.id.text_zam:
                if (SavaData.getId(context) != null) {
                    zam(flag);
                } else {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                }
                break;
            case R.id.text_zam_num:
                Intent intent1 = new Intent(this, ZamActivity.class);
                intent1.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent1);
                overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                break;

            // Resets the popup to reply to the topic itself and clears any hint left by
            // MessageReply, then opens the popup with the keyboard.
            case R.id.text_comment_edit:
                et_content.setHint("");
                isReplyTopic = true;
                show(fl, Gravity.BOTTOM, 0, 0);
                ((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE))).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                rl_share.setVisibility(View.VISIBLE);
                break;
            case R.id.text_comment_share:
                pop.show(fl, Gravity.BOTTOM, 0, 0);
                rl_share.setVisibility(View.VISIBLE);
                break;
            // The report dialog is sized to 80% of the screen width. On a 1080 px wide screen that
            // is 864 px.
            case R.id.jubao:
                dialog.show();
                ReportDialog.setDialog(dialog, this, (int) (SystemUtil.getScreenWidth(this) * 0.8));
                break;



        }
    }
}
