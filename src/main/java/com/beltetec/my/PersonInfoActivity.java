/*
 * Lets the user whose id SavaData holds view and edit their profile: avatar, nickname, sex and
 * verification status. On creation it loads the current values from the server into the widgets.
 * The avatar row opens a gallery or camera chooser; those results come back through
 * onActivityResult, which uploads the new image at once. The save button sends nickname and sex
 * together and, on success, finishes with the image path and nickname as the result. Every request
 * carries the same upper-case MD5 sign and the stored user id, and the callbacks write back into
 * the shared widget fields and sexId.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.CreateTopicActivity;
import com.beltetec.news.FocusImageActivity;
import com.beltetec.util.BitmapUtil;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends Activity implements View.OnClickListener {

    private ImageView back;
    private TextView tv_save;
    private RelativeLayout rl_avatar,rl_nick,rl_authentication;
    private ImageView avatar;
    private RelativeLayout sex;
    private EditText et_nick;
    private TextView tv_phone,tv_sex,tv_authen;
    /**
     * Local file path of the most recent avatar image, set by the crop or camera branch of
     * onActivityResult. uploadAvatar reads it, and a successful save returns it as the "path"
     * extra; it stays null if no new image was chosen.
     */
    private String path;
    private Context context;
    /**
     * Progress dialog with the saving message, shown when save is tapped and dismissed by the save
     * callbacks.
     */
    private ProgressDialog dialog;
    /**
     * Sex code sent on save: "1" for male, "0" for female. It starts as "0" and is overwritten by
     * the loaded profile and by the sex picker.
     */
    private String sexId = "0";
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_person_info);
        // Must run before the dialog and listener lines below, since it assigns context and
        // creates dialog; calling them first would touch null fields.
        initWidgets();
        dialog.setMessage("保存中...");
        sex.setOnClickListener(this);
        rl_avatar.setOnClickListener(this);
        rl_nick.setOnClickListener(this);
        back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        rl_authentication.setOnClickListener(this);
        // Fills the form from the server; until the reply arrives the widgets show their layout
        // defaults.
        getUserInfo();
    }

    /**
     * 加载控件
     */
    private void initWidgets() {
        // context is set first because the ProgressDialog below is built from it.
        context = this;
        dialog = new ProgressDialog(context);
        sex = (RelativeLayout) findViewById(R.id.sex_click);
        tv_sex = (TextView) findViewById(R.id.person_sex);
        rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        avatar = (ImageView) findViewById(R.id.person_avatar);
        et_nick = (EditText) findViewById(R.id.person_nick);
        tv_phone = (TextView) findViewById(R.id.person_phone);
        rl_nick = (RelativeLayout) findViewById(R.id.person_modify_nick);
        back = (ImageView) findViewById(R.id.back);
        tv_save = (TextView) findViewById(R.id.person_save);
        rl_authentication = (RelativeLayout) findViewById(R.id.head_line_click);
        tv_authen = (TextView)findViewById(R.id.isAuthen);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results that carry a data Intent are handled, so a cancelled picker, camera or
        // authentication screen leaves the form unchanged. The authentication result in particular
        // counts only if it returns an Intent.
        if (resultCode == RESULT_OK) {
            if(data != null) {
                Bundle bundle = data.getExtras();
                CreateTopicActivity createTopicActivity = new CreateTopicActivity();
                switch (requestCode) {
                    // 裁剪后返回的
                    case 0:
                        // The cropped image's URI is resolved to a file path and uploaded before
                        // the preview is drawn. The preview is loaded through BitmapUtil with 200
                        // by 200 bounds and is skipped when decoding yields null.
                        path = CreateTopicActivity.getPath(context, data.getData());
                        uploadAvatar();
                        Bitmap photo = BitmapUtil.decodeSampledBitmapFromFile(path,200,200);
                        if (photo != null) {
                            avatar.setImageBitmap(photo);
                        }
                        System.out.println("path = " + path);
                        break;
                    // 调用相册后返回的
                    case 1:
                        // Gallery pick: the chosen URI is passed to startPhotoZoom with 0, the
                        // request code of the cropped-result branch above.
                        createTopicActivity.startPhotoZoom(data.getData(),this,0);
                        break;
                    case 2:
                        // 将拍照得到的图片保存并显示到UI界面上
                        Bitmap bitmap = (Bitmap) bundle.get("data");
                        FocusImageActivity.saveBitmap(bitmap, FocusImageActivity.createDir(FocusImageActivity.folder));
                        if (bitmap != null){
                            avatar.setImageBitmap(bitmap);
                        }
                        path = FocusImageActivity.getPath();
                        System.out.println("path = " + path);
                        uploadAvatar();
                        break;
                    case 3:
                        // Authentication finished: the row shows verified and loses its listener,
                        // so the authentication screen cannot be opened again.
                        tv_authen.setText("已认证");
                        rl_authentication.setOnClickListener(null);
                        break;
                }
            }
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(){
        // Posts the file at path as the "avatarFile" part together with sign and user id. If the
        // file cannot be opened, the exception is printed and the request still goes out without
        // the file.
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        File file = null;
     try {
            file = new File(path);
            params.put("avatarFile", file);
     } catch (FileNotFoundException e1) {
         e1.printStackTrace();
     }
        params.put("userId", SavaData.getId(context));
        Loopj.post(ServerUrl.UPLOAD_AVATAR, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println(responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                        // Only a failure reply is reported, using the server's message; a
                        // successful upload shows nothing because the preview is already on
                        // screen.
                        if (!jsonObject.getBoolean("success")) {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                SystemUtil.showResult(context,"上传失败");
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(){
        // Requests the profile by user id; the reply is expected to hold an "fttUser" object.
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("userId", SavaData.getId(context));
        Loopj.get(ServerUrl.GET_USER_INFO, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println(getRequestURI());
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A missing key throws JSONException, which is printed and stops filling at
                    // that point, leaving the later widgets at their defaults.
                    JSONObject userInfo = jsonObject.getJSONObject("fttUser");
                    String headImgUrl = userInfo.getString("headImg");
                    ImageLoader.getInstance().displayImage(headImgUrl,avatar);
                    et_nick.setText(userInfo.getString("nickName"));
                    tv_phone.setText(userInfo.getString("certificationPhone"));
                    // An empty phone is replaced by a prompt to bind one.
                    if (TextUtils.isEmpty(tv_phone.getText().toString())){
                        tv_phone.setText("去绑定");
                    }
                    // sex 1 means male and any other value is treated as female. sexId is synced
                    // so that a save without using the picker resends the loaded value.
                    if (userInfo.getInt("sex") == 1){
                        tv_sex.setText("男");
                        sexId = "1";
                    } else {
                        tv_sex.setText("女");
                        sexId = "0";
                    }
                    // isTtk 0 means not yet verified and keeps the row clickable. Any other value
                    // shows verified and detaches the listener, as after a successful
                    // authentication result.
                    if (userInfo.getInt("isTtk") == 0){
                        tv_authen.setText("去认证");
                    } else {
                        tv_authen.setText("已认证");
                        rl_authentication.setOnClickListener(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Load failures are ignored; the form keeps its defaults.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * 修改用户信息
     */
    private void modifyUserInfo(){
        // Sends nickname and sexId only; the avatar is not part of this request because
        // uploadAvatar already sent it when it was chosen.
        RequestParams params = new RequestParams();
        params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
        params.put("userId", SavaData.getId(context));
        try {
            // The nickname is URL-encoded as UTF-8 before being added. If that encoding throws,
            // the nickname is left out and sex is still sent.
            params.put("nickName", URLEncoder.encode(et_nick.getText().toString(),"UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        params.put("sex",sexId);
        Loopj.post(ServerUrl.MODIFY_USER_INFO, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println(getRequestURI());
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    boolean success = jsonObject.getBoolean("success");
                    // On success the caller receives the new avatar path and the unencoded
                    // nickname as the result, then the screen closes with the slide-out animation.
                    if (success){
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("path",path);
                        intent.putExtra("username",et_nick.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
                        SystemUtil.showResult(context,"修改完成");
                    } else {
                        Toast.makeText(context,"修改个人资料失败",Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                SystemUtil.showResult(context,"网络连接失败");
            }
        });
    }

    /**
     * Back closes without setting a result, so unsaved edits are dropped and the caller sees a
     * cancelled result.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_avatar:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                builder1.setTitle("选择图片来源");
                // Index 0 is the gallery and index 1 the camera; they map to request codes 1 and 2
                // in the inner switch.
                String[] item = {"本地图库","照相机"};
                builder1.setItems(item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // 如果朋友们要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                // Request code 1 routes the pick to the gallery branch of
                                // onActivityResult.
                                startActivityForResult(intent, 1);
                                overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                                break;
                            case 1:
                                // With no output extra, the camera returns a small Bitmap in
                                // "data", which the branch for request code 2 reads.
                                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent1, 2);
                                overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                                break;
                        }
                    }
                });
                builder1.setPositiveButton("取消",null);
                builder1.create().show();
                break;
            case R.id.sex_click:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("选择性别");
                // Item 0 sets male and sexId "1", item 1 female and sexId "0"; the choice stays
                // local until save.
                String[] items = {"男","女"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                tv_sex.setText("男");
                                sexId = "1";
                                break;
                            case 1:
                                tv_sex.setText("女");
                                sexId = "0";
                                break;
                        }
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.create().show();
                break;
            case R.id.person_modify_nick:
                // Toggles the soft keyboard and focuses the nickname field so it can be edited in
                // place.
                InputMethodManager imm = (InputMethodManager) et_nick.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                et_nick.requestFocus();
                break;
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
                break;
            case R.id.person_save:
                // The reply arrives later in the callbacks, and the success and failure callbacks
                // dismiss the dialog, so showing it right after the call still covers the wait.
                modifyUserInfo();
                dialog.show();
                break;
            case R.id.head_line_click:
                // Request code 3 routes the result to the branch that marks the account verified.
                Intent intent = new Intent(this,AuthenticationActivity.class);
                startActivityForResult(intent,3);
                overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                break;
        }
    }
}
