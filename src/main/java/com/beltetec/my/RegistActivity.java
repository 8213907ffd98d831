/*
 * First step of registration: the user enters a phone number, which is checked against an 11-digit
 * pattern before a verification code is requested. The request sends the number DES3-encoded with
 * typeCode "2". On success it opens SetPasswordActivity under request code 1 with the phone and
 * flag "regist". When that screen returns OK with data, this activity relays the telephone and
 * password to its own caller and finishes.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.DES3Utils;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity implements View.OnClickListener {

    private Button next;
    private ImageView back;
    private TextView tv_login;
    private EditText phone;
    private Context context;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_regist);
        initWidgets();
        // The dialog is built after initWidgets because context is assigned there.
        dialog = new ProgressDialog(context);
        dialog.setMessage("发送中...");
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only while the field has text; the number's format is checked
                // later, on tap.
                if (TextUtils.isEmpty(phone.getText().toString())){
                    next.setEnabled(false);
                } else {
                    next.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 加载控件
     */
    private void initWidgets() {
        context = this;
        phone = (EditText)findViewById(R.id.regist_phone);
        next = (Button)findViewById(R.id.regist_next_step);
        back = (ImageView)findViewById(R.id.back);
        tv_login = (TextView)findViewById(R.id.regist_login);
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(){
        // Builds the code request from sign, the DES3-encoded phone and typeCode "2". Any
        // exception while building it, such as from encoding, is printed and no request is sent.
        try {
            RequestParams params = new RequestParams();
            params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
            params.put("telephone",DES3Utils.encode(phone.getText().toString()));
            params.put("typeCode","2");
            Loopj.get(ServerUrl.GET_VERIFICATIONCODE, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Dismissed first so the dialog closes whatever the reply says.
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (!jsonObject.getBoolean("success")) {
                            Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        } else {
                            // On success the plain phone number and the flag "regist" go to
                            // SetPasswordActivity under request code 1, which onActivityResult
                            // handles.
                            Intent intent = new Intent(RegistActivity.this,SetPasswordActivity.class);
                            intent.putExtra("phone",phone.getText().toString());
                            intent.putExtra("flag","regist");
                            startActivityForResult(intent,1);
                            overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    dialog.dismiss();
                    Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data from the password screen is relayed. Its telephone and
        // password extras are copied into this screen's own result, and the screen closes, passing
        // them to whatever started registration.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 1:
                    if (data != null) {
                        Intent intent = new Intent();
                        intent.putExtra("telephone",data.getStringExtra("telephone"));
                        intent.putExtra("password",data.getStringExtra("password"));
                        setResult(RESULT_OK,intent);
                        finish();
                        overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
                    }
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
                break;
            case R.id.regist_next_step:
                // The number must be exactly 11 digits: a 1, then a digit from 3 to 9, then nine
                // more. matches() checks the whole text, so a 10-digit entry or one starting with
                // 12 is rejected with a toast.
                Pattern p = Pattern.compile("[1][3-9]\\d{9}");
                Matcher m = p.matcher(phone.getText().toString());
                if(m.matches()){
                    dialog.show();
                    getVerifyCode();
                } else {
                    Toast.makeText(context,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }
                break;
            // Closes registration without a result, returning to the previous screen.
            case R.id.regist_login:
                finish();
                overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
                break;
        }
    }
}
