package com.melnetor.util;

import android.content.Intent;

import java.net.URISyntaxException;

public class IntentUtil {

    /** The intent written in an intent URI ("...#Intent;...;end"), or null when the text is not one. */
    public static Intent parseIntent(String link) {
        if (link == null || !link.contains("#Intent;")) {
            return null;
        }
        try {
            return Intent.parseUri(link, 0);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
