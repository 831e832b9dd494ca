package com.norvazo.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Base class for settings. Implements abstract method of {@link AbstractConfiguraion}
 * it initializes setting key/values on the first get request from file, defines comment for settings file.
 *
 */
abstract public class AbstractSettings extends AbstractConfiguraion implements Settings {

    @Override
    protected Properties getProperties() {
        // Loads once on first access; later calls reuse the same object, so unsaved setValue
        // changes stay visible to getValue.
        if (properties == null) {
            properties = new Properties();
            File sf = new File(getSettingsFileName());
            // A missing file is not an error and leaves an empty set of settings, which save()
            // later creates on disk.
            if (sf.exists()) {
                try {
                    FileInputStream in = new FileInputStream(sf);
                    try {
                        properties.load(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // IO failures are rethrown unchecked, so callers of getValue get no checked
                    // exception to handle.
                    throw new RuntimeException(e);
                }
            }
        }
        return properties;
    }
    
    @Override
    public void save() {
        try {
            // Goes through getProperties() before the file is opened, so a save before any read
            // still loads existing keys first and keeps them.
            Properties loaded = getProperties();
            // The file is truncated and fully rewritten on each save, with the comment from
            // getComment() as header.
            FileOutputStream out = new FileOutputStream(getSettingsFileName());
            try {
                loaded.store(out, getComment());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setValue(String key, String value) {
        getProperties().setProperty(key, value);
    }
    
    @Override
    public void setValue(String key, int value) {
        // Stored as decimal text; reading back gives a String the caller must parse.
        setValue(key, Integer.toString(value));
    }

    /**
     * 
     * @return Return comment for settings file.
     */
    abstract public String getComment();
    /**
     * 
     * @return Return settings file name with full path.
     */
    abstract public String getSettingsFileName();

}
