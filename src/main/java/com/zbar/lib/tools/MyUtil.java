/*
 * Unrelated static helpers: a non-empty text check, the current year or month, an EditText watcher
 * that cuts amounts to two decimals, a confirm/cancel dialog, and saving a bitmap as a PNG into
 * the public Pictures folder followed by a media scan.
 */
package com.zbar.lib.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class MyUtil {

	/**
	 * True when the text has content (neither null nor "").
	 */
	public static boolean isNotEmpty(String str) {
		// A string of spaces counts as not empty; only null and the zero-length string fail.
		return str != null && !str.equals("");
	}

	/**
	 * 今天的年("year")或月("month"，从0开始)
	 */
	public static int getData(String field) {
		// Any field other than "year" or "month" returns 0; a null field throws
		// NullPointerException at equals.
		Calendar calendar = Calendar.getInstance();
		if (field.equals("year")) {
			return calendar.get(Calendar.YEAR);
		} else if (field.equals("month")) {
			// Calendar.MONTH counts from 0, so January returns 0.
			return calendar.get(Calendar.MONTH);
		}
		return 0;
	}

	/**
	 * 金额最多保留两位小数
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				int point = text.indexOf('.');
				// text.length() - point - 1 is the number of digits after the point. For "12.345",
				// point is 2 and 6 - 2 - 1 = 3 > 2, so the text becomes substring(0, 5) = "12.34".
				// setText runs this watcher again, but the shortened text has two decimals, so it
				// stops there. The cursor is then moved to the end.
				if (point >= 0 && text.length() - point - 1 > 2) {
					text = text.substring(0, point + 3);
					editText.setText(text);
					editText.setSelection(text.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 确认/取消对话框，确定时调用listener
	 */
	public static void showConfirmCancelDialog(Context context, String title,
			String message, DialogInterface.OnClickListener listener) {
		// The cancel button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", null).show();
	}

	/**
	 * 保存图片到相册（图片目录），并通知媒体库
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The file name is the current time in milliseconds.
		File file = new File(dir, System.currentTimeMillis() + ".png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Returning here skips the media scan, so a failed write is not announced to the media
			// store.
			return;
		}
		// Asks the media scanner to index the new file so gallery apps can list it.
		MediaScannerConnection.scanFile(context,
				new String[] { file.getAbsolutePath() }, null, null);
	}
}
