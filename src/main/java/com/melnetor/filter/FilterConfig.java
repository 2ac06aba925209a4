package com.melnetor.filter;

/** Settings shared by the filter renderers. */
public class FilterConfig {
    /** True while filters render the camera preview, false for a still picture. */
    public static boolean previewMode = true;
}
