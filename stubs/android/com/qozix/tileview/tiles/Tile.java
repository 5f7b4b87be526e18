/*
 * Stand-in of the tile-map library for this project, written from its callers: one 256-pixel
 * tile of a detail level, by column and row, with that level's data (its path pattern here).
 */
package com.qozix.tileview.tiles;

public class Tile {
    private final int column, row;
    private final Object data;

    public Tile(int column, int row, Object data) {
        this.column = column;
        this.row = row;
        this.data = data;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public Object getData() {
        return data;
    }
}
