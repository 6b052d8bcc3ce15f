/*
 * Immutable pair of red and green values with their sum precomputed.
 */
package com.privavio.vb;

public class ScoreItem {
    public final int red, green;
    public final int total;
    public ScoreItem(int red, int green) {
        this.red = red;
        this.green = green;
        this.total = red + green;
    }
}
