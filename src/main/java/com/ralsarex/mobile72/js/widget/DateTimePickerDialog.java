package com.ralsarex.mobile72.js.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the time of a timed send. "确定" writes the picked time as "yyyy-MM-dd HH:mm" into the
 * view given to dateTimePicKDialog and ticks the timed-send check box (if one was set); "取消"
 * only closes the dialog.
 */
public class DateTimePickerDialog extends Dialog {

	private CheckBox checkBox;

	public DateTimePickerDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	/** Shows the pickers, starting offsetMinutes after now (0: now). */
	public void dateTimePicKDialog(final TextView target, int offsetMinutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, offsetMinutes);
		final DatePicker date = new DatePicker(getContext());
		date.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker time = new TimePicker(getContext());
		time.setIs24HourView(true);
		time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(c.get(Calendar.MINUTE));
		Button ok = new Button(getContext());
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				target.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", date.getYear(),
						date.getMonth() + 1, date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute()));
				if (checkBox != null) {
					checkBox.setChecked(true);
				}
				dismiss();
			}
		});
		Button cancel = new Button(getContext());
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout buttons = new LinearLayout(getContext());
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(date);
		content.addView(time);
		content.addView(buttons);
		setTitle("定时发送");
		setContentView(content);
		show();
	}
}
