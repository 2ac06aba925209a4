package com.melnetor.util;

/** Promotion data held by AppConfig. */
public class PromotionInfo {
}
