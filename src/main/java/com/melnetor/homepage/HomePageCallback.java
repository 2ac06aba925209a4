package com.melnetor.homepage;

/** Receives a click on a home page item: its link (feature) and the section it sits in. */
public interface HomePageCallback {
    void onItemClick(String feature, String trackingSection);
}
