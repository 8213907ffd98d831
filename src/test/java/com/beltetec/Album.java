package com.beltetec;

import java.io.File;
import java.io.FileOutputStream;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's picture album (MediaStore, authority "media") for the tests: content://media/.../N answers the path of
 * the Nth picture made by put(), any other Uri all of them.
 */
public class Album extends ContentProvider {

	static String[] paths = {};

	/** Makes n small pictures on the device and serves them as the album. */
	public static String[] put(int n) throws Exception {
		paths = new String[n];
		for (int i = 0; i < n; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + i + ".png");
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			f.setLastModified(1000000L * (n - i));
			paths[i] = f.getPath();
		}
		Robolectric.setupContentProvider(Album.class, "media");
		return paths;
	}

	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		for (String p : uri.getLastPathSegment().matches("\\d+") ? new String[] { paths[Integer.parseInt(uri.getLastPathSegment())] } : paths)
			c.addRow(new Object[] { p });
		return c;
	}

	public String getType(Uri uri) {
		return "image/png";
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
