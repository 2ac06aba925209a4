package com.melnetor.ads.home;

import com.melnetor.ads.AdLifecycleListener;

/**
 * Lets home ad controllers be passed as AdLifecycleListener; it adds no methods.
 */
public interface AdCallback extends AdLifecycleListener {

}
