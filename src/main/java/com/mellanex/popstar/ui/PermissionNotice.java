/*
 * Builds the dialogs of the permission flow and turns each button press into one call on the
 * PermissionNoticeListener given at construction. Both public methods share one private builder
 * that varies only the message, the positive label and the positive action. Each dialog gets the
 * same refusing negative button.
 */
package com.mellanex.popstar.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The dialogs of the permission flow: a notice that can retry, and one that leads to settings.
 */
public class PermissionNotice {
    private final Activity mActivity;
    private final PermissionNoticeListener mListener;

    public PermissionNotice(Activity activity, PermissionNoticeListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void show() {
        // The positive button asks for the permissions again through onAllowed.
        show("游戏需要手机/电话权限和存储权限才能正常运行，请允许授予这些权限。", "允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onAllowed();
            }
        });
    }

    public void showSetting() {
        // Shown when the permissions can no longer be requested in place, so the positive button
        // leads the listener to settings.
        show("手机/电话权限和存储权限已被永久关闭，您可以在设置中授予这些权限。", "去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onSetting();
            }
        });
    }

    private void show(String message, String positive, DialogInterface.OnClickListener onPositive) {
        // Because the dialog cannot be cancelled, back or a tap outside does not close it, and the
        // flow goes on only through one of its two buttons.
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onRefused();
                    }
                })
                .show();
    }
}
