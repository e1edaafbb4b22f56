/*
 * Receives which button of a PermissionNotice dialog the user pressed.
 */
package com.mellanex.popstar.ui;

public interface PermissionNoticeListener {
    void onSetting();

    void onRefused();

    void onAllowed();
}
