/*
 * Callbacks a PickDialog makes for a row tap, a row long press and a cancel.
 */
package com.zbar.client;

/**
 * 选择框的回调
 */
public interface PickDialogListener {

	public void onLeftBtnClick();

	public void onRightBtnClick();

	public void onListItemClick(int position, String string);

	public void onListItemLongClick(int position, String string);

	public void onCancel();
}
