/*
 * Static tables of screen positions, each stored flat as x, y pairs. Entry i lives at indexes 2i
 * and 2i+1, and the size getters halve the array length.
 */
package com.lanbetor.pocketrailroad.resources;

public class LevelScreenResources {
    /**
     * Twenty-four level spots snake across three rows: right along y 220, a turn at (580, 172),
     * left along y 125, a turn at (40, 85), then right along y 30. For example, index 7 gives x =
     * levelPosition[14] = 580 and y = 172.
     */
    private static final int[] levelPosition = new int[] {
            92, 220,
            164, 220,
            236, 220,
            308, 220,
            380, 220,
            452, 220,
            524, 220,
            580, 172,
            524, 125,
            452, 125,
            380, 125,
            308, 125,
            236, 125,
            164, 125,
            92, 125,
            40, 85,
            92, 30,
            164, 30,
            236, 30,
            308, 30,
            380, 30,
            452, 30,
            524, 30,
            596, 30,
    };

    /**
     * Twenty-one track spots in three rows of seven, running right at y 195, back left at y 104,
     * then right again at y 13.
     */
    private static final int[] trackPosition = new int[] {
        18, 195,
        110, 195,
        202, 195,
        294, 195,
        386, 195,
        478, 195,
        570, 195,
        570, 104,
        478, 104,
        386, 104,
        294, 104,
        202, 104,
        110, 104,
        18, 104,
        18, 13,
        110, 13,
        202, 13,
        294, 13,
        386, 13,
        478, 13,
        570, 13,
};

    public static int getLevelSize() {
        return levelPosition.length / 2;
    }
    public static float getLevelPositionX(int index) {
        return levelPosition[index * 2];
    }

    public static float getLevelPositionY(int index) {
        return levelPosition[index * 2 + 1];
    }

    public static int getTrackSize() {
        return trackPosition.length / 2;
    }

    /**
     * There is no range check, so an index at or past getTrackSize throws
     * ArrayIndexOutOfBoundsException.
     */
    public static float getTrackPositionX(int index) {
        return trackPosition[index * 2];
    }

    public static float getTrackPositionY(int index) {
        return trackPosition[index * 2 + 1];
    }
}
