package com.norvazo.settings;

import java.util.Properties;

/**
 * Base class for all configuration. Returns property file for all config key/value.
 * Has abstract method for implementing config file initialization. 
 */
public abstract class AbstractConfiguraion implements Configuration {
    
    /**
     * Filled in lazily by the subclass's getProperties(); null means not loaded yet.
     */
    protected Properties properties = null;
    
    @Override
    public String getValue(String key) {
        // Returns null when the key is absent; no default value is applied here.
        return getProperties().getProperty(key);
    }
    
    /**
     * 
     * @return Property file for storing config key/values
     */
    abstract protected Properties getProperties();
   
}
