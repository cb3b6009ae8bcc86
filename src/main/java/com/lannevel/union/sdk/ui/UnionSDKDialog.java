/*
 * Builds an AlertDialog that confirms a download. It picks a host context and an app name, fills
 * the message from string resources, and routes the button presses to the caller's listener. A
 * download click is reported before onDownload runs, and callers must show the returned dialog
 * themselves.
 */
package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/** The dialogs of the union SDK. */
public class UnionSDKDialog {

    /**
     * Each button press reaches one of these; AlertDialog dismisses itself after either button.
     */
    public interface OnDownloadDialogBtnClickListener {
        void onCancel();

        void onDownload();
    }

    /**
     * Builds, without showing, the dialog that asks before a download ad's app is downloaded. It is
     * built on the current activity when there is one (a dialog needs an activity's window).
     */
    public static Dialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener, AdInfo adInfo) {
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        // With no current activity, the passed context is used as it is.
        Context host = activity != null ? activity : context;
        String app = "";
        if (adInfo != null) {
            // The name is the download app name, else the ad name, else the title; e.g. an empty
            // download name and ad name "Game" give "Game". The title is taken unchecked and may
            // be null, which the message step turns into "".
            app = !TextUtils.isEmpty(adInfo.getDownloadAppName()) ? adInfo.getDownloadAppName()
                    : !TextUtils.isEmpty(adInfo.getAdName()) ? adInfo.getAdName() : adInfo.getTitle();
        }
        return new AlertDialog.Builder(host)
                .setTitle(R.string.download_dialog_title)
                .setMessage(host.getString(R.string.download_dialog_message, app == null ? "" : app))
                .setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener, the button only closes the dialog.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton(R.string.download_dialog_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The report runs even with a null listener, and always before onDownload.
                        AdEventReporter.reportDialogDownloadClick();
                        if (listener != null) {
                            listener.onDownload();
                        }
                    }
                })
                .create();
    }
}
