/*
 * Reads the station identifier from the config properties, or null when the key is absent.
 */
package com.mirabex.settings;

import android.content.Context;

public class MirabexConfig extends Config {

    public MirabexConfig(Context context) {
        super(context);
    }

    public String getStationId() {
        return getValue("stationId");
    }

}
