/*
 * Creates a topic circle. onCreate wires the views and loads the top-level categories into two
 * lists whose indexes match. Tapping the image runs pick (request 1), then crop (request 0), and
 * keeps the cropped file's path. The type dialog sets parentId from those lists. Publish requires
 * a logged-in user and a chosen category, then posts the form. On success it opens the new topic's
 * detail screen and finishes this one.
 */
package com.beltetec.conversation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.my.LoginActivity;
import com.beltetec.util.BitmapUtil;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建话题圈子：名称、介绍、所属分类和可选的图片
 */
public class CreateTopicActivity extends Activity implements View.OnClickListener {

	private Context context;
	private ImageView back, iv_image;
	private EditText et_name, et_remark;
	private TextView tv_type, tv_create;
	private ProgressDialog dialog;
	/**
	 * 顶级分类的名称和id，顺序相同
	 */
	private List<String> typeNames = new ArrayList<String>();
	/**
	 * Filled only by getType, one entry per category, in the same pass as typeNames.
	 */
	private List<String> typeIds = new ArrayList<String>();
	/**
	 * Null until a category is chosen in the type dialog; publish refuses to send while it is
	 * null.
	 */
	private String parentId;
	/**
	 * Local file path of the cropped image, set in onActivityResult case 0; create attaches it as
	 * thumb only when it is non-null.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_topic);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		iv_image = (ImageView) findViewById(R.id.create_topic_image);
		et_name = (EditText) findViewById(R.id.create_topic_name);
		et_remark = (EditText) findViewById(R.id.create_topic_remark);
		tv_type = (TextView) findViewById(R.id.create_topic_type);
		tv_create = (TextView) findViewById(R.id.create_topic_publish);
		back.setOnClickListener(this);
		iv_image.setOnClickListener(this);
		tv_type.setOnClickListener(this);
		tv_create.setOnClickListener(this);
		dialog = new ProgressDialog(context);
		dialog.setMessage("创建中...");
		// Categories are fetched once per activity; until the response arrives the type dialog has
		// no items to list.
		getType();
	}

	/**
	 * 获取顶级分类
	 */
	private void getType() {
		RequestParams params = new RequestParams();
		// The sign is the MD5 of ServerUrl.SIGN in upper case, built the same way for both
		// requests here.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("categoryId", "0");
		params.put("name", "");
		params.put("userId", SavaData.getId(context));
		Loopj.get(ServerUrl.GET_TOPIC_CLASSIFICATION, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONArray array = new JSONObject(responseString).getJSONArray("categoryList");
					// Each category adds its name and id in the same iteration, so index which in
					// the dialog points at the matching id.
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						typeNames.add(object.getString("name"));
						typeIds.add(object.getString("id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure only a toast is shown and the lists stay empty.
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 创建话题
	 */
	private void create() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("name", et_name.getText().toString());
		params.put("remark", et_remark.getText().toString());
		// Never null here, because onClick only calls create after checking parentId.
		params.put("parentId", parentId);
		if (path != null) {
			try {
				// If the file is missing, the exception is printed and the request goes out
				// without a thumb.
				params.put("thumb", new File(path));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		Loopj.post(ServerUrl.CREATE_TOPIC, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(responseString);
				// Dismissed before parsing, so the progress dialog closes even when the JSON is
				// malformed.
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if (jsonObject.getBoolean("success")) {
						Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
						// 打开新建的话题，创建者是它的管理员
						Intent intent = new Intent(context, MyTopicDetailActivity.class);
						intent.putExtra("categoryId", jsonObject.getString("categoryId"));
						intent.putExtra("isSet", true);
						startActivity(intent);
						// Finishing here means back from the detail screen does not return to this
						// form.
						finish();
						overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
					} else {
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 由图片的content Uri查出文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		// Reads the DATA column of the row at uri to turn a content Uri into a file path.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * 调用系统裁剪，裁剪后的图片Uri在结果的data.getData()里返回给activity的requestCode
	 */
	public static void startPhotoZoom(Uri uri, Activity activity, int requestCode) {
		// Asks for a square crop with aspect 1:1 and an output of 300 by 300 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or one with no data is ignored, and path keeps its previous value.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			// 裁剪后返回的
			case 0:
				// Only a sampled preview of about 200 by 200 is decoded for the view; upload uses
				// the file at path itself.
				path = getPath(context, data.getData());
				Bitmap photo = BitmapUtil.decodeSampledBitmapFromFile(path, 200, 200);
				if (photo != null) {
					iv_image.setImageBitmap(photo);
				}
				break;
			// 调用相册后返回的
			case 1:
				// The gallery result feeds the crop under request code 0, which leads to case 0
				// above.
				startPhotoZoom(data.getData(), this, 0);
				break;
			default:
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
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.create_topic_image:
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 1);
			break;
		case R.id.create_topic_type:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("选择分类");
			// The dialog lists whatever getType has loaded so far, so it can be empty.
			builder.setItems(typeNames.toArray(new String[typeNames.size()]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes both parallel lists; tv_type shows the name and parentId keeps
					// the id.
					parentId = typeIds.get(which);
					tv_type.setText(typeNames.get(which));
				}
			});
			// A button labelled cancel with no listener, so tapping it only closes the dialog.
			builder.setPositiveButton("取消", null);
			builder.create().show();
			break;
		case R.id.create_topic_publish:
			// 没有登录时先去登录
			if (SavaData.getId(context) != null) {
				if (parentId != null) {
					// Shown before the request; both callbacks of create dismiss it.
					dialog.show();
					create();
				} else {
					SystemUtil.showResult(context, "请选择话题分类");
				}
			} else {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
			break;
		default:
			break;
		}
	}
}
