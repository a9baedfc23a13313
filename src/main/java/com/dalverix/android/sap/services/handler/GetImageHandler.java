/*
 * Carries a fetched image from the thread that calls sendImageReceived to the thread running this
 * handler's looper, where the subclass's imageReceived is invoked. The url and the bytes travel
 * together in a private Data holder set as the message object.
 */
package com.dalverix.android.sap.services.handler;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

public abstract class GetImageHandler extends Handler {
    private static final String LOG_TAG = "GetImageHandler";

    private static final int TYPE_IMAGE_RECEIVED = 1;

    public void sendImageReceived(String url, byte[] image) {
        Message message = new Message();
        message.what = TYPE_IMAGE_RECEIVED;
        // A Message holds one object, so url and bytes are wrapped together here and unpacked by
        // the cast in handleMessage.
        message.obj = new Data(url, image);
        sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TYPE_IMAGE_RECEIVED:
                Data data = (Data) msg.obj;
                imageReceived(data.url, data.image);
                break;
            default:
                // Any other what code gets no callback and is only logged as a warning.
                Logger.w(LOG_TAG, "unknown message type in handler");
                break;
        }
    }

    public abstract void imageReceived(String url, byte[] image);

    private class Data {
        private String url;
        private byte[] image;

        private Data(String url, byte[] image) {
            this.url = url;
            this.image = image;
        }
    }
}
