package com.norvazo.settings;

/**
 * Interface for basic configuration. It's return values from config storage.
 */
public interface Configuration {

    /**
     * @param key
     *            Value key.
     * @return Return value for key.
     */
    public String getValue(String key);
}
