/*
 * Resize callback with an empty default body; override OnResize to react.
 */
package com.cybero.iscore;

public class FieldFrameOnResizeListener {
    public void OnResize(int id, int w, int h, int oldw, int oldh ) { };
}
