// Stand-in for the PhotoView library's com.bm.library.PhotoView (a zoomable ImageView; its artifact
// was only on jcenter): a plain ImageView, which is all the plugin relies on.
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
