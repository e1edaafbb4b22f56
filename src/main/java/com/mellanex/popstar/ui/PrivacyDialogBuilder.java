/*
 * Builds and shows the modal privacy consent dialog. Its style, layout and view ids are obtained
 * from IdentifierGetter by resource name. The notice text gets two tappable links that open pages
 * in GalrovelWebViewActivity. The agree and disagree buttons forward to the caller's callback,
 * which may be null, since every call on it is guarded.
 */
package com.mellanex.popstar.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class PrivacyDialogBuilder {
    private final static String TAG = "PrivacyDialogBuilder";
    /**
     * The link ranges further down are fixed character offsets into this text, so editing it means
     * recounting them.
     */
    private final static String data =
            "　　感谢您使用由星辰互动（上海）网络科技股份有限公司运营的游戏。在您开始接受我们的服务前，请您务必审慎阅读、充分理解《隐私政策》和《服务协议》全部条款，以帮助您充分了解我们收集、使用、存储和共享个人信息的情况。\n" +
            "　　我们的游戏会在复活、获取代币等场景中为您提供广告服务，为了给您提供更精确的广告推送，我们合作的第三方广告SDK会需要：\n" +
            "　　手机/电话权限\n" +
            "　　存储权限\n" +
            "　　游戏将以弹窗的形式向您请求权限，您可以选择授予或拒绝权限。授予或拒绝权限后，您可以随时在设置界面进行修改。\n" +
            "　　此外，您还能了解到您所享有的相关权利及实现途径，以及我们为保护好您的个人信息所采用的安全技术。如您已详细阅读并同意，请点击下方按钮开始接受我们的服务。";

    private static boolean hasPrivacyDialogShowing = false;

    public static void showPrivacyDialog(final Activity mActivity, final GalrovelPrivacyPolicyCallback callback) {

        final Dialog dialog = new Dialog(mActivity, IdentifierGetter.getStyleIdentifier(mActivity, "galrovelDialogWindow"));
        dialog.setCancelable(false); //按返回键不关闭对话框
        //填充视图
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View layout = inflater.inflate(IdentifierGetter.getLayoutIdentifier(mActivity, "galrovel_game_privacy_dialog"), null);

        // Agree dismisses the dialog before the callback runs.
        TextView tvAgree = layout.findViewById(IdentifierGetter.getIdentifier(mActivity, "agree_tv", "id"));
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.userAgreesToPrivacyPolicy();
                }
            }
        });

        TextView tvDisagree = layout.findViewById(IdentifierGetter.getIdentifier(mActivity, "disagree_tv", "id"));
        // Disagree leaves the dialog open; closing it is up to the callback.
        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.userDisagreesWithPrivacyPolicy();
                }
            }
        });

        TextView tv = layout.findViewById(IdentifierGetter.getIdentifier(mActivity, "description", "id"));
        SpannableStringBuilder style = new SpannableStringBuilder(data);

        // 设置字体大小
        style.setSpan(new RelativeSizeSpan(1f), 0, 318, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体大小，第二个参数是字体从第几个属性开始，第三个参数是这个属性结束的节点

        // 《服务协议》与《隐私政策》在文本中的位置
        int agreementStart = 65;
        // setSpan ends are exclusive, so 65 to 71 covers six characters, and the privacy range 58
        // to 64 sits just before it.
        int agreementEnd = 71;
        int privacyPolicyStart = 58;
        int privacyPolicyEnd = 64;
        //设置可点击的文本《服务协议》
        ForegroundColorSpan colorSpan_platformProtocol = new ForegroundColorSpan(Color.parseColor("#0099CC"));

        // Setting the same ForegroundColorSpan again below moves it rather than copying it, so it
        // ends up on the privacy range; both links still get their color from updateDrawState.
        style.setSpan(colorSpan_platformProtocol, agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clickable spans react to taps only because the TextView is given LinkMovementMethod
        // further down.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                //添加要跳转的地址
                GalrovelWebViewActivity.launch(mActivity, "https://www.studio.example/termService.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#0099CC"));     //设置文字颜色
                ds.setUnderlineText(false);//此处设置去掉下划线
            }
        }, agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置可点击的文本《隐私政策》
        style.setSpan(colorSpan_platformProtocol, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                //添加要跳转的地址
                GalrovelWebViewActivity.launch(mActivity, "https://static.studio.example/html/privacyPolicy_xiaomi.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#0099CC"));     //设置文字颜色
                ds.setUnderlineText(false);//此处设置去掉下划线
            }
        }, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(style);

        dialog.setContentView(layout);
        dialog.show();
        // privacyPolicyShown fires after show(), while the dialog is on screen.
        if (callback != null) {
            callback.privacyPolicyShown();
        }
    }
}
