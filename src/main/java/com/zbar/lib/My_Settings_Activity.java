/*
 * Shows a bare activity with no layout of its own.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;

public class My_Settings_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

}
