/*
 * Registers one handler with FireBaseAction that claims pushes whose data type is "challenge" and
 * posts them as notifications.
 */
package com.cydelor.challenge.push;

import android.content.Context;

import com.cydelor.common.push.pushCore.FireBaseAction;
import com.cydelor.common.push.pushCore.PushManager;

import java.util.Map;

/** Takes the challenge module's pushes (type "challenge") and shows them. */
public class ChallengePushHelper {

    public static void init(Context context, int iconRes) {
        FireBaseAction.getInstance().addHandler(new FireBaseAction.ActionHandler() {
            @Override
            public boolean handle(Context ctx, Map<String, String> data) {
                // Returning false tells FireBaseAction that this handler did not take the push.
                if (!"challenge".equals(data.get("type"))) {
                    return false;
                }
                // The notification id is the data map's hashCode, so the same payload maps to the
                // same id. Title, body or link are null when the push lacks them.
                PushManager.notify(ctx, data.hashCode(), data.get("title"), data.get("body"), data.get("link"));
                return true;
            }
        });
    }
}
