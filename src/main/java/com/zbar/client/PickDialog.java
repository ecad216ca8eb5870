/*
 * Shows a titled list dialog and reports the user's choice to a PickDialogListener. The
 * constructor wires the views and listeners, and initListViewData must be called afterwards to
 * fill the list; until then no rows appear. A short tap closes the dialog and reports the row. A
 * long press reports the row and leaves the dialog open. The cancel button or a system cancel
 * reports onCancel.
 */
package com.zbar.client;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zbar.lib.yijiepay.R;

import java.util.ArrayList;

/**
 * 带标题的列表选择框，点一项后关闭并回调
 */
public class PickDialog extends Dialog {

	/**
	 * Kept only so initListViewData can build its adapter with it.
	 */
	private Context context;
	private PickDialogListener pickDialogListener;
	private ListView listView;

	public PickDialog(Context context, String title,
			PickDialogListener pickDialogListener) {
		super(context, R.style.blend_theme_dialog);
		this.context = context;
		this.pickDialogListener = pickDialogListener;
		setContentView(R.layout.blend_dialog_preview_layout);
		((TextView) findViewById(R.id.blend_dialog_title)).setText(title);
		findViewById(R.id.blend_dialog_cancle_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel();
					}
				});
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs for the cancel button and for any other cancel, but not after a row tap,
				// because dismiss does not fire the cancel listener.
				PickDialog.this.pickDialogListener.onCancel();
			}
		});
		listView = (ListView) findViewById(R.id.blend_dialog_preview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				// The cast holds because the only adapter ever set here is an ArrayAdapter of
				// strings.
				PickDialog.this.pickDialogListener.onListItemClick(position,
						(String) parent.getItemAtPosition(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				PickDialog.this.pickDialogListener.onListItemLongClick(
						position, (String) parent.getItemAtPosition(position));
				// Returning true consumes the press, so the short-tap handler does not also run
				// and close the dialog.
				return true;
			}
		});
	}

	/**
	 * 加载列表数据
	 */
	public void initListViewData(ArrayList<String> list) {
		listView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.blend_dialog_list_item,
				R.id.blend_dialog_list_item_textview, list));
	}
}
