/*
 * Shows the app logo layout and, on every resume, clears the title through the hosting activity,
 * which must implement LogoController.
 */
package com.dalverix.android.sap.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalverix.android.sap.R;

/**
 * A simple fragment that just displays the app logo.
 */
public class LogoFragment extends SapFragment {

    private LogoController callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.logo, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast happens in onAttach so onResume can call the controller. A host that
            // doesn't implement it fails here with a descriptive exception.
            callback = (LogoController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LogoController");
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // clear the title
        callback.onTitleChanged("");
    }


    /**
     * Implemented by the hosting activity. This fragment only ever passes an empty title.
     */
    public interface LogoController {
        void onTitleChanged(String title);
    }

}
