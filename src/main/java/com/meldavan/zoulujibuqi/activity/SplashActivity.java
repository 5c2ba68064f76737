/*
 * Start-up screen that waits briefly and then forwards to whichever activity AppConfig picks.
 * Until the user has accepted the terms, onCreate first shows a non-cancellable consent dialog.
 * Its message carries two tappable phrases that open bundled HTML pages in WebViewActivity.
 * Agreeing records consent and calls checkPermission. Declining opens a second confirmation dialog
 * that either returns to the consent dialog or ends the process.
 */
package com.meldavan.zoulujibuqi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;

import lx.com.lxdialog.LxDialog;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before forwarding; it is static, so once onCreate sets it to 0 it
     * stays 0 for the rest of the process.
     */
    private static int SPLASH_DISPLAY_LENGHT = 1200;
    Dialog dialog;
    Dialog dialogExit = null;

    @Override
    protected void initPara() {
        super.initPara();
        setTitle(false);
        setBack(false);
    }

    @Override
    public boolean shouldShowServerDialog() {
        return !AppConfig.isAgreeService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppConfig.isAgreeService()) {
            SPLASH_DISPLAY_LENGHT = 0;
            View view = getLayoutInflater().inflate(R.layout.dialog_server, null);
            TextView textView = view.findViewById(R.id.message);
            textView.setText(getClickableHtml(getString(R.string.agree_server_info), "《用户协议》", "《隐私政策》"));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            view.findViewById(R.id.dialog_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    AppConfig.setAgreeServce();
                    checkPermission();
                }
            });
            view.findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View viewExit = getLayoutInflater().inflate(R.layout.dialog_server_exit, null);
                    viewExit.findViewById(R.id.dialog_agree).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes only the exit prompt; the consent dialog was never cancelled
                            // and is still showing beneath it.
                            dialogExit.cancel();
                        }
                    });
                    viewExit.findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.exit(0);
                        }
                    });
                    dialogExit = new LxDialog.Builder(getContext())
                            .setTitle("提示")
                            .setView(viewExit)
                            .show();
                    dialogExit.setCanceledOnTouchOutside(false);
                    dialogExit.setCancelable(false);
                }
            });
            dialog = new LxDialog.Builder(getContext())
                    .setTitle("用户协议和隐私政策提示")
                    .setView(view)
                    .show();
            // Back presses and outside taps cannot close the consent dialog, so only its two
            // buttons dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        // Enter the next screen after SPLASH_DISPLAY_LENGHT milliseconds
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startMainActivity();
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    /**
     * Marks the intent with isFirstSetting set to true and lets AppConfig.checkTargetActivty
     * choose the destination class from it. It then finishes, so the splash is not left on the
     * back stack.
     */
    public void startMainActivity() {
        Intent intent = new Intent();
        intent.putExtra("isFirstSetting", true);
        Class<?> targetClass = AppConfig.checkTargetActivty(getContext(), intent);
        intent.setClass(this, targetClass);
        startActivity(intent);
        finish();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Wraps the text in a SpannableString and makes each given phrase clickable; each value must
     * be a String because it is cast.
     */
    private CharSequence getClickableHtml(String html, Object... values) {
        SpannableString spannedHtml = new SpannableString(html);
        for (Object obj : values) {
            setLinkClickable(spannedHtml, (String) obj);
        }
        return spannedHtml;
    }

    private void setLinkClickable(final SpannableString clickableHtmlBuilder, final String values) {
        // lastIndexOf links only the last occurrence of the phrase; a phrase absent from the text
        // (start -1) gets no span.
        final int start = clickableHtmlBuilder.toString().lastIndexOf(values);
        final int end = start + values.length();
        if (start >= 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    // Only the two known phrases open a page; any other linked phrase builds an
                    // intent but starts nothing.
                    if ("《用户协议》".equals(values)) {
                        intent.putExtra("url", "file:///android_asset/network.html");
                        startActivity(intent);
                    } else if ("《隐私政策》".equals(values)) {
                        intent.putExtra("url", "file:///android_asset/privacy.html");
                        startActivity(intent);
                    }
                }
            };
            clickableHtmlBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

    }
}
