/*
 * Static helpers for phone and email checks, a marker-prefix scheme for image files, a
 * byte-reversal scheme for cached text, bitmap and drawable conversion and recycling, dp and px
 * conversion, a one-shot layout callback and reading a stream into a string. encryptionImage
 * writes the marker before the image bytes, and decryptionImage drops that many bytes from the
 * start, so files must pass through both. encryptionCache and decryptionCache reverse the bytes
 * around a UTF-8 and ISO-8859-1 conversion, and applying one after the other restores the text.
 */
package com.zbar.lib.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zbar.lib.yijiepay.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全局的一些工具类方法
 * 
 */
@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.FROYO)
public class Utilities {
	private static final String ENCODING = "utf-8";
	/** One char per byte, so reversed UTF-8 bytes survive as text (ASCII reads the same either way). */
	private static final String CARRIER = "ISO-8859-1";
	/**
	 * Its bytes form the prefix that encryptionImage writes and decryptionImage strips, so both
	 * sides depend on the same value.
	 */
	private static final String ENCRYPTION_IMAGE = "imagemark";

	/**
	 * Callback for loadView, called once the view has been laid out.
	 */
	public interface IViewSizeListener {
		public void onRespView(View view);
	}

	/**
	 * 判断字符串是否为号码
	 * 
	 * @param number
	 */
	public static boolean isPhoneNumber(String number) {
		boolean result = false;

		// The length cap uses the trimmed text but the pattern tests the original, so surrounding
		// spaces make the check fail.
		if (!TextUtils.isEmpty(number) && number.trim().length() <= 20) {
			// Accepts an optional leading plus sign or one character from the class [0,9], then 1
			// to 20 digits or hyphens; for example "+86-10-1234" matches and "12a" does not.
			Pattern pattern = Pattern.compile("^((\\+)|[0,9])?(\\d|\\-){1,20}$");
			Matcher matcher = pattern.matcher(number);
			result = matcher.matches();
		}

		return result;
	}

	/**
	 * 判断邮箱是否合法
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}

		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 图片解密方法
	 * 
	 * @param file
	 * @return
	 */
	public static byte[] decryptionImage(File file) {
		byte[] bytes = null;
		try {
			if (file != null) {
				byte[] buffer;
				byte[] strBuf = ENCRYPTION_IMAGE.getBytes();
				int strLen = strBuf.length;
				// The buffer is at least as long as the marker, so the first read has room for the
				// whole prefix.
				int bufSize = Math.max(strLen, 4096);
				FileInputStream inStream = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream(bufSize);
				buffer = new byte[bufSize];
				int len = 0;
				int readIndex = 0;
				while ((len = inStream.read(buffer)) != -1) {
					if (readIndex == 0) {
						// Only the first chunk loses strLen bytes, which drops the marker; later
						// chunks are copied whole.
						bos.write(buffer, strLen, len - strLen);
					} else {
						bos.write(buffer, 0, len);
					}
					readIndex++;
				}
				inStream.close();
				bos.close();
				bytes = bos.toByteArray();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 图片加密方法
	 * 
	 * @param inStream
	 * @param file
	 * @throws IOException
	 */
	public static void encryptionImage(File file, InputStream inStream)
			throws IOException {
		if (file != null && inStream != null) {
			int bufSize = 4096;
			BufferedOutputStream outStream = new BufferedOutputStream(
					new FileOutputStream(file), bufSize);
			byte[] buffer = new byte[1024];
			int len = 0;
			// The marker goes out before any image data, and the caller's stream is closed here
			// once it has been copied.
			outStream.write(ENCRYPTION_IMAGE.getBytes());
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.flush();
			outStream.close();
			inStream.close();
		}
	}

	/**
	 * Applies the same byte reversal as encryptionCache to the text's ISO-8859-1 bytes and reads the
	 * result as UTF-8. Reversing twice restores the byte order.
	 * Null or empty input returns null.
	 */
	public static String decryptionCache(String decryptionCache) {
		String decrypStr = null;
		if (TextUtils.isEmpty(decryptionCache)) {

		} else {
			try {
				// ISO-8859-1 maps each char back to one byte, recovering the reversed bytes, which
				// are reversed again and decoded as UTF-8.
				decrypStr = new String(encryptionCache(decryptionCache
						.getBytes(CARRIER)), ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return decrypStr;
	}

	/**
	 * 加密方法
	 * 
	 * @param encryptionCache
	 *            需要加密的缓存数据
	 */
	public static String encryptionCache(String encryptionCache) {
		String encrypStr = null;
		if (TextUtils.isEmpty(encryptionCache)) {

		} else {
			try {
				encrypStr = new String(encryptionCache(encryptionCache
						.getBytes(ENCODING)), CARRIER);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return encrypStr;
	}

	/**
	 * 加密方法
	 * 
	 * @param cache
	 * @return
	 */
	private static byte[] encryptionCache(byte[] cache) {

		byte[] encrypCache = null;

		if (cache == null || cache.length == 0) {

		} else {

			// The input array is reversed in place and returned; the String overloads pass a fresh
			// array from getBytes, so no caller data changes.
			encrypCache = cache;
			byte tem;
			int length = encrypCache.length;
			// Swaps mirrored pairs up to the midpoint. For the 5 bytes a b c d e, i runs 0 and 1,
			// swapping positions 0 and 4, then 1 and 3, giving e d c b a with the middle byte
			// untouched.
			for (int i = 0; i < length / 2; i++) {
				tem = encrypCache[i];
				encrypCache[i] = encrypCache[length - i - 1];
				encrypCache[encrypCache.length - i - 1] = tem;
			}
		}
		return encrypCache;
	}

	/**
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable == null) {
		} else {
			// The cast assumes a BitmapDrawable; any other drawable type throws
			// ClassCastException.
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		return bitmap;
	}

	/**
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		Drawable drawable = null;
		if (bitmap == null) {
		} else {
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	/**
	 * 回收缓存资源
	 * 
	 * @param animDrawable
	 */
	public static void recycleAnimationDrawable(AnimationDrawable animDrawable) {
		if (animDrawable != null) {

			// The animation is stopped before its frame bitmaps are recycled.
			animDrawable.stop();

			Drawable drawable;
			Bitmap bitmap;
			int length = animDrawable.getNumberOfFrames();
			for (int i = 0; i < length; i++) {
				drawable = animDrawable.getFrame(i);
				bitmap = Utilities.drawableToBitmap(drawable);

				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}

				// Detaches each frame, and then the animation, from whatever was registered to
				// redraw it.
				drawable.setCallback(null);
			}

			animDrawable.setCallback(null);
		}
	}

	/**
	 * 将byte转化为文件
	 * 
	 * @param bytes
	 * @param fileName
	 * @return
	 */
	public static File byteToFile(Context context, byte[] bytes, String fileName) {
		File file = null;
		BufferedOutputStream outStream = null;
		try {
			file = new File(FileManager.getInstance(context).getCacheFolder(),
					fileName);
			// The file goes in FileManager's cache folder under fileName, and existing content is
			// overwritten. On failure the stack trace is printed and the File is still returned,
			// or null if it was never built.
			if (!file.exists()) {
				file.createNewFile();
			}
			outStream = new BufferedOutputStream(new FileOutputStream(file));
			outStream.write(bytes);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	public static int getCircleGrayColor(Context context) {
		return context.getResources().getColor(R.color.gold);
	}

	public static int getCircleWhiteColor(Context context) {
		return context.getResources().getColor(R.color.white);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 根据分辨率单位 dp 转换成 px(像素)
	 * 
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: at density 2.0, 10.3dp gives 20.6 + 0.5 = 21.1, returned
		// as 21.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据分辨率单位 px(像素) 转换成 dp
	 * 
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding: 15px at density 2.0 gives 7.5 + 0.5 = 8.0, returned as 8.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * view大小加载完成后监听
	 * 
	 * @param v
	 * @param l
	 */
	@SuppressWarnings("deprecation")
	public static void loadView(final View v, final IViewSizeListener l) {
		v.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself first, so onRespView fires only for the
						// first layout pass.
						v.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						l.onRespView(v);
					}
				});
	}

	public static String inStreamToString(InputStream inStream) {

		String jsonData = null;
		if (inStream == null) {

		} else {
			// read input stream line by line
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inStream));
			String line;
			StringBuilder content = new StringBuilder();
			try {
				while ((line = reader.readLine()) != null)
					content.append(line + "\n");

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			jsonData = content.toString();
		}
		return jsonData;
	}

}
