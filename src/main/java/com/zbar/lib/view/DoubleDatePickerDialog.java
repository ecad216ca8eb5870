/*
 * AlertDialog with two DatePickers from a layout, a start date and an end date, both set to the
 * same given date. The positive button reports both pickers' values in one OnDateSetListener call,
 * and the negative button only lets the dialog close. When isDayVisible is false, the day column
 * of each picker is hidden by looking up the platform's internal view id "day".
 */
package com.zbar.lib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.zbar.lib.yijiepay.R;

/**
 * 选择开始、结束两个日期的对话框
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final DatePicker mDatePicker_start;
	private final DatePicker mDatePicker_end;
	/**
	 * Called without a null check when the positive button is pressed.
	 */
	private final OnDateSetListener mCallBack;

	/**
	 * 确定时回调：开始日期控件、开始年、开始月、开始日，结束日期控件、结束年、结束月、结束日
	 */
	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
				DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
	}

	/**
	 * @param isDayVisible 是否显示“日”，false 时只选年月
	 */
	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean isDayVisible) {
		super(context, theme);
		mCallBack = callBack;
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		View view = LayoutInflater.from(context).inflate(R.layout.date_picker_dialog, null);
		setView(view);
		mDatePicker_start = (DatePicker) view.findViewById(R.id.datePickerStart);
		mDatePicker_end = (DatePicker) view.findViewById(R.id.datePickerEnd);
		// With a null change listener, edits are not reported until the user confirms.
		mDatePicker_start.init(year, monthOfYear, dayOfMonth, null);
		mDatePicker_end.init(year, monthOfYear, dayOfMonth, null);
		if (!isDayVisible) {
			// The framework id is looked up by name at run time; hide() ignores a null result, for
			// example when a picker style has no view with that id.
			int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
			hide(mDatePicker_start.findViewById(dayId));
			hide(mDatePicker_end.findViewById(dayId));
		}
	}

	private void hide(View day) {
		if (day != null) {
			day.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			// Clearing focus makes a picker commit a value still being typed in its text field, so
			// the getters below read it.
			mDatePicker_start.clearFocus();
			mDatePicker_end.clearFocus();
			// Months are 0-based, as DatePicker.getMonth returns them.
			mCallBack.onDateSet(mDatePicker_start, mDatePicker_start.getYear(), mDatePicker_start.getMonth(),
					mDatePicker_start.getDayOfMonth(), mDatePicker_end, mDatePicker_end.getYear(),
					mDatePicker_end.getMonth(), mDatePicker_end.getDayOfMonth());
		}
	}
}
