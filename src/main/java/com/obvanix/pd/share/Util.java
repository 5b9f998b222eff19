package com.obvanix.pd.share;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.ByteArrayOutputStream;

/**
 * 分享用的小工具。
 */
public class Util {

	/**
	 * Compresses the bitmap as a quality 100 PNG (the WeChat thumbnail data). With needRecycle the
	 * bitmap is recycled afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			PDLog.e(e);
		}
		return result;
	}
}
