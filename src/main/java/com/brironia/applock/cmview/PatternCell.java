/*
 * Immutable grid position; row and column are expected in 0..2.
 */
package com.brironia.applock.cmview;

/**
 * One dot of the 3x3 pattern grid.
 */
public final class PatternCell {

    final int row;
    final int column;

    PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
