package com.beltetec.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Bitmap decoding, scaling, cropping and blurring.
 */
public class BitmapUtil {

	/**
	 * The largest power of two by which the image can be shrunk and still be at least
	 * reqWidth x reqHeight.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes the image file at path, sampled down to about reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes the stream, sampled down to about reqWidth x reqHeight. The stream is read once,
	 * into memory, and decoded from there twice.
	 */
	public static Bitmap decodeSampledBitmapFromInput(InputStream is, int reqWidth, int reqHeight) {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * A chat picture from its file, sampled down to about width x height.
	 */
	public static Bitmap readBitmap(String path, int width, int height, Context context) {
		return decodeSampledBitmapFromFile(path, width, height);
	}

	/**
	 * The bitmap scaled to newWidth x newHeight.
	 */
	public static Bitmap zoomDrawable(Bitmap bitmap, int newWidth, float newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) newWidth / width, newHeight / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * The largest centred square of the bitmap.
	 */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int wh = w > h ? h : w;
		int retX = w > h ? (w - h) / 2 : 0;
		int retY = w > h ? 0 : (h - w) / 2;
		return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
	}

	/**
	 * A blurred copy of the bitmap, by RenderScript's blur (API 17 and up) at its largest radius,
	 * 25.
	 */
	@TargetApi(17)
	public static Bitmap fastblurSDK17(Bitmap sentBitmap, Context context) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		RenderScript rs = RenderScript.create(context);
		Allocation input = Allocation.createFromBitmap(rs, bitmap);
		Allocation output = Allocation.createTyped(rs, input.getType());
		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		script.setRadius(25f);
		script.setInput(input);
		script.forEach(output);
		output.copyTo(bitmap);
		input.destroy();
		output.destroy();
		script.destroy();
		rs.destroy();
		return bitmap;
	}

	/**
	 * A blurred copy of the bitmap: a box blur of the given radius, across and then down, alpha
	 * kept.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		bitmap.setPixels(blurRows(blurRows(pix, w, h, radius), h, w, radius), 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Blurs each of the h rows of w pixels, and returns the result turned, as w rows of h. */
	private static int[] blurRows(int[] pix, int w, int h, int radius) {
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int r = 0, g = 0, b = 0, n = 0;
				for (int i = Math.max(0, x - radius); i <= Math.min(w - 1, x + radius); i++) {
					int p = pix[y * w + i];
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[x * h + y] = (pix[y * w + x] & 0xff000000) | (r / n << 16) | (g / n << 8) | b / n;
			}
		}
		return out;
	}
}
