/*
 * Two callbacks, one for each outcome of a showAd call. The tests record which one fires, in
 * order, and RunApp prints it along with the number of the call.
 */
package com.mitalia;

/**
 * How the game hears the outcome of an AdManager.showAd call.
 */
public interface AdListener {
    void AdSucceed();

    void AdFailed();
}
