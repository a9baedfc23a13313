/*
 * Draws one log entry as a single fixed-height row: a one-letter type code, a millisecond
 * timestamp, and the tag plus message cut to fit the remaining width. Colours come from the
 * activity's persistence service using the "box" style. Types 3 and 4 are drawn in red and type 5
 * in gray, and a focused row gets a filled focus colour behind white text. Tapping the row stores
 * the entry through Logger and starts LogEntryActivity.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.LogEntry;
import com.dalverix.android.sap.ui.activities.LogEntryActivity;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogEntryView extends TextView implements View.OnClickListener {
    /**
     * Static and shared by every row. SimpleDateFormat keeps internal state, and here it is only
     * used from onDraw on the UI thread.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    private SAPActivity sapActivity;
    private SapStyle style;

    private LogEntry logEntry;

    /**
     * Size from the last measure pass, reused by onDraw for the focus rectangle and the space left
     * for text.
     */
    private int width;
    private int height;

    /**
     * Pixel widths of the type and time columns, measured once at construction with the paint's
     * current text size. "W" sets the width for every one-letter code, and the pattern string sets
     * the width for any formatted time.
     */
    private int typeWidth;
    private int timeWidth;

    public LogEntryView(SAPActivity sapActivity, LogEntry logEntry) {
        super(sapActivity);

        this.sapActivity = sapActivity;
        this.logEntry = logEntry;

        // Because the row is focusable in touch mode, a tap on an unfocused row first takes focus,
        // and the click listener runs on the next tap.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // handle own clicked event
        setOnClickListener(this);

        timeWidth = (int) Math.ceil(this.getPaint().measureText("HH:mm:ss.SSS"));
        typeWidth = (int) Math.ceil(this.getPaint().measureText("W"));

        this.style = sapActivity.getPersistenceService().getStyle("box");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (width != newWidth) {
            width = newWidth;
        }

        // Height ignores the height spec and is the text size rounded up plus 6 px. For example,
        // 14.5 px text gives 15 + 6 = 21 px. The width is whatever size the parent's spec offers.
        height = (int) Math.ceil(this.getPaint().getTextSize()) + 6;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint colour is saved here and restored at the end, because TextView reuses this
        // paint for its own drawing.
        int tempColor = getPaint().getColor();

        // draw focus rectangle
        if (hasFocus()) {
            getPaint().setColor(sapActivity.getPersistenceService().getColor(style.getFocusColor()).getValue());
            canvas.drawRect(new Rect(0, 0, width, height), getPaint());
            getPaint().setColor(Color.WHITE);
        } else {
            // errors and warnings in red, time entries in gray
            if (logEntry.getType() == 4 || logEntry.getType() == 3)
                getPaint().setColor(Color.RED);
            else if (logEntry.getType() == 5)
                getPaint().setColor(Color.GRAY);
            else
                getPaint().setColor(sapActivity.getPersistenceService().getColor(style.getTextColor()).getValue());
        }

        String type;
        // Types 1 to 5 map to D, I, W, E and T; any other value is drawn as V.
        switch (logEntry.getType()) {
            case 1:
                type = "D";
                break;
            case 2:
                type = "I";
                break;
            case 3:
                type = "W";
                break;
            case 4:
                type = "E";
                break;
            case 5:
                type = "T";
                break;
            default:
                type = "V";
                break;
        }

        String time = SDF.format(new Date(logEntry.getTimestamp()));

        // Space left for the text is the width minus both paddings, both fixed columns and two 5
        // px gaps. For example, width 480, zero padding, type 12 and time 90 gives 480 - 5 - 12 -
        // 90 - 5 = 368 px, and longer text is cut with an ellipsis at the end.
        String text = TextUtils.ellipsize(logEntry.getTag() + " " + logEntry.getMessage(), getPaint(),
                width - 5 - typeWidth - getPaddingLeft() - timeWidth - 5 - getPaddingRight(), TextUtils.TruncateAt.END).toString();

        // draw type, time and text
        canvas.drawText(type, getPaddingLeft(), getPaddingTop() - getPaint().ascent(), getPaint());
        // All three parts share one baseline: the top padding minus the paint's negative ascent.
        // Each column starts after the previous column's fixed width plus 5 px.
        canvas.drawText(time, getPaddingLeft() + typeWidth + 5, getPaddingTop() - getPaint().ascent(), getPaint());
        canvas.drawText(text, getPaddingLeft() + typeWidth + 5 + timeWidth + 5, getPaddingTop() - getPaint().ascent(), getPaint());

        getPaint().setColor(tempColor);
    }

    @Override
    public void onClick(View v) {
        // The entry travels through Logger, not through intent extras.
        Logger.setTempLogEntry(logEntry);

        Intent intent = new Intent(sapActivity, LogEntryActivity.class);

        sapActivity.startActivity(intent);
    }
}
