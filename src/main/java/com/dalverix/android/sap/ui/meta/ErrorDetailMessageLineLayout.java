/*
 * Renders one backend message line as a horizontal row: a type icon followed by the message text,
 * colored with the persisted box style. The background is set even when the line is null, in which
 * case no children are added and the row stays empty.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import dorlaria.__lmob__bapiret2;

public class ErrorDetailMessageLineLayout extends LinearLayout {

    private TextView errorMessageTextView;
    private ImageView errorTypeIconView;

    public ErrorDetailMessageLineLayout(final Context context, final PersistenceService persistenceService, final __lmob__bapiret2 errorDetailsLine) {
        super(context);

        // The box style supplies both the row background and the text color, each resolved to a
        // color value through persistenceService.getColor.
        SapStyle sapStyle = persistenceService.getStyle("box");

        this.setOrientation(HORIZONTAL);

        this.setBackgroundColor(persistenceService.getColor(sapStyle.getBackgroundColor()).getValue());

        if (errorDetailsLine != null) {
            this.errorMessageTextView = new TextView(context);
            this.errorMessageTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.errorMessageTextView.setText(errorDetailsLine.getMessage());
            // setTextSize with one argument takes scaled pixels, while getPaint().getTextSize()
            // below returns pixels, the unit the icon scaling compares against.
            this.errorMessageTextView.setTextSize(persistenceService.getFontSize());
            this.errorMessageTextView.setGravity(Gravity.LEFT);
            this.errorMessageTextView.setTextColor(persistenceService.getColor(sapStyle.getTextColor()).getValue());

            this.errorTypeIconView = new ImageView(context);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            this.errorTypeIconView.setLayoutParams(layoutParams);
            // Raw pixel padding moves the icon down by 3 and away from the text by 5.
            this.errorTypeIconView.setPadding(0, 3, 5, 0);
            Bitmap icon;
            String type = errorDetailsLine.getType();
            if ("I".equalsIgnoreCase(type)) {
                icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ds_backend_info);
            } else if ("W".equalsIgnoreCase(type)) {
                icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ds_backend_warning);
            } else {
                icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ds_backend_error);
            }
            // Icons taller than the text are scaled to its rounded-up pixel height, keeping the
            // aspect ratio: a 40 by 30 icon with text size 20.4 becomes height 21 and width 40 *
            // 21 / 30 = 28; smaller icons stay as decoded.
            if (icon.getHeight() > this.errorMessageTextView.getPaint().getTextSize()) {
                int iconHeight = (int) Math.ceil(this.errorMessageTextView.getPaint().getTextSize());
                int iconWidth = (icon.getWidth() * iconHeight) / icon.getHeight();
                icon = Bitmap.createScaledBitmap(icon, iconWidth, iconHeight, true);
            }
            this.errorTypeIconView.setImageBitmap(icon);

            // The icon is added first so it sits left of the text.
            this.addView(this.errorTypeIconView);
            this.addView(this.errorMessageTextView);
        }
    }
}
