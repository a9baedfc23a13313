/*
 * A plain View filled with the style's border color, resolved through the activity's persistence
 * service, or with black when no style is given.
 */
package com.dalverix.android.sap.ui.meta;

import android.graphics.Color;
import android.view.View;

import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.sap.shared.materials.themes.SapStyle;

public class StyleRuler extends View {

    public StyleRuler(SAPActivity activity, SapStyle sapStyle) {
        super(activity);

        if (sapStyle != null) {
            this.setBackgroundColor(activity.getPersistenceService().getColor(sapStyle.getBorderColor()).getValue());
        } else {
            this.setBackgroundColor(Color.BLACK);
        }
    }
}
