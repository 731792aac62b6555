/*
 * Plain stand-in for the game framework com.jarbull.efw.manager, which no registry serves: only
 * the members that the game calls.
 */
package com.jarbull.efw.manager;

/**
 * The activation (purchase) state. This stand-in is never activated.
 */
public class af {

    private static af instance = new af();

    public static af a() {
        return instance;
    }

    /** 0: not activated. */
    public int a_3() {
        return 0;
    }
}
