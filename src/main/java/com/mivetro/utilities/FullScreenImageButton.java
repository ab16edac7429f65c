package com.mivetro.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The ad image, a button that interstitial_layout stretches over the whole screen.
 */
public class FullScreenImageButton extends ImageButton {

	public FullScreenImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
