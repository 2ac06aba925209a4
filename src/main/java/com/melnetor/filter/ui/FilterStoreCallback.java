package com.melnetor.filter.ui;

/** What the filter list hands over when it asks for the shop's filters; it waits for nothing back. */
public interface FilterStoreCallback {
}
