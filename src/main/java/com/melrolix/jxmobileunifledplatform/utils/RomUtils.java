/*
 * Identifies the device's vendor ROM by checking vendor-specific system properties, and returns a
 * RomType name, usually followed by an underscore and a version string. On API levels above 25,
 * getSystemProperty reads each property and runs a separate getprop process for every call. On
 * older levels the values come from a BuildProp instance. The checks run in a fixed order and each
 * match overwrites the previous result, so the last matching vendor wins.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {

    /**
     * These labels prefix the string returned by getRomName; OTHER is the result when no vendor
     * property matches.
     */
    public enum RomType{
        MIUI,
        FLYME,
        EMUI,
        ColorOS,
        FuntouchOS,
        SmartisanOS,
        OTHER
    }

    /**
     * 获取Rom的名字
     */
    public static String getRomName() {

        // This default is kept when no check below matches, or when BuildProp fails before any
        // match.
        String rom = RomType.OTHER.name();
        if (Build.VERSION.SDK_INT > 25) {

            // Any of three MIUI keys marks the ROM, and the suffix is the version code, so a code
            // of 10 yields MIUI_10. TextUtils.isEmpty treats a null result from a failed read as
            // empty.
            if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.code", "")) ||
                    !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""))||
                    !TextUtils.isEmpty(getSystemProperty("ro.miui.internal.storage", "")))
                rom = RomType.MIUI.name() + "_" + getSystemProperty("ro.miui.ui.version.code", "");

            if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui", "")) ||
                    !TextUtils.isEmpty(getSystemProperty("ro.build.hw_emui_api_level", ""))||
                    !TextUtils.isEmpty(getSystemProperty("ro.confg.hw_systemversion", "")))
                rom = RomType.EMUI.name() + "_" + getSystemProperty("ro.build.version.emui", "");

            if (!TextUtils.isEmpty(getSystemProperty("persist.sys.use.flyme.icon", "")) ||
                    !TextUtils.isEmpty(getSystemProperty("ro.meizu.setupwizard.flyme", ""))||
                    !TextUtils.isEmpty(getSystemProperty("ro.flyme.published", "")))
                rom = RomType.FLYME.name();

            // Flyme builds put their name in the display id, so when the id contains Flyme the
            // whole id replaces the plain FLYME label. This property is read twice, which starts
            // two processes.
            if (!TextUtils.isEmpty(getSystemProperty("ro.build.display.id", ""))) {
                String rom_flyme = getSystemProperty("ro.build.display.id", "");
                if (!TextUtils.isEmpty(rom_flyme) && rom_flyme.contains("Flyme")) rom = rom_flyme;
            }

            if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom", ""))) {
                rom = RomType.ColorOS.name() + "_" + getSystemProperty("ro.build.version.opporom", "");
            }

            if (!TextUtils.isEmpty(getSystemProperty("ro.smartisan.version", ""))) {
                rom = RomType.SmartisanOS.name() + "_" + getSystemProperty("ro.smartisan.version", "");
            }

            // This check runs last, so a vivo version overrides every earlier match.
            if (!TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version", ""))) {
                rom = RomType.FuntouchOS.name() + "_" + getSystemProperty("ro.vivo.os.version", "");
            }
        } else {
            try {
                BuildProp properties = BuildProp.getInstance();

                // This path repeats the checks above, but here the MIUI suffix is the version name
                // rather than the code.
                if (properties.hasKey("ro.miui.ui.version.code") || properties.hasKey("ro.miui.ui.version.name")||properties.hasKey("ro.miui.ui.version.name"))
                    rom = RomType.MIUI.name() + "_" + properties.getProperty("ro.miui.ui.version.name", "");

                if (properties.hasKey("ro.build.version.emui") || properties.hasKey("ro.build.hw_emui_api_level")||properties.hasKey("ro.confg.hw_systemversion"))
                    rom = RomType.EMUI.name() + "_" + properties.getProperty("ro.build.version.emui", "");

                if (properties.hasKey("persist.sys.use.flyme.icon") || properties.hasKey("ro.meizu.setupwizard.flyme")||properties.hasKey("ro.flyme.published"))
                    rom = RomType.FLYME.name();

                if (properties.hasKey("ro.build.display.id")) {
                    String rom_flyme = properties.getProperty("ro.build.display.id", "");
                    if (!TextUtils.isEmpty(rom_flyme) && rom_flyme.contains("Flyme")) rom = rom_flyme;
                }
                if (properties.hasKey("ro.build.version.opporom")) {
                    rom = RomType.ColorOS.name() + "_" + properties.getProperty("ro.build.version.opporom", "");
                }
                if (properties.hasKey("ro.smartisan.version")) {
                    rom = RomType.SmartisanOS.name() + "_" + properties.getProperty("ro.smartisan.version", "");
                }
                if (properties.hasKey("ro.vivo.os.version")) {
                    rom = RomType.FuntouchOS.name() + "_" + properties.getProperty("ro.vivo.os.version", "");
                }
            } catch (IOException exp) {
                // An IOException ends the checks early, and whatever rom held at that point is
                // returned.
                exp.printStackTrace();
            }
        }

        return rom;
    }


    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String key, String def) {
        BufferedReader reader = null;
        Process p = null;
        try {
            // Each call runs one shell getprop command, so every key costs a process start.
            p = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is returned; the finally block still closes the reader
            // and destroys the process after this value is computed.
            return reader.readLine();
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        // This is reached only when starting the process or reading its output throws, so such
        // failures yield null.
        return null;
    }

}
