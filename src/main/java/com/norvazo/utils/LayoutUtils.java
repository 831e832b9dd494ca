/*
 * Inflates a layout resource into a new view through the context's layout inflater service.
 */
package com.norvazo.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Class with different useful layout operation
 * 
 */
public class LayoutUtils {

    public static View loadLayout(Context context, int layoutId) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root leaves the view unattached, without its root layout parameters.
        return inflater.inflate(layoutId, null);
    }

}
