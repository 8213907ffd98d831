/*
 * Lets a signed-in user write a text post with up to nine photos and send it to the server. Photos
 * come from a gallery picker activity or from the camera. onActivityResult inserts each photo at
 * the front of two parallel lists: one holds display URIs for the grid adapter, the other holds
 * raw file paths for upload, and the add-photo tile stays last. Publishing checks the stored user
 * id and the text, shows a progress dialog, then posts the text, category id and image files in
 * one request. A success response closes the screen with RESULT_OK.
 */
package com.beltetec.conversation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.my.LoginActivity;
import com.beltetec.news.FocusImageActivity;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends Activity implements View.OnClickListener{
	private TextView tv_back, tv_publish;
	private GridView mGridView;
	private List<String> list = new ArrayList<String>();
	/**
	 * Raw file paths, in the same order as the photo entries of list; these are the files that get
	 * uploaded.
	 */
	private List<String> path = new ArrayList<String>();
	private PostGridAdapter adapter;
	private Context context;
	private File[] file;
	/**
	 * Shown when publishing starts and dismissed by the response handlers.
	 */
	private ProgressDialog dialog;
	private EditText et_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post);
		
		initWidgets();
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("发表中...");
		tv_back.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		// Seeds the add-photo tile; later inserts go to index 0, so the tile stays at the end.
		list.add("drawable://" + R.drawable.add_photo);
		adapter = new PostGridAdapter(list,path, context);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tile counts too, so a size of 10 means nine photos are already chosen, and
				// any tap then only shows the limit toast.
				if(list.size()<10){ //最多只让选择9张
					// Only a tap on the last cell opens the source chooser; taps on photo cells do
					// nothing.
					if (position == adapter.getCount() - 1) {

						
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								PostActivity.this);
						builder.setTitle("选择图片来源");
						final String[] item={"本地图库","照相机"};
						builder.setItems(item, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									Intent intent0=new Intent(PostActivity.this,SelectPictureActivity.class);
									// Passes the number of photos already chosen, which is list
									// minus the tile: 3 when list holds three photos and the tile.
									intent0.putExtra("size", list.size()-1);
									startActivityForResult(intent0, 0);
									overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
									break;
								case 1:
									//使用相机拍照
									Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// Request code 1 sends the camera result to the thumbnail
									// branch of onActivityResult.
									startActivityForResult(intent1, 1);
									overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
									break;
								default:
									break;
								}
							}
						});
						builder.setPositiveButton("取消", null);
						builder.create().show();
					}
					
				}else{
					Toast.makeText(context, "最多选择9张图片", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void initWidgets() {
		mGridView=(GridView) findViewById(R.id.post_grid);
		tv_back=(TextView) findViewById(R.id.back);
		et_content=(EditText) findViewById(R.id.post_content);
		tv_publish=(TextView) findViewById(R.id.post_publish);
	}
	/**
	 * Sends the image files for an existing topicId to the image endpoint. If the response carries
	 * the success flag, the screen closes with RESULT_OK; otherwise a failure toast shows and the
	 * dialog is dismissed.
	 */
	private void upLoadImage(String topicId,List<String> filePath,int listsize){
		RequestParams params=new RequestParams();
		// The sign value is ServerUrl.SIGN passed through Md5.getMD5Str and upper-cased, the same
		// as in posting().
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("topicId", topicId);
		
		file=new File[list.size()];
		for(int i=0;i<path.size();i++){
			file[i]=new File(path.get(i));
		}
		try {
			// A FileNotFoundException is only logged, and the request is still sent.
			params.put("image", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Loopj.post(ServerUrl.CREATE_TOPIC_POST_IMAGE, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(getRequestURI());
				System.out.println(responseString);
				try {
					JSONObject jsonObject=new JSONObject(responseString);
					if(jsonObject.getBoolean("success")){
						Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}else{
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
			}
		});
	}
	/**
	 * Builds the post from the user id, the launching intent's categoryId extra, every path as a
	 * File and the typed text, then sends it.
	 */
	private void posting(){
		
		RequestParams params=new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("categoryId", getIntent().getStringExtra("categoryId"));
		try {
			file=new File[path.size()];
			for(int i=0;i<path.size();i++){
				file[i]=new File(path.get(i));
			}
			params.put("image", file);
			
			// The text is URL-encoded as UTF-8 before it is added, so it is sent in
			// percent-encoded form.
			params.put("content", URLEncoder.encode(et_content.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client=Loopj.getInstance();
		// 180 * 1000 = 180000 ms, which is three minutes.
		client.setTimeout(180*1000);
		client.post(ServerUrl.CREATE_TOPIC_POST, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(responseString);
				try {
					JSONObject jsonObject=new JSONObject(responseString);
					// The JSON "success" flag alone decides the outcome; a body that is not JSON
					// is caught and logged.
					if(jsonObject.getBoolean("success")){
						Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						Intent intent = new Intent();
						// RESULT_OK with an empty intent tells the caller that a post was created.
						setResult(RESULT_OK, intent);
						finish();
					}else{
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, or one without data, leaves both lists unchanged.
		if(resultCode==RESULT_OK && data!=null){
			Bitmap bitmap;
			List<String> pickedPaths;
			Bundle bundle = data.getExtras();
			switch (requestCode)
			{		
				case 0://选取本地照片之后
					
					// The picker returns a one-element list whose element is the List<String> of
					// chosen paths; the "count" extra says how many of them to read.
					ArrayList arrayList= bundle.getParcelableArrayList("my_list");
					pickedPaths=(List<String>)arrayList.get(0);
					for(int i=0;i<data.getIntExtra("count", 0);i++){
						// Each pick goes to the front, so the order reverses: picks [a, b] give
						// [b, a, tile].
						this.list.add(0, "file://"+pickedPaths.get(i));
						this.path.add(0, pickedPaths.get(i));
					}
					adapter.notifyDataSetChanged();
					break;
				
				case 1://使用相机拍照
					// With no output file requested, the camera returns only a small bitmap under
					// "data". It is saved to disk, and getPath() is then read to find where it
					// went.
					bitmap = (Bitmap) data.getExtras().get("data");
					FocusImageActivity.saveBitmap(bitmap, FocusImageActivity.createDir(FocusImageActivity.folder));//保存拍照
					this.list.add(0, "file://"+FocusImageActivity.getPath());
					this.path.add(0, FocusImageActivity.getPath());
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.post_publish:
			// A null stored id means the user is not signed in. The login screen opens instead,
			// with request code 2, which onActivityResult does not handle.
			if(SavaData.getId(context)!=null){
				
				if(!TextUtils.isEmpty(et_content.getText().toString())){
					// The dialog is shown before the request starts; the response handlers dismiss
					// it.
					dialog.show();
					posting();
				}else{
					SystemUtil.showResult(context, "请填写需要发表的内容");
				}
			}else{
				Intent intent=new Intent(this,LoginActivity.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
			break;

		default:
			break;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
}
