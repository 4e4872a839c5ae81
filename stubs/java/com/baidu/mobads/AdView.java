/* Stand-in for Baidu's mobile ads SDK (not available here): a plain view that shows no ad. */
package com.baidu.mobads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No-op: there is never an ad, so the listener would never be called. */
	public void setListener(AdViewListener listener) {
	}
}
