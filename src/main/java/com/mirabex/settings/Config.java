package com.mirabex.settings;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {

    private static String configName = "config.properties";

    private final Context context;

    protected Properties properties = null;

    public Config(Context context) {
        this.context = context;
    }

    /**
     * Get a property's value or <code>null</code>
     * if no value under <code>key</code> was found.
     */
    public String getValue(String key) {
        return getProperties().getProperty(key);
    }

    /**
     * Lazily loads the properties from the config asset on first use.
     */
    protected Properties getProperties() {
        if (properties == null) {
            // Kept only once loaded, so a failed load is tried again at the next read.
            Properties loaded = new Properties();

            try {
                InputStream stream = context.getAssets().open(configName);
                try {
                    loaded.load(stream);
                } finally {
                    // Closes the asset stream even when load throws.
                    stream.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            properties = loaded;
        }

        return properties;
    }
}
