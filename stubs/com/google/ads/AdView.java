// Stand-in for the ad network's SDK, which no reachable registry serves: a banner view that shows no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the request and loads nothing: there is no ad service here. */
	public void loadAd(AdRequest request) {
	}
}
