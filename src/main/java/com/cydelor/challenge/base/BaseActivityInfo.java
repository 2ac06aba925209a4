package com.cydelor.challenge.base;

import java.io.Serializable;

/** What a caller hands a challenge screen, under BaseActivity.EXTRA_BUNDLE_INFO. */
public class BaseActivityInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
