/*
 * Shows a consent dialog over the activity that explains what data the game collects and lets the
 * user agree or refuse, reporting each choice to the SDKWrapper listener. showView replaces the
 * activity's content with a background layout chosen by screen orientation, then shows the dialog,
 * whose text has clickable spans. Those spans open the privacy or agreement page in a WebView
 * hosted in another dialog. Each of these dialogs and WebViews is kept in a static field, so
 * repeated taps reuse it until its close button destroys it and clears the field. onDestroy tears
 * down whichever WebViews are still held.
 */
package com.dorrovik.craft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorrovik.craft.sdk.SDKWrapper;
import com.game.zgsrs.R;

public class PrivacyView {
    /**
     * Agreement page dialog: created on the first tap of the agreement link and reset to null by
     * its close button, so the next tap builds it again.
     */
    static Dialog agreementWindow;
    /**
     * Privacy page dialog, with the same lifecycle, built by initPrivacyView.
     */
    static Dialog privacyWindow;
    /**
     * WebView inside agreementWindow; onDestroy releases it if it is still set.
     */
    static WebView webview;
    /**
     * WebView inside privacyWindow; initWebView reads it, so it must be assigned before that call.
     */
    static WebView mPrivacyWebView;
    /**
     * Page loaded by showAgreement when the agreement dialog is first built.
     */
    static String mAgreementUrl = "https://203.0.113.10:9127/ll/agrees3.html";
    /**
     * Page loaded by initWebView into the privacy WebView.
     */
    static String mPrivacyUrl = "https://www.privacy.example/mobiles.10";
    /**
     * Like any Android view work, this must run on the UI thread. The listener gets DIALOG_BTN_OK
     * once on agree, and DIALOG_BTN_CANCEL on every disagree tap.
     */
    public static void showView(Activity activity, SDKWrapper.DialogClickListener listener) {
        int orientation = activity.getResources().getConfiguration().orientation;
        // Any orientation other than portrait, including landscape and undefined, uses the
        // horizontal layouts.
        boolean isTall = orientation == Configuration.ORIENTATION_PORTRAIT;
        int layoutId = R.layout.pry_back;
        int dialogLayoutId = R.layout.pry_permissioinlayout;

        if (isTall) {
            layoutId = R.layout.pry_back_ver;
            dialogLayoutId = R.layout.pry_permissioinlayout_ver;
        }
        // Replaces the whole activity content, so the previous screen is gone while the dialog is
        // up.
        activity.setContentView(layoutId);

        final Dialog consentDialog;
        LayoutInflater inflater = activity.getLayoutInflater();
        final View v = inflater.inflate(dialogLayoutId, null);
        consentDialog = new Dialog(activity, R.style.dd_dialog);
        consentDialog.setContentView(v);
        // The back key and outside touches cannot close the dialog; only the agree button
        // dismisses it.
        consentDialog.setCancelable(false);
        consentDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = consentDialog.getWindow();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // Integer sizing: a 1080x2340 portrait screen gives 980 by 1755 (2340*3/4), and a
        // 2340x1080 landscape screen gives 2240 by 980.
        if (isTall) {
            dialogWindow.setLayout(w - 100, h*3/4);
        } else {
            dialogWindow.setLayout(w - 100,h - 100);
        }
        consentDialog.show();
        TextView privacyText = v.findViewById(R.id.per_text);

        // The span indices in setPrivacyText are offsets into exactly this string, so any edit to
        // the wording means recomputing them.
        setPrivacyText(activity,privacyText,"尊敬的用户：\n\n  欢迎您使用本游戏，我们非常重视您的个人信息和隐私保护。在您使用本游戏前请自行阅读《隐私政策》和《用户协议》中所有的条款，包括：\n" +
                        "1.为了您有良好的游戏体验，我们会基于具体的场景收集您的个人信息。\n" +
                        "2.我们会基于先进的技术和管理措施保证您个人信息的安全。\n" +
                        "3.基于您的授权，我们会收集以下权限:\n" +
                        "设备信息：确定设备ID、MAC地址、IMEI号等信息，保证游戏安全性。\n" +
                        "文件储存：以便保存玩家当前的数据并存储。\n" +
                        "软件安装列表：我们会收集您移动设备上已装的应用软件列表，提取您的浏览行为习惯等特征，并基于特征标签向与您具备相似标签的用户群体推广让您更容易感兴趣的信息和促销活动服务。\n" +
                        "更多获取权限说明请阅读《隐私政策》，如不同意授权，进入游戏后有可能无法完美运行。");

        View agreeButton = v.findViewById(R.id.dd_agree);
        View disagreeButton = v.findViewById(R.id.dd_disagree);

        // The listener is told before the dismiss; the isShowing check keeps a second quick tap
        // from dismissing again.
        agreeButton.setOnClickListener(v1 -> {
            listener.onClick(SDKWrapper.DialogClickListener.DIALOG_BTN_OK);
            if(consentDialog.isShowing()){
                consentDialog.dismiss();
            }
        });

        // The consent dialog stays open after a refusal, so the user can still agree; each refusal
        // shows a new alert and sends another cancel.
        disagreeButton.setOnClickListener(v1 -> {
            showAlertDialog(activity);
            listener.onClick(SDKWrapper.DialogClickListener.DIALOG_BTN_CANCEL);
        });
    }

    /**
     * Shows a warning that can only be closed by its single button, which just dismisses it and
     * does nothing else.
     */
    private static void showAlertDialog(Activity activity){
        Dialog alertDialog = new AlertDialog.Builder(activity).
                setCancelable(false).
                setTitle("提示").
                setMessage("您确定要拒绝吗？拒绝后无法进入游戏！").
                setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                create();
        alertDialog.show();
    }

    /**
     * Wraps str in a spannable with two links to the privacy page, one to the agreement page and
     * three bold ranges, then makes the TextView deliver taps to the links.
     */
    private static void setPrivacyText(Activity activity, TextView privacyText, String str) {
        SpannableStringBuilder ss = new SpannableStringBuilder(str);
        // Each link gets its own span object because setting the same span object again on a
        // Spannable moves it rather than adding a second range.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                initPrivacyView(activity);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Runs after super so the fixed color replaces the default link color that super
                // applies.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#35c7bf"));
                ds.setUnderlineText(false); // 去掉下划线
            }
        };
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showAgreement(activity);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#35c7bf"));
                ds.setUnderlineText(false); // 去掉下划线
            }
        };
        // Second link to the privacy page, for the later mention near the end of the text.
        ClickableSpan privacyMgSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                initPrivacyView(activity);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#35c7bf"));
                ds.setUnderlineText(false); // 去掉下划线
            }
        };

        // The end index is exclusive, so 50..56 covers the six characters at 50 through 55; the
        // INCLUSIVE_INCLUSIVE flag only matters if text is later inserted at a span's edges.
        ss.setSpan(privacySpan, 50, 56, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(agreementSpan, 57, 63, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(privacyMgSpan, 310, 316, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 157, 162, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 192, 197, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 214, 220, Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        // Without LinkMovementMethod the ClickableSpans draw but never receive taps; the
        // transparent highlight hides the tint shown on a tapped link.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setHighlightColor(Color.TRANSPARENT);
        privacyText.setText(ss);
    }

    /**
     * Returns if the privacy dialog is already showing, shows the cached one again if it is
     * hidden, and otherwise builds it with the layout for the current orientation.
     */
    private static void initPrivacyView(Activity activity){
        if (privacyWindow != null) {
            if (privacyWindow.isShowing()) {
                return;
            }
            privacyWindow.show();
        } else{
            View view;
            Configuration mConfiguration = activity.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向

            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                view = activity.getLayoutInflater().inflate(R.layout.pry_proxy_wv_layout_ver,null);
            } else {
                view = activity.getLayoutInflater().inflate(R.layout.pry_proxy_wv_layout,null);
            }
            // Must be set before initWebView below, which configures and loads this field.
            mPrivacyWebView = view.findViewById(R.id.proxy_wv);

            View closeButton = view.findViewById(R.id.closewv);

            privacyWindow = new Dialog(activity,R.style.dd_dialog);
            privacyWindow.setContentView(view);

            // Destroys the dialog and the WebView and clears both fields, so the next open
            // inflates a fresh layout that picks up the current orientation.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    privacyWindow.dismiss();
                    privacyWindow = null;
                    mPrivacyWebView.destroy();
                    mPrivacyWebView = null;
                }
            });

            initWebView();
            privacyWindow.show();
        }
    }

    /**
     * Turns on zoom and JavaScript, allows mixed content on API 21 and above, and installs a
     * client whose shouldOverrideUrlLoading returns false, so links open inside this WebView
     * rather than being handed elsewhere.
     */
    private static void initWebView(){
        WebSettings webSettings = mPrivacyWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);

        mPrivacyWebView.loadUrl(mPrivacyUrl);

        // Anything thrown here is printed, and the client setup below still runs.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }

        mPrivacyWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
    }


    /**
     * Detaches each WebView still held from its parent, stops loading, disables JavaScript and
     * clears it, then destroys it. Only the webview field is reset to null here.
     */
    public static void onDestroy() {
        if(mPrivacyWebView != null){
            ViewGroup parent = (ViewGroup)mPrivacyWebView.getParent();
            if (null != parent) {
                parent.removeView(mPrivacyWebView);
            }

            mPrivacyWebView.stopLoading();
            mPrivacyWebView.getSettings().setJavaScriptEnabled(false);
            mPrivacyWebView.clearHistory();
            mPrivacyWebView.clearView();
            mPrivacyWebView.removeAllViews();

            try {
                // A failure in destroy is printed rather than thrown, so the agreement WebView is
                // still processed.
                mPrivacyWebView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        if(webview != null){
            ViewGroup parent = (ViewGroup)webview.getParent();
            if (null != parent) {
                parent.removeView(webview);
            }

            webview.stopLoading();
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearHistory();
            webview.clearView();
            webview.removeAllViews();

            try {
                webview.destroy();
                webview = null;
            } catch (Throwable ignored) {
            }

        }
    }

    /**
     * Uses the same caching as initPrivacyView for the agreement page. It also sets UTF-8 as the
     * default text encoding and dims the activity window.
     */
    private static void showAgreement(Activity activity){
        if(agreementWindow != null){
            if(agreementWindow.isShowing()){
                return;
            }
            agreementWindow.show();
        }else {
            View view;
            Configuration mConfiguration = activity.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                view = activity.getLayoutInflater().inflate(R.layout.pry_agreement_vertical,null);
            } else {
                view = activity.getLayoutInflater().inflate(R.layout.pry_agreement_horizontal,null);
            }

            webview = view.findViewById(R.id.agreement_webview);
            View closeButton = view.findViewById(R.id.closewv);
            webview.getSettings().setDefaultTextEncodingName("UTF-8");

            // If any step here throws, the rest of the block is skipped, but the dialog is still
            // created and shown.
            try {
                WebSettings webSettings = webview.getSettings();
                webSettings.setSupportZoom(true);
                webSettings.setJavaScriptEnabled(true);

                webview.loadUrl(mAgreementUrl);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                });
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            agreementWindow = new Dialog(activity,R.style.dd_dialog);
            agreementWindow.setContentView(view);

            // Applied only when the dialog is first built, not when a cached dialog is shown
            // again.
            setBackgroundAlpha(activity, 0.5f);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    agreementWindow.dismiss();
                    agreementWindow = null;
                    webview.destroy();
                    webview = null;
                }
            });

            agreementWindow.show();
        }
    }



    /**
     * alpha runs from 0 (transparent) to 1 (opaque) and applies to the whole activity window; the
     * attributes must be passed back through setAttributes for the change to take effect.
     */
    private static void setBackgroundAlpha(Activity activity,float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
