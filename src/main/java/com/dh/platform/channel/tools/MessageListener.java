package com.dh.platform.channel.tools;

/**
 * Result of a dialog: onSuccess with the dialog's result code, or onFail with an error.
 */
public interface MessageListener {
    void onSuccess(int result, String msg);

    void onFail(String error);
}
