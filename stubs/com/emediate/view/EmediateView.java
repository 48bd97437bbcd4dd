/* Stand-in for the Emediate ad view: a WebView that fetches no ads. */
package com.emediate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class EmediateView extends WebView {

	public EmediateView(Context context) {
		super(context);
	}

	public EmediateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void fetchCampaignByFinalUrl(String url, boolean firstLoad) {
	}
}
