/*
 * Full-screen viewer that decodes the byte array in the "bitmap" extra with BitmapFactory and
 * shows the resulting image; any format BitmapFactory can decode works.
 */
package com.zbar.lib;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.zbar.lib.yijiepay.R;

/**
 * 放大查看二维码: shows the PNG bytes passed in extra "bitmap".
 */
public class Picture_View_Activity extends Activity {

	private ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_view);
		iv = (ImageView) findViewById(R.id.iv);
		byte[] bitmapByte = getIntent().getByteArrayExtra("bitmap");
		// The whole array is decoded, from offset 0 to its length.
		iv.setImageBitmap(BitmapFactory.decodeByteArray(bitmapByte, 0,
				bitmapByte.length));
	}

}
