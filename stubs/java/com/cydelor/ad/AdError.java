package com.cydelor.ad;

/** Stand-in for the ad SDK's load error. */
public class AdError extends c_2 {

    public AdError(String message) {
        super(message);
    }
}
