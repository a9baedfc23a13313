/*
 * A preference entry that carries the certificate file it stands for, so the click handler can get
 * it back with getFile; the file is null until setFile is called.
 */
package com.dalverix.android.sap.ui.preferences.install;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import java.io.File;

public class FilePreference extends Preference {

    private File file;
    
    public FilePreference(Context context) {
        super(context);
    }

    public FilePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
    
}
