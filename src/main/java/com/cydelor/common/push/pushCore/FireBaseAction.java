package com.cydelor.common.push.pushCore;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Hands each push message to the registered handlers until one takes it. */
public class FireBaseAction {
    private static final FireBaseAction instance = new FireBaseAction();
    private final List<ActionHandler> handlers = new ArrayList<>();

    public interface ActionHandler {
        /** @return true when the message was handled */
        boolean handle(Context context, Map<String, String> data);
    }

    public static FireBaseAction getInstance() {
        return instance;
    }

    public void addHandler(ActionHandler handler) {
        handlers.add(handler);
    }

    /** Called for each message the push service delivers. */
    public boolean onMessageReceived(Context context, Map<String, String> data) {
        for (ActionHandler handler : handlers) {
            if (handler.handle(context, data)) {
                return true;
            }
        }
        return false;
    }
}
