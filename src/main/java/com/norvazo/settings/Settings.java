package com.norvazo.settings;

/**
 * Interface for managing settings. It's set only settings and save config. 
 *
 */
public interface Settings extends Configuration {
    
    /**
     * Set a value for and associated with it key with a string type.
     * 
     * @param key
     *            Value key.
     * @param value
     *            Value.
     */
    public void setValue(String key, String value);

    /**
     * Set a value for and associated with it key with int type.
     * 
     * @param key
     *            Value key.
     * @param value
     *            Value.
     */
    public void setValue(String key, int value);
    
    /**
     * Save setting to file.
     */
    public void save();
}
