/*
 * Shows a dialog whose pickers depend on the date format code of a DateInput, and reports the
 * user's choice to a callback. The constructor builds a scrollable vertical layout and the Set,
 * Reset, Clear and Cancel buttons once, then calls updateDateTime, which can be called again to
 * rebuild the pickers in place for another input and value. updateDateTime stores the input,
 * callback and pickers in fields that onClick later reads, so the pickers held must match the
 * current format when a button is pressed. Each button dismisses the dialog before calling exactly
 * one callback method.
 */
package com.dalverix.android.sap.ui.meta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.dalverix.android.sap.R;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Both are replaced on every updateDateTime call; onClick reads them to decide which picker
     * values to read and whom to notify.
     */
    private DateTimePickerDialogCallback callback;
    private DateInput dateInput;

    private LinearLayout mainLayout;
    /**
     * Null when the current format shows no date picker (T, W); set anew by each updateDateTime.
     */
    private DatePicker datePicker;
    /**
     * Null for the DMY, MY and Y formats.
     */
    private TimePicker timePicker;
    /**
     * Created once in the constructor and re-added to mainLayout on every rebuild, so their ids
     * and listeners survive updateDateTime.
     */
    private Button setButton;
    private Button resetButton;
    private Button clearButton;
    private Button cancelButton;

    public DateTimePickerDialog(final Context context, final Date dateTime,
                                final DateInput dateInput, final DateTimePickerDialogCallback callback) {
        super(context);

        this.mainLayout = new LinearLayout(context);
        this.mainLayout.setOrientation(LinearLayout.VERTICAL);
        this.mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mainLayout.setGravity(Gravity.CENTER);
        // The ScrollView keeps the pickers and all four buttons reachable when they exceed the
        // dialog height.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(this.mainLayout);
        this.setView(scrollView);

        // The id is what onClick switches on, so both the id and the listener must be set for a
        // button to work.
        this.setButton = new AppCompatButton(this.getContext());
        this.setButton.setId(R.id.date_input_dialog_button_set);
        this.setButton.setText(context.getText(R.string.set));
        this.setButton.setOnClickListener(this);

        this.resetButton = new AppCompatButton(this.getContext());
        this.resetButton.setId(R.id.date_input_dialog_button_reset);
        this.resetButton.setText(context.getText(R.string.reset));
        this.resetButton.setOnClickListener(this);

        this.clearButton = new AppCompatButton(this.getContext());
        this.clearButton.setId(R.id.date_input_dialog_button_clear);
        this.clearButton.setText(context.getText(R.string.clear));
        this.clearButton.setOnClickListener(this);

        this.cancelButton = new AppCompatButton(this.getContext());
        this.cancelButton.setId(R.id.date_input_dialog_button_cancel);
        this.cancelButton.setText(context.getText(R.string.cancel));
        this.cancelButton.setOnClickListener(this);

        // mainLayout must already exist here because updateDateTime clears and refills it.
        this.updateDateTime(dateInput, dateTime, callback);
    }

    @Override
    public void onClick(final View view) {
        // Cancel has no case of its own; it and any other id fall to the default branch and report
        // onCancel.
        switch (view.getId()) {
            case R.id.date_input_dialog_button_set:
                // get the date / time and tell callback
                Calendar calendar = Calendar.getInstance();
                if ("DMY".equals(this.dateInput.getDateFormat())) {
                    calendar.set(Calendar.YEAR, this.datePicker.getYear());
                    calendar.set(Calendar.MONTH, this.datePicker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, this.datePicker.getDayOfMonth());
                } else if ("MY".equals(this.dateInput.getDateFormat())) {
                    // The day is parked at 1 before month and year change so a lenient Calendar
                    // cannot roll into the next month, then restored clamped to the new month's
                    // length: on the 31st with April chosen, day becomes 1, month April, then
                    // min(31, 30) = 30.
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, this.datePicker.getMonth());
                    calendar.set(Calendar.YEAR, this.datePicker.getYear());
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                } else if ("Y".equals(this.dateInput.getDateFormat())) {
                    calendar.set(Calendar.YEAR, this.datePicker.getYear());
                } else if ("T".equals(this.dateInput.getDateFormat())) {
                    calendar.set(Calendar.HOUR_OF_DAY, this.timePicker.getCurrentHour());
                    calendar.set(Calendar.MINUTE, this.timePicker.getCurrentMinute());
                } else if ("W".equals(this.dateInput.getDateFormat())) {
                    calendar.set(Calendar.HOUR_OF_DAY, this.timePicker.getCurrentHour());
                    calendar.set(Calendar.MINUTE, this.timePicker.getCurrentMinute());
                } else {
                    calendar.set(Calendar.YEAR, this.datePicker.getYear());
                    calendar.set(Calendar.MONTH, this.datePicker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, this.datePicker.getDayOfMonth());
                    calendar.set(Calendar.HOUR_OF_DAY, this.timePicker.getCurrentHour());
                    calendar.set(Calendar.MINUTE, this.timePicker.getCurrentMinute());
                }
                // Every branch dismisses before notifying, so the callback runs with the dialog
                // already closed.
                this.dismiss();
                this.callback.onDateSet(calendar.getTime());
                break;
            case R.id.date_input_dialog_button_reset:
                this.dismiss();
                this.callback.onReset();
                break;
            case R.id.date_input_dialog_button_clear:
                this.dismiss();
                this.callback.onClear();
                break;
            default:
                this.dismiss();
                this.callback.onCancel();
                break;
        }
    }

    /**
     * Rebuilds the dialog content for one format: removes all views, creates the needed pickers
     * from the value (or now when it is null), snaps the minute to the increment, re-adds the four
     * buttons, then applies padding, calendar-view visibility and the minute listener. It must run
     * before onClick is used, since it sets the fields onClick reads.
     */
    @SuppressLint("NewApi")
    public void updateDateTime(final DateInput dateInput, final Date dateTime,
                               final DateTimePickerDialogCallback callback) {
        this.callback = callback;
        this.dateInput = dateInput;
        // Cleared so the null checks further down only see pickers created for this format, not
        // ones left from an earlier call.
        this.datePicker = null;
        this.timePicker = null;

        this.mainLayout.removeAllViews();
        // A null dateTime leaves the calendar at now, which becomes the initial picker value.
        Calendar initCalendar = Calendar.getInstance();
        if (dateTime != null) {
            initCalendar.setTime(dateTime);
        }

        int dateTimePickerPadding = this.getContext().getResources().getDimensionPixelSize(R.dimen.date_input_dialog_datetime_picker_padding);
        int buttonsSpace = this.getContext().getResources().getDimensionPixelSize(R.dimen.date_input_dialog_buttons_space);
        int buttonHMargin = this.getContext().getResources().getDimensionPixelSize(R.dimen.date_input_dialog_button_hmargin);

        // add view for specific format
        if ("DMY".equals(dateInput.getDateFormat())) {
            this.datePicker = (DatePicker) this.getLayoutInflater().inflate(R.layout.datepicker_spinner, null, false);
            this.datePicker.updateDate(initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH), initCalendar.get(Calendar.DAY_OF_MONTH));
            this.mainLayout.addView(this.datePicker);
        } else if ("MY".equals(dateInput.getDateFormat())) {
            this.datePicker = (DatePicker) this.getLayoutInflater().inflate(R.layout.datepicker_spinner, null, false);
            this.datePicker.updateDate(initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH), initCalendar.get(Calendar.DAY_OF_MONTH));
            // Keeps month and year and removes the day spinner from the inflated picker.
            this.setPickers(this.datePicker, false, true, true);
            this.mainLayout.addView(this.datePicker);
        } else if ("Y".equals(dateInput.getDateFormat())) {
            this.datePicker = (DatePicker) this.getLayoutInflater().inflate(R.layout.datepicker_spinner, null, false);
            this.datePicker.updateDate(initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH), initCalendar.get(Calendar.DAY_OF_MONTH));
            // Keeps only the year spinner.
            this.setPickers(this.datePicker, false, false, true);
            this.mainLayout.addView(this.datePicker);
        } else if ("T".equals(dateInput.getDateFormat())) {
            this.timePicker = (TimePicker) this.getLayoutInflater().inflate(R.layout.timepicker_spinner, null, false);
            // Follows the device's 12/24-hour setting, whereas W below always uses the 24-hour
            // view.
            this.timePicker.setIs24HourView(DateFormat.is24HourFormat(this.getContext()));
            this.timePicker.setCurrentHour(initCalendar.get(Calendar.HOUR_OF_DAY));
            this.timePicker.setCurrentMinute(initCalendar.get(Calendar.MINUTE));
            this.mainLayout.addView(this.timePicker);
        } else if ("W".equals(dateInput.getDateFormat())) {
            //set time picker
            this.timePicker = (TimePicker) this.getLayoutInflater().inflate(R.layout.timepicker_spinner, null, false);
            this.timePicker.setIs24HourView(true);
            if (dateTime != null) {
                this.timePicker.setCurrentHour(initCalendar.get(Calendar.HOUR_OF_DAY));
                this.timePicker.setCurrentMinute(initCalendar.get(Calendar.MINUTE));
            } else {
                this.timePicker.setCurrentHour(0);
                this.timePicker.setCurrentMinute(0);
            }
            this.mainLayout.addView(this.timePicker);
        } else {
            this.datePicker = (DatePicker) this.getLayoutInflater().inflate(R.layout.datepicker_spinner, null, false);
            this.datePicker.updateDate(initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH), initCalendar.get(Calendar.DAY_OF_MONTH));
            this.mainLayout.addView(this.datePicker);
            this.timePicker = (TimePicker) this.getLayoutInflater().inflate(R.layout.timepicker_spinner, null, false);
            this.timePicker.setIs24HourView(DateFormat.is24HourFormat(this.getContext()));
            this.timePicker.setCurrentHour(initCalendar.get(Calendar.HOUR_OF_DAY));
            this.timePicker.setCurrentMinute(initCalendar.get(Calendar.MINUTE));
            this.mainLayout.addView(this.timePicker);
        }

        // set minute increment for time picker, if defined
        if (this.timePicker != null && dateInput.getMinuteIncrement() > 0) {
            int currentMinute = this.timePicker.getCurrentMinute();
            int minuteIncrement = dateInput.getMinuteIncrement();
            int mod = currentMinute % minuteIncrement;
            if (mod != 0) {
                currentMinute = currentMinute / minuteIncrement * minuteIncrement;
                if (mod > minuteIncrement / 2) {
                    currentMinute += minuteIncrement;
                    if (currentMinute >= 60) {
                        int currentHour = this.timePicker.getCurrentHour();
                        currentHour += 1;
                        // Only the hour wraps from 23 to 0; the time picker holds no date to
                        // advance.
                        if (currentHour > 23) {
                            currentHour = 0;
                        }
                        this.timePicker.setCurrentHour(currentHour);
                        currentMinute -= 60;
                    }
                }
                this.timePicker.setCurrentMinute(currentMinute);
            }
        }

        // add buttons
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(buttonHMargin, buttonsSpace, buttonHMargin, 0);
        this.setButton.setLayoutParams(params);
        this.mainLayout.addView(this.setButton);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(buttonHMargin, 0, buttonHMargin, 0);
        this.resetButton.setLayoutParams(params);
        this.mainLayout.addView(this.resetButton);

        // Clear shares Reset's params object, giving it the same side-only margins.
        this.clearButton.setLayoutParams(params);
        this.mainLayout.addView(this.clearButton);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(buttonHMargin, 0, buttonHMargin, buttonsSpace);
        this.cancelButton.setLayoutParams(params);
        this.mainLayout.addView(this.cancelButton);

        // set padding and calendar view property for date picker
        if (this.datePicker != null) {
            this.datePicker.setPadding(dateTimePickerPadding, dateTimePickerPadding, dateTimePickerPadding, dateTimePickerPadding);
            // The calendar view is turned off for month-year and year-only formats, whose day
            // spinner has been removed; other formats follow the resource flag.
            if ("MY".equals(dateInput.getDateFormat()) || "Y".equals(dateInput.getDateFormat())) {
                this.datePicker.setCalendarViewShown(false);
            } else {
                this.datePicker.setCalendarViewShown(this.getContext().getResources().getBoolean(R.bool.date_picker_has_calendar));
            }
        }

        // set padding and listener for time picker (incl. minute increment)
        if (this.timePicker != null) {
            this.timePicker.setPadding(dateTimePickerPadding, dateTimePickerPadding, dateTimePickerPadding, dateTimePickerPadding);

            // The minute spinner is found by position in the TimePicker's internal views: child 0,
            // one extra level on API 17 and later, then the third child; the NumberPicker cast
            // depends on that layout.
            if (dateInput.getMinuteIncrement() > 0) {
                LinearLayout timePickerLayout = (LinearLayout) this.timePicker.getChildAt(0);
                if (Build.VERSION.SDK_INT >= 17) timePickerLayout = (LinearLayout) timePickerLayout.getChildAt(0);
                LinearLayout minutePicker = (LinearLayout) timePickerLayout.getChildAt(2);
                ((NumberPicker) minutePicker).setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(final NumberPicker numberPicker, final int oldValue, final int newValue) {
                        int minute = newValue;
                        int minuteIncrement = DateTimePickerDialog.this.dateInput.getMinuteIncrement();
                        int mod = minute % minuteIncrement;
                        if (mod != 0) {
                            int hour = timePicker.getCurrentHour();
                            boolean up = (oldValue + 1 == newValue || (oldValue == 59 && newValue == 0));
                            if (up) {
                                if ((oldValue + minuteIncrement) >= 60) {
                                    hour += 1;
                                }
                                if (hour > 23) {
                                    hour = 0;
                                }
                            } else {
                                if ((oldValue - minuteIncrement) < 0) {
                                    hour -= 1;
                                }
                                if (hour < 0) {
                                    // Wraps an hour of -1 to 23.
                                    hour = 23 + 1 + hour;
                                }
                            }
                            timePicker.setCurrentHour(hour);
                            int adder = (up ? 1 : 0);
                            timePicker.setCurrentMinute((minute / minuteIncrement + adder) * minuteIncrement);
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes the day, month or year spinner from a DatePicker when its flag is false. It first
     * works out the on-screen order of the three fields from the locale's date pattern and uses
     * that order as the spinners' positions.
     */
    private void setPickers(final DatePicker datePicker, final boolean mDays, final boolean mMonth, final boolean mYear) {

        // get the date format to determine order of members
        java.text.DateFormat _format;
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] months = symbols.getShortMonths();
        if (months[0].startsWith("1")) { // months are shown as numbers: use the numeric date format
            _format = DateFormat.getDateFormat(this.getContext());
        } else {
            _format = DateFormat.getMediumDateFormat(this.getContext());
        }
        String pattern;
        if (_format instanceof SimpleDateFormat) {
            pattern = ((SimpleDateFormat) _format).toPattern();
        } else {
            // Fallback when the format is not a SimpleDateFormat: the locale's field order
            // characters serve as the pattern.
            pattern = new String(DateFormat.getDateFormatOrder(this.getContext()));
        }

        // Find the indexes of the three pickers
        int idxFirst = -1;
        int idxMid = -1;
        int idxLast = -1;

        int patIx = 0;
        int currIx = 0;
        boolean inQuote = false;
        while (patIx < pattern.length()) {
            char patChar = pattern.charAt(patIx++);
            // Quoted literal text is skipped so letters inside quotes are not counted as fields;
            // the closing quote itself falls through and matches no field.
            if (patChar == '\'') {
                inQuote = !inQuote;
            }
            if (inQuote) {
                continue;
            }
            if (patChar == 'd' && idxFirst < 0) {
                idxFirst = currIx++;
            } else if ((patChar == 'M' || patChar == 'L') && idxMid < 0) {
                idxMid = currIx++;
            } else if (patChar == 'y' && idxLast < 0) {
                idxLast = currIx++;
            }
        }

        // The spinners container sits two levels inside the DatePicker.
        LinearLayout mSpinners = (LinearLayout) ((LinearLayout) datePicker.getChildAt(0)).getChildAt(0);

        // Re-order if some should be invisible
        if (!mDays) {
            mSpinners.removeViewAt(idxFirst);
            if (idxMid > idxFirst) {
                idxMid--;
            }
            if (idxLast > idxFirst) {
                idxLast--;
            }
        }

        if (!mMonth) {
            mSpinners.removeViewAt(idxMid);
            if (idxLast > idxMid) {
                idxLast--;
            }
        }

        if (!mYear) {
            mSpinners.removeViewAt(idxLast);
        }
    }

    /**
     * Receives one call each time the dialog is closed through one of its buttons: onDateSet with
     * the assembled time, or onReset, onClear or onCancel.
     */
    public interface DateTimePickerDialogCallback {

        void onDateSet(Date newDateTime);

        void onReset();

        void onClear();

        void onCancel();
    }
}
