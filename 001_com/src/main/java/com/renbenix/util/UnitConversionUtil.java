package com.renbenix.util;

import android.content.Context;

public class UnitConversionUtil {

	/** dp to pixels, rounded. */
	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
