/*
 * Parses the app's shipped action configuration under a plain Application, so none of the app's
 * own startup runs. It then checks that goback maps to a GobackPlugin instance with request code
 * 2023, and that the plugin map and the request-code map each hold 30 entries.
 */
package com.melrolix.library.jsinterface.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melrolix.jxmobileunifledplatform.plugin.goback.GobackPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSInterfaceConfigParserTest {

    @Test
    public void mapsShippedActionToPluginAndRequestCode() {
        JSInterfaceConfigParser parser = new JSInterfaceConfigParser();
        parser.parse(RuntimeEnvironment.getApplication());

        assertTrue(parser.getPluginMap().get("goback") instanceof GobackPlugin);
        assertEquals(Integer.valueOf(2023), parser.getPluginRequestCodeMap().get("goback"));
        // every shipped entry names a plugin class of the app
        assertEquals(30, parser.getPluginMap().size());
        assertEquals(30, parser.getPluginRequestCodeMap().size());
    }
}
