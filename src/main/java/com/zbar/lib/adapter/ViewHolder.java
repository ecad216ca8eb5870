/*
 * Keeps an image view and a title view together for reuse in a list row.
 */
package com.zbar.lib.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
	public ImageView image; 
	public TextView title;
}
