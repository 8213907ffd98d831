/*
 * Lists every image in external media storage as a grid, newest first, and lets the user pick
 * images up to a total of nine. The "size" extra is the number already chosen, and each tap raises
 * or lowers that count. current marks which grid positions are chosen, and cancle drives the
 * on/off toggle. Confirm returns the chosen paths under "my_list" with "count". Preview sends the
 * same paths to PreviewActivity and, on its result, passes that result back and closes.
 */
package com.beltetec.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选取图片
 */
public class SelectPictureActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled by listAlldir. Its indexes match those of current, cancle and the adapter's grid
	 * positions.
	 */
	private List<File> list;
	private GridView mGridView;
	private SelectPictureAdapter adapter;
	private Context context;
	private TextView tv_sure;
	private TextView tv_back;
	private TextView tv_preview;
	/**
	 * A nonzero entry at k means list.get(k) is chosen. It stores position + 1, so position 0 is
	 * stored as 1 and still reads as chosen.
	 */
	private int[] current;
	/**
	 * Becomes false once position 0 is chosen. While it stays true, choosing any other cell writes
	 * 0 into current[0].
	 */
	private boolean flag = true;
	/**
	 * Starts at the incoming count, so the cap of nine includes earlier picks. For example,
	 * starting at 3 allows six more picks here.
	 */
	private int size;
	/**
	 * -1 marks a chosen position. Any other value means the next tap chooses it.
	 */
	private int[] cancle;
	private List<String> imageUrlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_picture);
		Intent intent = getIntent();
		size = intent.getIntExtra("size", 0);
		context = this;
		initWidgets();
		tv_sure.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_preview.setOnClickListener(this);
		list = listAlldir();
		current = new int[list.size()];
		cancle = new int[list.size()];
		adapter = new SelectPictureAdapter(list, context);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getChildAt takes an index among visible children only. For example, position 14
				// with first visible position 12 gives child 2.
				View layout = mGridView.getChildAt(position
						- mGridView.getFirstVisiblePosition());
				ImageView imageView = (ImageView) layout
						.findViewById(R.id.grid_item_circle);
				adapter.setFlag(true);
				System.out.println("length = " + cancle.length);
				{
					// A second tap on a chosen cell clears both markers and lowers the count.
					if (cancle[position] == -1) {
						imageView.setImageResource(R.drawable.xuan);
						current[position] = 0;
						cancle[position] = 0;
						--size;
					} else {
						// The check comes before the increment, so a count of 8 allows one more
						// pick to reach 9. At 9, a tap only shows the limit toast.
						if (size < 9) {
							++size;
							if (position == 0) {
								flag = false;
								current[position] = position + 1;
								cancle[position] = -1;
								adapter.setCurrent(current);
								imageView.setImageResource(R.drawable.select);
							} else {
								if (flag) {
									current[0] = 0;
								}
								cancle[position] = -1;
								current[position] = position + 1;
								adapter.setCurrent(current);
								imageView.setImageResource(R.drawable.select);
							}
						} else {
							Toast.makeText(SelectPictureActivity.this, "最多选择9张图片",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Confirm is enabled only while the count differs from the starting "size", so at
				// least one pick must have changed on this screen.
				if (size - getIntent().getIntExtra("size", 0) != 0) {
					tv_sure.setEnabled(true);
				} else {
					tv_sure.setEnabled(false);
				}
			}
		});
	}

	private void initWidgets() {
		mGridView = (GridView) findViewById(R.id.select_picture_grid);
		tv_sure = (TextView) findViewById(R.id.picture_sure);
		tv_back = (TextView) findViewById(R.id.back);
		tv_preview = (TextView) findViewById(R.id.picture_preview);
	}

	public List<File> listAlldir() {
		// The intent is never started; it only supplies the external images content URI for the
		// query.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri mImgUri = intent.getData();
		List<File> list = new ArrayList<File>();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(mImgUri, proj, null, null,
				null);
		// The single projected column is the file path, and each row becomes one File.
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			File file = new File(path);
			list.add(file);
		}
		cursor.close();
		// Orders newest first by modification time.
		Collections.sort(list, new FileComparator());
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			// Request 0 is the preview started from onClick. Its "previewlist" is passed back as
			// "my_list" with its "count", and this screen then closes as well.
			case 0:
				Intent intent = new Intent();
				Bundle bundle = data.getExtras();
				ArrayList previewList = bundle
						.getParcelableArrayList("previewlist");
				Bundle bn = new Bundle();
				bn.putParcelableArrayList("my_list", previewList);
				bn.putInt("count", bundle.getInt("count", 0));
				intent.putExtras(bn);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}
		}
	}

	public class FileComparator implements Comparator<File> {
		/**
		 * Sorts in descending order: an older o1 returns 1 and goes after o2, and equal times
		 * return 0.
		 */
		public int compare(File o1, File o2) {
			if (o1.lastModified() < o2.lastModified()) {
				return 1;
			} else {
				return o1.lastModified() == o2.lastModified() ? 0 : -1;
			}
		}
	}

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
		case R.id.picture_sure:
			imageUrlList.clear();
			Bundle bundle = new Bundle();
			ArrayList al = new ArrayList();
			Intent intent = new Intent();
			// Collects the path of every position whose current entry is nonzero, in grid order.
			for (int k = 0; k < list.size(); k++) {
				if (current[k] != 0) {
					imageUrlList.add(list.get(k).getPath());
				}
			}
			// al gets one element, the whole path list, so "my_list" holds a list whose first
			// entry is the list of paths.
			al.add(imageUrlList);
			bundle.putParcelableArrayList("my_list", al);
			bundle.putInt("count", imageUrlList.size());
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.picture_preview:
			imageUrlList.clear();
			if (size - getIntent().getIntExtra("size", 0) != 0) {
				Intent preview = new Intent(this, PreviewActivity.class);
				for (int i = 0; i < list.size(); i++) {
					if (current[i] != 0) {
						imageUrlList.add(list.get(i).getPath());
					}
				}
				for (int i = 0; i < imageUrlList.size(); i++) {
					// Paths go out as numbered extras "imageurl0", "imageurl1" and so on, with
					// "size" as the count. TopicImagePreviewActivity reads the same scheme.
					preview.putExtra("imageurl" + i, imageUrlList.get(i));
				}
				preview.putExtra("size", imageUrlList.size());
				startActivityForResult(preview, 0);
				SelectPictureActivity.this.overridePendingTransition(
						R.anim.enter_from_right_to_defaut,
						R.anim.enter_from_right_to_left);
			} else {
				Toast.makeText(context, "请先选择图片", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
