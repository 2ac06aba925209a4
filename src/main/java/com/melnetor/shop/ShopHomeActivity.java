package com.melnetor.shop;

/** The shop under the name that links and pushes use for its front page. */
public class ShopHomeActivity extends ShopActivity {
}
