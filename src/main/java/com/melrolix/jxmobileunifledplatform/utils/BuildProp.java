/*
 * Lazily created singleton that reads build.prop from the system root directory once into a
 * Properties table and then answers key lookups from memory.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {

    private static BuildProp instance;

    private Properties props;

    /**
     * If the first read throws IOException, instance stays null, so the next call tries to read
     * the file again.
     */
    public static BuildProp getInstance() throws IOException{
        if (instance == null) {
            instance = new BuildProp();
        }

        return instance;
    }

    private BuildProp() throws IOException {
        props = new Properties();

        File file = new File(Environment.getRootDirectory(), "build.prop");
        FileInputStream fis = new FileInputStream(file);
        props.load(fis);
        fis.close();
    }

    public boolean hasKey(Object key) {
        return props.containsKey(key);
    }

    public String getProperty(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

}
