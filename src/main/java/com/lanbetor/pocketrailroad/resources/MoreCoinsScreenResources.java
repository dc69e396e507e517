/*
 * Static parallel tables in which index i offers coins[i] for dollars[i]; for example, index 2 is
 * 600 coins for 9.99. The size is the shorter table's length, and both getters return 0 for an
 * index outside their table, such as -1 or 6.
 */
package com.lanbetor.pocketrailroad.resources;

public class MoreCoinsScreenResources {
    private static final float[] dollars = new float[] {
            1.99f,
            4.99f,
            9.99f,
            19.99f,
            49.99f,
            99.99f
    };

    private static final int[] coins = new int[] {
            100,
            250,
            600,
            1250,
            3200,
            7000
    };

    public static int getCoinsSize() {
        return Math.min(dollars.length, coins.length);
    }

    public static int getCoin(int index) {
        if (index < coins.length && index >= 0) {
            return coins[index];
        } else {
            return 0;
        }
    }

    public static float getDollar(int index) {
        if (index < dollars.length && index >= 0) {
            return dollars[index];
        } else {
            return 0f;
        }
    }
}
