/*
 * Stand-in for the phone's vibrator, a device's API that no registry serves. It does not
 * vibrate: it prints one line with the duration to standard output, so that a run shows it.
 */
package com.siemens.mp.game;

public class Vibrator {

    public static void triggerVibrator(int duration) {
        System.out.println("Vibrator: " + duration + " ms");
    }
}
