/*
 * Replaces the small outside helper com.androidzhang.zxingframe.BitmapUtil: createQRCode makes a square
 * QR code with zxing, through the printer stand-in's BarcodeCreater.
 */
package com.androidzhang.zxingframe;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.zkc.helper.printer.BarcodeCreater;

public class BitmapUtil {
	/** A widthAndHeight-pixel square QR code of str, black on white. */
	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		return BarcodeCreater.encode2dAsBitmap(str, widthAndHeight, widthAndHeight, 2);
	}
}
