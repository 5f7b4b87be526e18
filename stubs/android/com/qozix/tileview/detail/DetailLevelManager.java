/*
 * Stand-in of the tile-map library for this project, written from its callers: the detail levels
 * of a TileView (scale and data) and which one is drawn at a scale.
 */
package com.qozix.tileview.detail;

import java.util.Map;
import java.util.TreeMap;

public class DetailLevelManager {
    private final TreeMap<Float, Object> levels = new TreeMap<>();

    public void addDetailLevel(float scale, Object data) {
        levels.put(scale, data);
    }

    public void resetDetailLevels() {
        levels.clear();
    }

    /** The level drawn at scale: the smallest one at least as large, else the largest; null if none. */
    public Map.Entry<Float, Object> levelFor(float scale) {
        Map.Entry<Float, Object> level = levels.ceilingEntry(scale);
        return level != null ? level : levels.lastEntry();
    }
}
