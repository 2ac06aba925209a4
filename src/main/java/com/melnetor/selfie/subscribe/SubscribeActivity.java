/*
 * Logs a page-show event with where the offer came from, then runs the billing purchase flow for
 * the product whose button was tapped; success ends the screen with RESULT_OK, failure shows the
 * billing message and stays.
 */
package com.melnetor.selfie.subscribe;

import android.os.Bundle;
import android.view.View;

import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.IabResult;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;
import com.melnetor.stat.StatApi;
import com.melnetor.util.ToastUtil;

import java.util.HashMap;

/**
 * Offers the subscription products; each product button carries its SKU as its tag. The extras
 * "from" and "source" tell where the offer was opened from.
 */
@Activity(path = "subsribeact")
public class SubscribeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity);
        HashMap<String, String> params = new HashMap<String, String>();
        // A missing extra is stored as a null value, so both keys are always present in the event.
        params.put("from", getIntent().getStringExtra("from"));
        params.put("source", getIntent().getStringExtra("source"));
        StatApi.onEvent(this, "subscribe_page_show", params);
    }

    public void onProductClick(View view) {
        // The tapped view's tag must be the SKU as a String; the cast takes no other type.
        IabResult result = IabHelper.launchPurchaseFlow(this, (String) view.getTag());
        if (result.isSuccess()) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }
}
