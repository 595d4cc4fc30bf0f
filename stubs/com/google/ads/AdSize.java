package com.google.ads;

/**
 * Stand-in for AdMob's ad sizes (ads; not served by any registry here).
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
