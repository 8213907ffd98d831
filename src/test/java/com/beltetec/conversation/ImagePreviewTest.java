/*
 * Opens the detail screen of house 601, taps its first gallery image, and checks the full-screen
 * preview's page counter and the toast at the last page. It then checks that saving adds exactly
 * one file to belteTec/image on external storage.
 */
package com.beltetec.conversation;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.newhouse.HouseDetailActivity;

/** Job 49 of jobs.md: a house's gallery image shown full screen, paged, and saved to belteTec/image. */
public class ImagePreviewTest extends AppTest {

	@Test
	public void job49_viewAndSaveImage() throws Exception {
		final HouseDetailActivity d = start(HouseDetailActivity.class,
				new Intent(context(), HouseDetailActivity.class).putExtra("id", "601").putExtra("title", "天府新城"));
		final ViewPager gallery = (ViewPager) d.findViewById(R.id.media_path);
		waitFor("the gallery", () -> gallery.getAdapter() != null);
		View root = d.getWindow().getDecorView();
		// Measuring and laying out the window at 1080 by 1920 gives the gallery pager its child
		// views. The click on child 0 needs one to exist.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		gallery.getChildAt(0).performClick();
		TopicImagePreviewActivity p = next(d);
		TextView num = (TextView) p.findViewById(R.id.topic_image_preview_num);
		assertEquals("1/4", num.getText().toString());
		((ViewPager) p.findViewById(R.id.topic_image_preview_pager)).setCurrentItem(3);
		assertEquals("4/4", num.getText().toString());
		assertEquals("这是最后一张了", toast());

		File dir = new File(Environment.getExternalStorageDirectory(), "belteTec/image");
		// Files already in the folder are counted first, so the check after saving holds however
		// many images are there. A folder that does not exist counts as zero.
		int saved = dir.exists() ? dir.listFiles().length : 0;
		click(p, R.id.down_load_picture);
		assertEquals("正在保存图片...", toast());
		waitFor("the saved image", () -> toast().equals("图片已保存至" + dir.getPath()));
		assertEquals(saved + 1, dir.listFiles().length);
	}
}
