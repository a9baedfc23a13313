package com.dalverix.android.sap.ui.preferences.install;

import android.content.Context;
import android.net.Uri;
import android.preference.Preference;

/**
 * A preference entry that holds the content:// Uri of a certificate; ClientCertInstallActivity
 * opens it when clicked.
 */
public class ContentPreference extends Preference {

    /**
     * The value may be null; setUri does not check what it is given.
     */
    private Uri uri;

    public ContentPreference(Context context) {
        super(context);
    }

    public Uri getUri() {
        // This is null until setUri is called.
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

}
