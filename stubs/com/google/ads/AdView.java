package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the AdMob banner view (ads; not served by any registry here): an empty view that
 * loads no ad.
 */
public class AdView extends View {
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
