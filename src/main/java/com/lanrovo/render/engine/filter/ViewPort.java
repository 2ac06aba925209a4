/*
 * A mutable holder for the four glViewport arguments, with no checks.
 */
package com.lanrovo.render.engine.filter;

/** A glViewport rectangle. */
public class ViewPort {
    public int x;
    public int y;
    public int width;
    public int height;
}
