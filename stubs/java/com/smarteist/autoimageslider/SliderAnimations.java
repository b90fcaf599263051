package com.smarteist.autoimageslider;

/**
 * Replacement for the smarteist autoimageslider library (not served here): not the real library.
 * Page change animations; only the one the app picks.
 */
public enum SliderAnimations {
    CUBEOUTROTATIONTRANSFORMATION
}
