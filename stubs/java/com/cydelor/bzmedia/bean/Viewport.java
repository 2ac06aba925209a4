package com.cydelor.bzmedia.bean;

/** Stand-in for the media library's viewport: a rectangle in GL's coordinates. */
public class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;
}
