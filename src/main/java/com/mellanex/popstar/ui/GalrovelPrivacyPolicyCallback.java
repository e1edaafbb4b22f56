/*
 * Three callbacks that report the privacy policy being shown, agreed to or declined.
 */
package com.mellanex.popstar.ui;

public interface GalrovelPrivacyPolicyCallback {
    void userAgreesToPrivacyPolicy();

    void userDisagreesWithPrivacyPolicy();

    void privacyPolicyShown();
}
