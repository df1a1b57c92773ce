/*
 * Dialog wrapping a DatePicker set to the given date; the OK and cancel buttons both go through
 * onClick, and only OK reads the picker and reports to the listener before closing.
 */
package com.lanvora.shouji.student.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.lanvora.shouji.student.R;

/**
 * 选择日期的对话框（出生日期）
 * 点确定时把选中的年、月（从0开始）、日交给OnDateSetListener，点取消只关闭
 */
public class DatePickerView extends Dialog implements View.OnClickListener {

	private DatePicker datePicker;
	private OnDateSetListener mListener;

	/**
	 * @param monthOfYear 从0开始的月份，与Calendar.MONTH相同
	 */
	public DatePickerView(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, R.style.dialog);
		this.mListener = listener;
		setContentView(R.layout.date_picker_dialog);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		// No change listener is passed; the date is read only when OK is pressed.
		datePicker.init(year, monthOfYear, dayOfMonth, null);
		findViewById(R.id.date_picker_ok).setOnClickListener(this);
		findViewById(R.id.date_picker_cancel).setOnClickListener(this);
	}

	/**
	 * 显示对话框
	 */
	public void myShow() {
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_picker_ok:
			// Clearing focus commits a value still being typed into the picker's text field before
			// it is read.
			datePicker.clearFocus();
			if (mListener != null) {
				// Month stays zero-based, so March arrives as 2.
				mListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			}
			dismiss();
			break;
		case R.id.date_picker_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}
}
