package com.google.ads;

/**
 * Stand-in for AdMob's ad request (ads; not served by any registry here).
 */
public class AdRequest {
}
