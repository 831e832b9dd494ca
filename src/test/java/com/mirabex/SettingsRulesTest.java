/*
 * Checks that a fresh settings instance which saves before reading anything keeps the keys already
 * stored in the file.
 */
package com.mirabex;

import static org.junit.Assert.assertEquals;

import com.norvazo.settings.AbstractSettings;

import org.junit.Test;

import java.io.File;

/** The rules of the settings file. */
public class SettingsRulesTest {

    /**
     * Each call returns a new instance on the same file, so no state is shared in memory between
     * the instances.
     */
    private static AbstractSettings settings(File file) {
        return new AbstractSettings() {
            @Override
            public String getComment() {
                return "test";
            }

            @Override
            public String getSettingsFileName() {
                return file.getPath();
            }
        };
    }

    @Test
    public void aSaveBeforeAnyReadKeepsTheStoredKeys() throws Exception {
        File file = File.createTempFile("settings", ".properties");
        file.deleteOnExit();
        AbstractSettings first = settings(file);
        first.setValue("station", "1001");
        first.save();

        // This save comes from an instance that has not read the file.
        settings(file).save();
        assertEquals("1001", settings(file).getValue("station"));
    }
}
