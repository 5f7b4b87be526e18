/*
 * Stand-in of the tile-map library for this project, written from its callers: turns the
 * coordinates of TileView.defineBounds into pixels of the map at scale 1 and back.
 */
package com.qozix.tileview.geom;

public class CoordinateTranslater {
    private int width, height;
    private double left, top, right, bottom;
    private boolean bounded;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        bounded = true;
    }

    /** Pixel at scale 1 of coordinate x (x itself when no bounds are defined). */
    public int translateX(double x) {
        return (int) Math.round(bounded ? (x - left) / (right - left) * width : x);
    }

    public int translateY(double y) {
        return (int) Math.round(bounded ? (y - top) / (bottom - top) * height : y);
    }

    public double translateAbsoluteToRelativeX(int x) {
        return relativeX(x);
    }

    public double translateAbsoluteToRelativeY(int y) {
        return relativeY(y);
    }

    /** Coordinate of pixel x of the map drawn at scale. */
    public double translateAndScaleAbsoluteToRelativeX(int x, float scale) {
        return relativeX(x / scale);
    }

    public double translateAndScaleAbsoluteToRelativeY(int y, float scale) {
        return relativeY(y / scale);
    }

    private double relativeX(double x) {
        return bounded ? left + (right - left) * x / width : x;
    }

    private double relativeY(double y) {
        return bounded ? top + (bottom - top) * y / height : y;
    }
}
