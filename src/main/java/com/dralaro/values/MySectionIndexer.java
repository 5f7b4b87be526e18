/*
 * Implements Android's SectionIndexer over grouped rows, given as section labels plus a row count
 * per section. The constructor turns the counts into each section's first row and the total row
 * count, and both lookups read these arrays.
 */
package com.dralaro.values;

import android.widget.SectionIndexer;

/** 按分组数量计算分组与列表位置 */
public class MySectionIndexer implements SectionIndexer {
    private final String[] sections;
    private final int[] counts;
    private final int[] positions;
    private final int count;

    public MySectionIndexer(String[] sections, int[] counts) {
        this.sections = sections;
        this.counts = counts;
        // For example, counts {2, 0, 3} gives positions {0, 2, 2} and count 5, so an empty section
        // starts where the next one does.
        positions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            positions[i] = position;
            position += counts[i];
        }
        count = position;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /** 分组的第一行, 分组不存在时为 -1 */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= positions.length) {
            return -1;
        }
        return positions[section];
    }

    /** 该行所在的(非空)分组, 超出列表时为 -1 */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= count) {
            return -1;
        }
        // Scans back from the last section and skips empty ones. With counts {2, 0, 3}, position 2
        // returns 2 and position 1 returns 0, never the empty section 1.
        for (int i = positions.length - 1; i >= 0; i--) {
            if (counts[i] > 0 && positions[i] <= position) {
                return i;
            }
        }
        return -1;
    }
}
