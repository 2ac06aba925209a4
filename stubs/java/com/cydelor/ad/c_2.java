package com.cydelor.ad;

/** Stand-in for the ad SDK's load error under its obfuscated name (AdError extends it). */
public class c_2 {
    private final String message;

    public c_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
