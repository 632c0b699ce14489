// Stand-in for Facebook Audience Network's AdError: the error InterstitialAdListener.onError takes.
package com.facebook.ads;

/**
 * Has no members, unlike the library's AdError, which gives an error code and message.
 */
public class AdError {
}
