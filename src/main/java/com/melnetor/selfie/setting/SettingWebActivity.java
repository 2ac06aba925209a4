package com.melnetor.selfie.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;

/** A web page of the settings (FAQ, terms, privacy): the title from "text", the page from "http". */
@Activity(path = "SettingWebActivity")
public class SettingWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_web_activity);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("text"));
        WebView webView = findViewById(R.id.setting_web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("http"));
    }
}
