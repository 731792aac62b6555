/*
 * Plain stand-in for the game framework com.jarbull.efw.manager, which no registry serves: only
 * the members that the game calls.
 */
package com.jarbull.efw.manager;

public final class b {

    /** True when the direction changed since the last one. */
    public static boolean a(int direction, int lastDirection) {
        return direction != lastDirection;
    }
}
