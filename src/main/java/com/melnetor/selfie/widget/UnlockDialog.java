package com.melnetor.selfie.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melnetor.base.ResourceEvent;
import com.melnetor.base.ShareResultListener;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.UnlockChecker;

import java.util.List;

/**
 * Offers a user who has not paid the ways to use locked resources: the subscription, and where
 * each may be unlocked on its own, one share (ResourceUnlockUtil) that unlocks them all. The
 * listener hears true once they are unlocked.
 */
public class UnlockDialog {
    private Dialog dialog;

    /**
     * resources: the locked ones; canUnlockEach: false when one of them is for subscribers only.
     * sameState (all of one state) does not change what is offered.
     */
    public void show(final List<ResourceEvent> resources, boolean sameState, boolean canUnlockEach,
                     final Activity activity, final ShareResultListener listener) {
        StringBuilder names = new StringBuilder();
        for (ResourceEvent resource : resources) {
            names.append(names.length() > 0 ? ", " : "").append(resource.getResourceName());
        }
        open(activity, activity.getString(R.string.unlock_dialog_locked, names));
        View share = dialog.findViewById(R.id.unlock_dialog_share);
        share.setVisibility(canUnlockEach ? View.VISIBLE : View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new ResourceUnlockUtil().show(activity, resources.get(0), new ShareResultListener() {
                    @Override
                    public void onShareResult(boolean success) {
                        if (success) {
                            for (ResourceEvent resource : resources) {
                                UnlockChecker.unlock(activity, resource.getResourceName());
                            }
                        }
                        listener.onShareResult(success);
                    }
                });
            }
        });
    }

    /** Offers the subscription alone; the caller's flags do not change what is offered. */
    public void showSubscription(boolean templateLocked, boolean filterLocked, boolean fromBanner,
                                 Activity activity, ShareResultListener listener) {
        open(activity, activity.getString(R.string.unlock_dialog_subscribe_hint));
        dialog.findViewById(R.id.unlock_dialog_share).setVisibility(View.GONE);
    }

    private void open(final Activity activity, String message) {
        dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_unlock_resources);
        ((TextView) dialog.findViewById(R.id.unlock_dialog_message)).setText(message);
        dialog.findViewById(R.id.unlock_dialog_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Router.getInstance().build("subsribeact").exec(activity);
            }
        });
        dialog.show();
    }
}
