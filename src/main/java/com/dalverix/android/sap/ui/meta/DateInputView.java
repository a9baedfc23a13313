/*
 * A non-focusable text field that shows a date in the style chosen by the DateInput's format code.
 * With no date, it shows the pattern with its date and time letters replaced by dashes.
 * setSelectedDate redraws the text and notifies the listener, and reset restores the date given to
 * the constructor.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.format.DateFormat;
import android.util.TypedValue;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateInputView extends AppCompatEditText {
	
	private Date initialDate;
	private Date selectedDate;
	private DateInput dateInput;
	
	private OnDateChangeListener onDateChangeListener;
	
	public DateInputView(Context context, PersistenceService persistenceService, DataServiceDisplayFragment dataServiceDisplayFragment, Date initialDate, DateInput dateInput) {
		super(context);
		
		this.selectedDate = initialDate;
		this.initialDate = initialDate;
		this.dateInput = dateInput;

		// The stored font size is in sp and is converted to pixels before it is set on the paint.
		float rawTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, persistenceService.getFontSize(), context.getResources().getDisplayMetrics());
        getPaint().setTextSize(rawTextSize);
        
        SimpleDateFormat sdf = getSimpleDateFormat(dateInput);
        // Each of M, d, y, h, m, a, E and H becomes a dash, and other characters stay. Example:
        // "h:mm aa" becomes "-:-- --".
        String valueText = selectedDate == null ? sdf.toPattern().replaceAll("[MdyhmaEH]", "-") : sdf.format(selectedDate);
        setText(valueText);
        
        // in order to disable keyboard
        setFocusable(false);
	}
	
	/**
	 * Goes through setSelectedDate, so it also fires the listener.
	 */
	public void reset() {
		setSelectedDate(initialDate);
	}
	
	/**
	 * Null is allowed and shows the placeholder. The listener fires on every call, even when the
	 * date has not changed.
	 */
	public void setSelectedDate(Date selectedDate) {

        this.selectedDate = selectedDate;
        SimpleDateFormat sdf = getSimpleDateFormat(dateInput);
        String valueText = this.selectedDate == null ? sdf.toPattern().replaceAll("[MdyhmaEH]", "-") : sdf.format(this.selectedDate);
        setText(valueText);
        
        if(onDateChangeListener != null) {
        	onDateChangeListener.dateChanged(this, this.selectedDate);
        }

	}
	
	public Date getSelectedDate() {
		return selectedDate;
	}
	
	/**
	 * Rebuilt on each call because the time part follows the device's current 24-hour setting.
	 * TDMY is date plus time, DMY is date only, MY, Y and W use their own patterns, and T is time
	 * only. Only TDMY and DMY have a day-of-week variant. Any other code, including null, falls
	 * back to day/month/year plus time.
	 */
	private SimpleDateFormat getSimpleDateFormat(DateInput dateInput) {
		String timePattern;
		
		if(DateFormat.is24HourFormat(getContext())) {
			timePattern = "H:mm";
		} else {
			timePattern = "h:mm aa";
		}
		
		SimpleDateFormat sdf;
		if("TDMY".equals(dateInput.getDateFormat())) {
			if (dateInput.isShowDayOfWeek()) {
				String datePattern =  getContext().getResources().getString(R.string.date_format_edmy);
				sdf = new SimpleDateFormat(datePattern + " " + timePattern, Locale.getDefault());
			} else {
				String datePattern =  getContext().getResources().getString(R.string.date_format_dmy);
				sdf = new SimpleDateFormat(datePattern + " " + timePattern, Locale.getDefault());
			}
		} else if("DMY".equals(dateInput.getDateFormat())) {
			if (dateInput.isShowDayOfWeek()) {
				sdf = new SimpleDateFormat(getContext().getResources().getString(R.string.date_format_edmy), Locale.getDefault());
			} else {
				sdf = new SimpleDateFormat(getContext().getResources().getString(R.string.date_format_dmy), Locale.getDefault());
			}
		} else if("MY".equals(dateInput.getDateFormat())) {
			sdf = new SimpleDateFormat(getContext().getResources().getString(R.string.date_format_my), Locale.getDefault());
		} else if("Y".equals(dateInput.getDateFormat())) {
			sdf = new SimpleDateFormat(getContext().getResources().getString(R.string.date_format_y), Locale.getDefault());
		} else if("T".equals(dateInput.getDateFormat())) {
			sdf = new SimpleDateFormat(timePattern, Locale.getDefault());
		} else if("W".equals(dateInput.getDateFormat())) {
			sdf = new SimpleDateFormat(getContext().getResources().getString(R.string.date_format_w), Locale.getDefault());
		} else {
			String datePattern =  getContext().getResources().getString(R.string.date_format_dmy);
			sdf = new SimpleDateFormat(datePattern + " " + timePattern, Locale.getDefault());
		}
		
		return sdf;
		
	}

	public OnDateChangeListener getOnDateChangeListener() {
		return onDateChangeListener;
	}

	public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
		this.onDateChangeListener = onDateChangeListener;
	}
	
	/**
	 * Called after the text has been updated for the new date.
	 */
	public interface OnDateChangeListener {
		public void dateChanged(DateInputView dateInputView, Date newDate);
	}
	
}
