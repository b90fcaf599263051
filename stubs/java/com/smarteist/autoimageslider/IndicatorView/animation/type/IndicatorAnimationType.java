package com.smarteist.autoimageslider.IndicatorView.animation.type;

/**
 * Replacement for the smarteist autoimageslider library (not served here): not the real library.
 * Indicator animations; only the one the app picks.
 */
public enum IndicatorAnimationType {
    WORM
}
