/*
 * Asks for a username and password in a non-cancelable alert dialog built in code, and hands the
 * outcome to a LoginDialogHandler as a Handler message. Callers attach a handler with setHandler,
 * set the prompt text with setMessage, and prefill with setUsername, which also clears the
 * password and chooses which field gets focus. OK posts the entered pair and any other button
 * posts a cancel, both after hiding the soft keyboard. handleMessage then calls the abstract
 * loginEntered or loginCanceled on the handler's own thread.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;

/**
 * The alert component handling login events
 */

public class LoginDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private static final String LOG_TAG = "AlertDialog";

    private TextView titleView;
    private EditText usernameEditText;
    private EditText passwordEditText;

    private LinearLayout mainLayout;

    /**
     * May be null. Both button paths check it, so without a handler the buttons only close the
     * dialog.
     */
    private LoginDialogHandler handler;

    public LoginDialog(Context context, float textSize) {
        super(context);

        // Back and outside touches cannot dismiss the dialog, so the two buttons are the only way
        // out and every close goes through onClick to the handler.
        this.setCancelable(false);

        int vPadding = context.getResources().getDimensionPixelSize(R.dimen.login_dialog_vpadding);
        int hPadding = context.getResources().getDimensionPixelSize(R.dimen.login_dialog_hpadding);

        // main layout: a vertical linear layout
        mainLayout = new LinearLayout(context);
        mainLayout.setPadding(vPadding, hPadding, vPadding, hPadding);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setGravity(Gravity.CENTER);

        this.setView(mainLayout);

        titleView = new TextView(context);
        titleView.setPadding(vPadding, 0, vPadding, hPadding);
        titleView.setTextSize(textSize);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        mainLayout.addView(titleView);

        usernameEditText = new AppCompatEditText(context);
        usernameEditText.setHint(context.getResources().getString(R.string.settings_title_credentials_username));
        usernameEditText.setTextSize(textSize);
        // The visible-password variation with no suggestions stops the keyboard from correcting or
        // suggesting words while keeping the username readable. setRawInputType changes only the
        // keyboard, not how the text is displayed.
        usernameEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        usernameEditText.setSingleLine();
        mainLayout.addView(usernameEditText);

        passwordEditText = new AppCompatEditText(context);
        passwordEditText.setHint(context.getResources().getString(R.string.settings_title_credentials_password));
        passwordEditText.setTextSize(textSize);
        // The password variation and the transformation method together mask the typed characters.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        mainLayout.addView(passwordEditText);

        // The dialog is its own listener for both buttons, and onClick tells them apart by the
        // which code.
        this.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), this);
        this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), this);
    }

    public void setHandler(LoginDialogHandler handler) {
        this.handler = handler;
    }

    public void setMessage(String message) {
        titleView.setText(message);
    }

    public void setUsername(String username) {
        usernameEditText.setText(username);
        // The password is always cleared, so showing the dialog again after an attempt never keeps
        // the previous password.
        passwordEditText.setText("");

        // set focus in which input field
        if (username == null || "".equals(username)) {
            // Focus is requested in a posted Runnable so that it runs after the pending layout
            // work rather than immediately. An empty or null username focuses the username field;
            // otherwise the password field gets focus.
            usernameEditText.post(new Runnable() {
                @Override
                public void run() {
                    usernameEditText.requestFocus();
                }
            });
        } else {
            passwordEditText.post(new Runnable() {
                @Override
                public void run() {
                    passwordEditText.requestFocus();
                }
            });
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                hideKeyboard();

                String username = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();

                if (handler != null) {
                    handler.sendLoginEntered(username, password);
                }

                break;
            // Any button other than the positive one, here only the negative button, counts as a
            // cancel.
            default:
                hideKeyboard();

                if (handler != null) {
                    handler.sendLoginCanceled();
                }

                break;
        }
    }

    private void hideKeyboard() {
        // Both fields' window tokens are passed so the keyboard is hidden whichever field held
        // focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    }

    /**
     * Carries the entered pair in Message.obj from sendLoginEntered to handleMessage.
     */
    private static class Login {
        private String username;
        private String password;
    }

    // implemented by the view, handling login events
    public abstract static class LoginDialogHandler extends Handler {
        /**
         * Message what codes. Any other code that reaches handleMessage is only logged.
         */
        private static final int LOGIN_ENTERED = 1;
        private static final int LOGIN_CANCELED = 2;

        public abstract void loginEntered(String username, String password);

        /**
         * sendMessage only queues the message, so loginEntered runs later on the Looper this
         * handler was created with, whatever thread calls this method.
         */
        public void sendLoginEntered(String username, String password) {
            Login login = new Login();
            login.username = username;
            login.password = password;

            Message message = new Message();
            message.what = LoginDialogHandler.LOGIN_ENTERED;
            message.obj = login;

            sendMessage(message);
        }

        public abstract void loginCanceled();

        public void sendLoginCanceled() {
            // Queued the same way as sendLoginEntered, but with no payload.
            sendEmptyMessage(LoginDialogHandler.LOGIN_CANCELED);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case LoginDialogHandler.LOGIN_ENTERED:
                    // LOGIN_ENTERED messages built by sendLoginEntered always carry a Login in
                    // obj.
                    Login login = (Login) message.obj;

                    loginEntered(login.username, login.password);
                    break;
                case LoginDialogHandler.LOGIN_CANCELED:
                    loginCanceled();
                    break;
                default:
                    Logger.w(LOG_TAG, "unknown message type in handler");
                    break;
            }
        }
    }
}
