package com.renbenix.plugin.substitute.common;

import android.view.View;

/**
 * findViewById without the cast.
 */
public class V {

    @SuppressWarnings("unchecked")
    public static <T extends View> T f(View view, int id) {
        return (T) view.findViewById(id);
    }
}
