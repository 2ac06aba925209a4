package com.melnetor.filter;

/** Switches of the filter renderer. */
public class FilterConfig {
    /** Off while a still picture is rendered with a fresh engine. */
    public static boolean enabled = true;
    /** True while filters render the camera preview, false for a still picture. */
    public static boolean previewMode = true;
}
