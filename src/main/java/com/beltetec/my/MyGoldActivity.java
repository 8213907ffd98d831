/*
 * Shows the signed-in user's coin count. onCreate sets up a full-screen window with the status bar
 * shown, finds the views, sizes the coin block from the screen width and then requests the count
 * from the server once. The reply's goldNum goes into tv_gold, whose text size shrinks as the
 * number gets longer. Both the back button and the system back key finish with the same exit
 * animation.
 */
package com.beltetec.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的金币
 */
public class MyGoldActivity extends Activity implements View.OnClickListener{

    private Context context;

    private ImageView status;
    private RelativeLayout rl;
    private ImageView back;

    private TextView tv_gold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen and layout-in-screen flags let the content extend under the status bar.
        // The status ImageView is then passed to SystemUtil.setStatusHeight below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 让布局延伸到整个屏幕，不受状态栏限制
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        SystemUtil.showStatusBar(this);
        setContentView(R.layout.activity_my_gold);

        // Fields must be assigned before setStatusHeight, reSetView and the listener use them.
        initWidgets();
        SystemUtil.setStatusHeight(status, this);
        reSetView();

        back.setOnClickListener(this);

        // The count is fetched only on creation, so returning to this screen does not refresh it.
        getGold();
    }

    private void initWidgets(){
        context=this;

        status=(ImageView) findViewById(R.id.statusbar_image_bg);
        rl=(RelativeLayout) findViewById(R.id.my_gold_ll);
        back=(ImageView) findViewById(R.id.back);

        tv_gold=(TextView) findViewById(R.id.my_gold_num);
    }

    /**
     * 获取我的金币数量
     */
    private void getGold(){
        // The query carries the same signature and userId parameters as the profile request.
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("userId", SavaData.getId(this));

        Loopj.get(ServerUrl.MY_GOLD_NUM, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                System.out.println(getRequestURI());
                try {
                    JSONObject jsonObject=new JSONObject(arg2);
                    tv_gold.setText(jsonObject.getString("goldNum"));

                    //根据不同的金币长度设置相应的字体大小
                    if(tv_gold.length()>5){
                        switch (tv_gold.length()) {
                        case 6:
                            tv_gold.setTextSize(18f);
                            break;
                        case 7:
                            tv_gold.setTextSize(15f);
                            break;
                        case 8:
                            tv_gold.setTextSize(13f);
                            break;
                        case 9:
                            tv_gold.setTextSize(12f);
                            break;

                        default:
                            tv_gold.setTextSize(12f);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure, the label keeps its layout text.
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                    Throwable arg3) {

            }
        });
    }

    private void reSetView(){
        LinearLayout.LayoutParams  params=(LinearLayout.LayoutParams) rl.getLayoutParams();
        // The block is slightly taller than the screen is wide: 1080 / 0.97 ≈ 1113.4, truncated to
        // 1113 px.
        params.height=(int) (SystemUtil.getScreenWidth(this)/0.97f);
        rl.setLayoutParams(params);
    }

    /**
     * Overridden so the system back key plays the same exit transition as the back button.
     */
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
