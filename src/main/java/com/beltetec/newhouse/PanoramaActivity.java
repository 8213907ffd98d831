/*
 * Shows a panorama for one house, using the title, mapX and mapY passed in the launching intent.
 * It makes sure the application-wide BMapManager exists before inflating its layout, then converts
 * the coordinates and points the PanoramaView at them. The back button and the system back key
 * both finish with the same exit animation, and the map button opens MapActivity with the title.
 * The panorama view is paused, resumed and destroyed along with the activity.
 */
package com.beltetec.newhouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.tools.Point;
import com.beltetec.R;
import com.beltetec.command.AppContext;
import com.beltetec.util.BDMapUtils;

/**
 * 此类是全景地图显示类
 */
public class PanoramaActivity extends Activity implements View.OnClickListener {


    private PanoramaView mPanoView;
    private TextView title;
    private ImageView back;
    private RelativeLayout map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化全景
        AppContext app = (AppContext) this.getApplication();
        // The manager lives on the application object, so only the first launch in a process
        // creates and initializes it; later launches reuse it.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(app);
            /**
             * 如果BMapManager没有初始化则初始化BMapManager
             */
            app.mBMapManager.init(new AppContext.MyGeneralListener());
        }

        //设置全景图层
        setContentView(R.layout.activity_panorama);

        //初始化控件
        initWidgets();
        title.setText(getIntent().getStringExtra("title"));
        map.setOnClickListener(this);
        back.setOnClickListener(this);
        //设置全景的图片清晰度
        mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh);
        mPanoView.setShowTopoLink(true);
        // mapY is passed first and mapX second, each defaulting to 0 when the extra is missing;
        // the returned point's x and y go to setPanorama in that order.
        Point bdpoint = BDMapUtils.tenxunToBDCoordinate(getIntent().getDoubleExtra("mapY", 0)
                , getIntent().getDoubleExtra("mapX", 0));
        //设置全景的经纬度
        mPanoView.setPanorama(bdpoint.x, bdpoint.y);
    }

    private void initWidgets() {
        mPanoView = (PanoramaView) findViewById(R.id.panorama_panorama);
        title = (TextView) findViewById(R.id.panorama_title);
        back = (ImageView) findViewById(R.id.back);
        map = (RelativeLayout) findViewById(R.id.panorama_map);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so the exit slide animation below is applied.
        finish();
        overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPanoView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPanoView.onResume();
    }

    @Override
    protected void onDestroy() {
        mPanoView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
                break;
            case R.id.panorama_map:
                // Only the title is passed on to MapActivity; no coordinates go with it.
                Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("title",title.getText().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right_to_defaut , R.anim.enter_from_right_to_left);
                break;
        }
    }
}
