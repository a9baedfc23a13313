package com.dalverix.android.sap.ui.meta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The component showing information of the app
 */

public class InfoDialog extends AppCompatDialog implements View.OnClickListener {
    /**
     * Tag passed to Logger for the warnings written when the version lookup fails or when no
     * activity can handle a link.
     */
    private static final String LOG_TAG = "InfoDialog";

    /**
     * The link views are fields rather than locals because onClick compares the clicked view
     * against them by reference to choose the action.
     */
    private TextView isec7SiteLink;
    private TextView isec7EmailLink;
    private TextView isec7PhoneLink;

    private LinearLayout mainLayout;

    /**
     * InlinedApi covers the Gravity.START constant on the API-guarded branch, and RtlHardcoded
     * covers the Gravity.LEFT fallback. textSize is applied to every TextView the dialog creates,
     * and demoOrTrial decides whether the contact block is attached.
     */
    @SuppressLint({"InlinedApi", "RtlHardcoded"})
    public InfoDialog(Context context, float textSize, boolean demoOrTrial) {
        super(context);

        this.setTitle(R.string.info_title);

        // borderPadding insets the whole dialog content, while elementPadding spaces the icon and
        // each text view.
        int borderPadding = context.getResources().getDimensionPixelSize(R.dimen.info_dialog_border_padding);
        int elementPadding = context.getResources().getDimensionPixelSize(R.dimen.info_dialog_element_padding);

        // main layout: a vertical linear layout
        mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setGravity(Gravity.TOP);
        mainLayout.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

        // The root is set as content before it is filled; views added to it later still show
        // because the dialog keeps this same layout object.
        setContentView(mainLayout);

        // top layout: horizontal linear layout for icon and app name
        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        // use Gravity.START where supported, Gravity.LEFT otherwise
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            topLayout.setGravity(Gravity.START);
        else
            topLayout.setGravity(Gravity.LEFT);

        mainLayout.addView(topLayout);

        ImageView logoView = new ImageView(context);
        logoView.setImageResource(R.drawable.icon);
        logoView.setPadding(elementPadding, elementPadding, elementPadding, elementPadding);
        topLayout.addView(logoView);

        // A nested vertical layout stacks the name over the version. Its MATCH_PARENT height with
        // CENTER gravity centres the two lines vertically against the icon's height.
        LinearLayout appNameLayout = new LinearLayout(context);
        appNameLayout.setOrientation(LinearLayout.VERTICAL);
        appNameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
        appNameLayout.setGravity(Gravity.CENTER);
        topLayout.addView(appNameLayout);

        TextView appNameLabel = new TextView(context);
        appNameLabel.setText(R.string.app_name);
        appNameLabel.setPadding(elementPadding, 0, elementPadding, 0);
        appNameLabel.setTextSize(textSize);
        appNameLayout.addView(appNameLabel);

        // app version
        String version = "";
        // If the package lookup fails, the warning is logged and version stays the empty string,
        // so the version line shows blank instead of the dialog failing. Flag 0 requests no extra
        // package details; only versionName is read.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(LOG_TAG, "get application version failed", e);
        }

        TextView versionLabel = new TextView(context);
        versionLabel.setText(version);
        versionLabel.setPadding(elementPadding, 0, elementPadding, 0);
        versionLabel.setTextSize(textSize);
        appNameLayout.addView(versionLabel);

        // clickable web site link
        isec7SiteLink = new TextView(context);
        // All three links share the same colour, padding, text size and click listener (the dialog
        // itself). They are always built but only attached in the demoOrTrial branch below.
        isec7SiteLink.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        isec7SiteLink.setText("www.vendor.example");
        isec7SiteLink.setTextColor(context.getResources().getColor(R.color.holo_blue));
        isec7SiteLink.setOnClickListener(this);
        isec7SiteLink.setPadding(elementPadding, elementPadding, elementPadding, elementPadding);
        isec7SiteLink.setTextSize(textSize);

        // clickable e-mail address
        isec7EmailLink = new TextView(context);
        isec7EmailLink.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        isec7EmailLink.setTextColor(context.getResources().getColor(R.color.holo_blue));
        isec7EmailLink.setText("sales@vendor.example");
        isec7EmailLink.setOnClickListener(this);
        isec7EmailLink.setPadding(elementPadding, elementPadding, elementPadding, elementPadding);
        isec7EmailLink.setTextSize(textSize);

        // Plain, non-clickable label that is placed directly above the phone link.
        TextView phoneLabel = new TextView(context);
        phoneLabel.setText(R.string.info_phone_number);
        phoneLabel.setPadding(elementPadding, elementPadding, elementPadding, elementPadding);
        phoneLabel.setTextSize(textSize);

        // clickable phone number
        isec7PhoneLink = new TextView(context);
        isec7PhoneLink.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        isec7PhoneLink.setTextColor(context.getResources().getColor(R.color.holo_blue));
        isec7PhoneLink.setText("+1 555 0100 0");
        isec7PhoneLink.setOnClickListener(this);
        isec7PhoneLink.setPadding(elementPadding, elementPadding, elementPadding, elementPadding);
        isec7PhoneLink.setTextSize(textSize);

        TextView isec7GroupLabel = new TextView(context);
        isec7GroupLabel.setText(R.string.info_isec7_group);
        isec7GroupLabel.setPadding(elementPadding, elementPadding, elementPadding, elementPadding);
        isec7GroupLabel.setTextSize(textSize);

        if (demoOrTrial) {
            mainLayout.addView(isec7SiteLink);
            mainLayout.addView(isec7EmailLink);
            mainLayout.addView(phoneLabel);
            mainLayout.addView(isec7PhoneLink);
            mainLayout.addView(isec7GroupLabel);
        }

        TextView copyrightLabel = new TextView(context);
        copyrightLabel.setText("\u00A92009-2016 Vendor Corp.");
        copyrightLabel.setPadding(elementPadding, elementPadding, elementPadding, elementPadding);
        copyrightLabel.setTextSize(textSize);
        mainLayout.addView(copyrightLabel);
    }

    /**
     * Catch the click event for the web site link, e-mail address and phone number.
     */
    @Override
    public void onClick(View v) {
        // determine which link has been clicked,
        // starting the standard activity provided for that operation
        if (v == isec7SiteLink) {
            // resolveActivity returning null means no installed app handles the view action, and
            // startActivity would then throw ActivityNotFoundException. For that reason the click
            // is only logged in that case.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
            if (intent.resolveActivity(getContext().getPackageManager()) != null)
                getContext().startActivity(intent);
            else
                Logger.w(LOG_TAG, "no activity found on system for viewing vendor website");
        } else if (v == isec7EmailLink) {
            TelephonyManager mTelephonyMgr;
            String phoneNumber = null;

            // The line number is read only when the device has telephony and READ_PHONE_STATE is
            // granted. In any other case, or when getLine1Number returns null or empty, the body
            // leaves out the phone line.
            if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    mTelephonyMgr = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (mTelephonyMgr != null)
                        phoneNumber = mTelephonyMgr.getLine1Number();
                }
            }

            Vector<String> emails = new Vector<>();

            String subject = getContext().getResources().getString(R.string.email_subject);

            // The body is the more-info text and a blank line, optionally followed by the phone
            // label, a space, the number and a blank line. For example, with number 5550123 the
            // body ends with the phone label, then " 5550123", then two newlines.
            StringBuffer text = new StringBuffer();

            text.append(getContext().getResources().getString(R.string.email_text_moreinfo)).append("\n\n");

            if (!TextUtils.isEmpty(phoneNumber)) {
                text.append(getContext().getResources().getString(R.string.email_text_phone))
                        .append(" ").append(phoneNumber).append("\n\n");
            }

            if (emails.size() > 0) {
                text.append(getContext().getResources().getString(R.string.email))
                        .append(": ").append("\n");

                for (int i = 0; i < emails.size(); i++) {
                    text.append(emails.get(i)).append("\n");
                }
            }

            // The fixed recipient goes into EXTRA_EMAIL as a one-element array, with the subject
            // and body as extras. Wrapping the intent in a chooser lets the user pick the mail app
            // on each click.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, text.toString());

            getContext().startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } else if (v == isec7PhoneLink) {
            // ACTION_DIAL only fills the number into the dialer and does not place the call, so no
            // call permission is needed. The same resolveActivity guard as the site link avoids a
            // failed start when no dialer exists.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+155501000"));
            if (intent.resolveActivity(getContext().getPackageManager()) != null)
                getContext().startActivity(intent);
            else
                Logger.w(LOG_TAG, "no activity found on system for dialing vendor telephone number");
        }
    }

    // check if parameter is an e-mail address
    private boolean isEmailAddress(String s) {
        // check for invalid characters at start
        Matcher m = Pattern.compile("^\\.|^\\@").matcher(s);
        if (m.find())
            return false;

        // check for valid characters
        Pattern pattern = Pattern.compile("[^A-Za-z0-9\\.\\@_\\-~#]+");
        // Any run of characters outside letters, digits and . @ _ - ~ # fails the check. For
        // example, "a b@c" fails on the space, while "a.b@c" passes this step.
        m = pattern.matcher(s);
        if (m.find()) {
            return false;
        }

        // check that an '@' is present
        int atPosition = s.indexOf('@');

        // Only the presence of some '@' is tested at this point, so "user@" and "a@@b" both return
        // true.
        return atPosition >= 0;
    }
}
