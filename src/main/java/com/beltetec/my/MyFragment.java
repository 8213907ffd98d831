/*
 * Builds the "my" page fragment. It inflates the layout, sizes the header and menu rows from the
 * screen width, and fills the user's name, avatar and counts from a homepage-info request each
 * time the page resumes or is shown again. Every entry row except settings goes through onClick,
 * which opens the row's screen only when SavaData holds a user id and otherwise opens
 * LoginActivity. Child screens report back through onActivityResult by request code: 0 for person
 * info, 1 for login and 2 for settings. Results for codes 1 and 2 broadcast a
 * "NewsFragment.Refresh" intent. All methods share the view fields set in initWidget.
 */
package com.beltetec.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.news.ContributeActivity;
import com.beltetec.util.BitmapUtil;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的模块
 */
public class MyFragment extends Fragment implements View.OnClickListener{

    /**
     * Host activity, set in initWidget and used for the SavaData id lookups and for resources in
     * getInfo.
     */
    private Context context;

    private RelativeLayout bg;
    /**
     * Three menu rows whose heights reSetView sets from the screen width.
     */
    private LinearLayout ll_height, ll_height2, ll_height3;
    /**
     * Positioned horizontally in reSetView's pre-draw callback, after their widths are measured.
     */
    private ImageView circle1, circle2;
    private FrameLayout personInfo;
    private RelativeLayout submission, article, drafts, collect,
            footprint, my_gold, gold_shop,gold_task,
            guess;
    private ImageView set, avatar;
    private TextView tv_name, tv_topic_num, tv_attention_num, tv_messsage_num;
    private LinearLayout ll_topic,ll_message,ll_attention;
    private TextView tv_msg_state;

    /**
     * Process-wide cache. After the first call, getInstance returns this same object, so its view
     * fields refer to whichever view it last inflated.
     */
    private static MyFragment fragment;
    public static MyFragment getInstance(){
        if(fragment==null){
            fragment=new MyFragment();
        }
        return fragment;
    }
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_my, null);
        // Must run before reSetView and the listener registration below, because both dereference
        // the fields that initWidget assigns.
        initWidget(view);

        reSetView();
        //注册监听
        ll_topic.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        ll_attention.setOnClickListener(this);
         gold_shop.setOnClickListener(this);
         my_gold.setOnClickListener(this);
         gold_task.setOnClickListener(this);
         submission.setOnClickListener(this);
         article.setOnClickListener(this);
         guess.setOnClickListener(this);
         drafts.setOnClickListener(this);
         collect.setOnClickListener(this);
         footprint.setOnClickListener(this);
         personInfo.setOnClickListener(this);
         set.setOnClickListener(this);

        return view;
    }

    /**
     * Looks up every view this fragment touches and stores the host activity as context. Any later
     * method that uses a field depends on this having run.
     */
    private void initWidget(View v){
        context=getActivity();

        bg=(RelativeLayout) v.findViewById(R.id.my_rl_bg);

        ll_height=(LinearLayout) v.findViewById(R.id.my_ll_width);
        ll_height2=(LinearLayout) v.findViewById(R.id.my_ll_width_line2);
        ll_height3=(LinearLayout) v.findViewById(R.id.my_ll_width_line3);

        circle1=(ImageView) v.findViewById(R.id.circle1);
        circle2=(ImageView) v.findViewById(R.id.circle2);

        ll_topic=(LinearLayout) v.findViewById(R.id.my_topic_num_click);
        ll_message=(LinearLayout) v.findViewById(R.id.my_message_num_click);
        ll_attention=(LinearLayout) v.findViewById(R.id.my_attention_num_click);

        gold_shop=(RelativeLayout) v.findViewById(R.id.my_gold_shop);
        my_gold=(RelativeLayout) v.findViewById(R.id.my_gold);
        gold_task=(RelativeLayout) v.findViewById(R.id.my_gold_task);
        submission=(RelativeLayout) v.findViewById(R.id.my_submission);
        article=(RelativeLayout) v.findViewById(R.id.my_article);
        guess=(RelativeLayout) v.findViewById(R.id.my_guess_your_like);
        drafts=(RelativeLayout) v.findViewById(R.id.my_drafts);
        collect=(RelativeLayout) v.findViewById(R.id.my_collect);
        footprint=(RelativeLayout) v.findViewById(R.id.my_footprint);
        set=(ImageView) v.findViewById(R.id.my_set);
        personInfo=(FrameLayout) v.findViewById(R.id.my_person_info);
        avatar=(ImageView) v.findViewById(R.id.my_avatar);
        tv_name=(TextView) v.findViewById(R.id.my_username);
        tv_topic_num=(TextView) v.findViewById(R.id.my_topic_num);
        tv_attention_num=(TextView) v.findViewById(R.id.my_attention_num);
        tv_messsage_num=(TextView) v.findViewById(R.id.my_message_num);
        tv_msg_state=(TextView) v.findViewById(R.id.tv_msg_state);
    }

    /**
     * Sizes the layout from the screen width. Only the circles wait for measurement; the other
     * heights are set at once because they depend on the screen width alone.
     */
    private void reSetView(){
        //使用观察者机制动态改变控件位置
        ViewTreeObserver vto=circle1.getViewTreeObserver();
        // Measured widths are zero until layout has run, so the circle margins are computed just
        // before the first draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the adjustment run once; otherwise
                // setLayoutParams would trigger another layout and this callback would run again
                // on every draw.
                circle1.getViewTreeObserver().removeOnPreDrawListener(this);
                FrameLayout.LayoutParams cicleParams1 = (FrameLayout.LayoutParams) circle1.getLayoutParams();
                // Centres circle1 on one third of the screen width. With a 1080 px screen and a
                // 100 px circle, 360 - 50 gives a leftMargin of 310.
                cicleParams1.leftMargin = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.3333333333333333 - circle1.getMeasuredWidth()*0.5);
                circle1.setLayoutParams(cicleParams1);

                FrameLayout.LayoutParams cicleParams2 = (FrameLayout.LayoutParams) circle2.getLayoutParams();
                // Centres circle2 on two thirds of the width, also offset by half of circle1's
                // measured width. With the same numbers, 720 - 50 gives 670.
                cicleParams2.leftMargin = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.6666666666666666 - circle1.getMeasuredWidth()*0.5);
                circle2.setLayoutParams(cicleParams2);
                // Returning true lets the pending draw go ahead with the new margins.
                return true;
            }
        });

        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) bg.getLayoutParams();
        // Header height is two thirds of the screen width, so a 1080 px screen gives 720 px. The
        // int cast truncates.
        params.height=(int) (SystemUtil.getScreenWidth(getActivity()) * 0.6666666666666666);
        bg.setLayoutParams(params);

        LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams) ll_height.getLayoutParams();
        // For 1080 px this gives 1080 × 0.8174603174603174 / 3 ≈ 294.28, truncated to 294. The two
        // rows below repeat the same formula so all three rows share one height.
        params2.height=(int) (SystemUtil.getScreenWidth(getActivity()) * 0.8174603174603174*0.3333333333333333);
        ll_height.setLayoutParams(params2);

        LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams) ll_height2.getLayoutParams();
        params3.height=(int) (SystemUtil.getScreenWidth(getActivity()) * 0.8174603174603174*0.3333333333333333);
        ll_height2.setLayoutParams(params3);

        LinearLayout.LayoutParams params4=(LinearLayout.LayoutParams) ll_height3.getLayoutParams();
        params4.height=(int) (SystemUtil.getScreenWidth(getActivity()) * 0.8174603174603174*0.3333333333333333);
        ll_height3.setLayoutParams(params4);
    }

    /**
     * 获取个人信息
     */
    private void getInfo(){
        // Fetches the profile for the stored user id and writes it into the header views from the
        // response callback.
        RequestParams params = new RequestParams();
        // The sign value is the upper-cased MD5 hex of ServerUrl.SIGN, computed the same way on
        // every request.
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("userId", SavaData.getId(context));
        // Loopj.get sends the request asynchronously; the views are updated only in onSuccess.
        Loopj.get(ServerUrl.GET_HOMEPAGE_INFO, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                System.out.println(getRequestURI());
                JSONObject jsonObject;
                try {
                    jsonObject=new JSONObject(responseString);
                    // Only the first element of the "userIndex" array is read. An empty or missing
                    // array throws JSONException and leaves the views as they were.
                    jsonObject=jsonObject.getJSONArray("userIndex").getJSONObject(0);
                    // The avatar is cached on disk but not in memory, so each refresh decodes it
                    // again.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().
                            cacheInMemory(false).cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(jsonObject.getString("userImg"), avatar, options);

                    tv_name.setText(jsonObject.getString("userName"));
                    tv_attention_num.setText(jsonObject.getString("attentionCount"));
                    // A zero message count leaves the label's previous text in place rather than
                    // writing "0".
                    if(jsonObject.getInt("toMsgCount")!=0){
                        tv_messsage_num.setText(jsonObject.getString("toMsgCount"));
                    }
                    tv_topic_num.setText(jsonObject.getString("topicCount"));
                    // An isTtk of 1 puts the renzheng drawable to the right of the name; other
                    // values add nothing. The drawable is never removed here, only in the settings
                    // result.
                    if(jsonObject.getInt("isTtk")==1){
                        tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.renzheng), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a failed request the header keeps whatever it showed before.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Refetches the profile whenever a show/hide transaction makes this fragment visible again.
     * onResume does not run in that case.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            getInfo();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a stored id no request is made and only the name label changes. The counts and
        // avatar keep their current content.
        if(SavaData.getId(context)==null){
            tv_name.setText("请登录");
        }else{
            getInfo();
        }

    }

    /**
     * Only RESULT_OK results are handled; cancelled child screens change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Built for every OK result, but sent only for codes 1 (login) and 2 (settings).
            Intent intent=new Intent("NewsFragment.Refresh");
            switch (requestCode) {
                // Returned from PersonInfoActivity. It applies the edited avatar file and user
                // name without a server round trip.
                case 0:
                    if(data.getStringExtra("path")!=null){
                        // Decodes the file sampled toward 300 × 300, so a large photo is not
                        // loaded at full resolution.
                        avatar.setImageBitmap(BitmapUtil.decodeSampledBitmapFromFile(
                                data.getStringExtra("path"), 300, 300));
                    }
                    tv_name.setText(data.getStringExtra("username"));
                    break;
                case 1:
                    getActivity().sendBroadcast(intent);
                    break;
                // Returned from SetActivity. It resets the header to the logged-out state (default
                // avatar, "请登录", zero counts, no badge) and asks other screens to refresh.
                case 2:
                    avatar.setImageResource(R.drawable.user);
                    tv_name.setText("请登录");
                    tv_attention_num.setText("0");
                    tv_messsage_num.setText("0");
                    tv_topic_num.setText("0");
                    tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    getActivity().sendBroadcast(intent);
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches by view id. Every branch except my_set checks for a stored user id, falls back to
     * LoginActivity with request code 1 and ends with the same slide-in transition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.my_person_info://个人信息
            // This branch alone uses request code 0 for the signed-in path, so onActivityResult
            // can apply the edited profile.
            if(SavaData.getId(getActivity())!=null){
                Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                startActivityForResult(intent, 0);
            }else{
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            // The transition is applied after startActivity, on the hosting activity, so it
            // overrides the default animation for the screen just started.
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut,
                    R.anim.enter_from_right_to_left);
            break;
        case R.id.my_set://设置
            // Settings opens even when signed out. Request code 2 leads to the logged-out reset in
            // onActivityResult. This intent variable is declared in the switch block's scope, so
            // the later cases reuse it by assignment.
            Intent intent = new Intent(getActivity(), SetActivity.class);
            startActivityForResult(intent, 2);
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        // The branches from here to the end follow one pattern: start the feature screen directly
        // when signed in; otherwise start LoginActivity for code 1, whose OK result broadcasts a
        // refresh.
        case R.id.my_topic_num_click://我的爆料
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), MyPracticeActivity.class);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        case R.id.my_attention_num_click://关注
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), AttentionActivity.class);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        case R.id.my_message_num_click://我的消息
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), MyMessageActivity.class);
                // The unread count is cleared locally before the message list opens. The next
                // getInfo sets it again only when the server reports a nonzero count.
                tv_messsage_num.setText("0");
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        case R.id.my_gold_shop://金币商城
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), GoldShopActivity.class);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        case R.id.my_gold://我的金币
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), MyGoldActivity.class);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        case R.id.my_gold_task://金币任务
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), GoldTaskActivity.class);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        case R.id.my_collect://我的收藏
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), MyCollectActivity.class);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        case R.id.my_footprint://我的足迹
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), MyFootActivity.class);
                // Passes the "isChlear" extra as true to MyFootActivity; only this screen receives
                // an extra.
                intent.putExtra("isChlear", true);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        case R.id.my_guess_your_like://猜你喜欢
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), GuessYourLikeActivity.class);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        case R.id.my_article://我的文章申请
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), MyArticleActivity.class);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        case R.id.my_drafts://草稿箱
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), DraftsActivity.class);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;
        case R.id.my_submission://投稿
            if(SavaData.getId(context)!=null){
                intent = new Intent(getActivity(), ContributeActivity.class);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
            break;

        default:
            break;
        }
    }

}
