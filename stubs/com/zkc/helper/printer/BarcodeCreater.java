/*
 * Stands in for the receipt-printer SDK's BarcodeCreater (com.zkc.helper.printer): makes real QR codes
 * with zxing and saves them as image files.
 */
package com.zkc.helper.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BarcodeCreater {
	/**
	 * A width x height QR code of contents, black on white, or null when it cannot be made. The last
	 * argument is the code type of the SDK; the app always passes 2, a QR code, which is all this makes.
	 */
	public static Bitmap encode2dAsBitmap(String contents, int desiredWidth, int desiredHeight, int barcodeType) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hints);
		} catch (WriterException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Writes the bitmap as a JPEG named fileName in external storage; false when it cannot. */
	public static boolean saveBitmap2file(Bitmap bmp, String fileName) {
		if (bmp == null) {
			return false;
		}
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
