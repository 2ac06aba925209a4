package com.melnetor.selfie.push;

import android.content.Context;

import com.cydelor.common.push.pushCore.FireBaseAction;
import com.cydelor.common.push.pushCore.PushManager;
import com.melnetor.stat.StatApi;

import java.util.Map;

/** Takes push messages that carry a title: shows them, opening their link from the home screen. */
public class PushActionHandler implements FireBaseAction.ActionHandler {

    @Override
    public boolean handle(Context context, Map<String, String> data) {
        String title = data.get("title");
        if (title == null) {
            return false;
        }
        PushManager.notify(context, title.hashCode(), title, data.get("body"), data.get("link"));
        StatApi.onEvent(context, "push_show", data);
        return true;
    }
}
