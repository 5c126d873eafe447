/*
 * Checks ConfigRegistry under Robolectric. The first test reads the shipped defaults and the
 * fallbacks for absent keys. The second checks three things: putString notifies only the listeners
 * registered on that key, a listener can remove itself during its own callback, and a value set by
 * putString survives a reload from the application.
 */
package com.dravavio.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigRegistryTest {

    private final ConfigRegistry registry = ConfigRegistry.getInstance();

    @Test
    public void defaultsComeFromTheShippedSettingsFile() {
        assertEquals("http://", registry.getValue("/QiWu/Service/Schema"));
        assertEquals("127.0.0.1", registry.getString("/JiaoYou/Service/Host"));
        assertEquals(18080, registry.getInt("/QiWu/Service/Port", 0));
        assertFalse(registry.getBoolean("/App/IsMute", true));
        // Only the decoded length is checked, 16 bytes, not the key's content.
        assertEquals(16, android.util.Base64.decode(registry.getValue("/QiWu/Service/EncryptKey"), android.util.Base64.DEFAULT).length);
        // An absent key gives null from getValue and the supplied default from getInt, here 7.
        assertNull(registry.getValue("/No/Such/Key"));
        assertEquals(7, registry.getInt("/No/Such/Key", 7));
    }

    @Test
    public void aSetValueReachesTheKeysListenersAndOutlivesARestart() {
        final List<String> heard = new ArrayList<>();
        EntryListener mute = new EntryListener() {
            @Override
            public void onEntry(String key, String value) {
                heard.add(key + "=" + value);
            }
        };
        // removes itself on its first call, as the agreement screen does
        EntryListener once = new EntryListener() {
            @Override
            public void onEntry(String key, String value) {
                heard.add("once");
                registry.removeListener(key, this);
            }
        };
        registry.addListener("/App/IsMute", mute);
        registry.addListener("/App/IsMute", once);
        registry.addListener("/App/IsAgreement", new EntryListener() {
            @Override
            public void onEntry(String key, String value) {
                heard.add("other key");
            }
        });

        // Trace: the first put reaches mute and then once, which removes itself. The second
        // reaches only mute. After mute is removed, the third reaches nobody, and the IsAgreement
        // listener never fires.
        registry.putString("/App/IsMute", "true");
        registry.putString("/App/IsMute", "false");
        registry.removeListener("/App/IsMute", mute);
        registry.putString("/App/IsMute", "true");
        List<String> expected = new ArrayList<>();
        expected.add("/App/IsMute=true");
        expected.add("once");
        expected.add("/App/IsMute=false");
        assertEquals(expected, heard);

        // a new start reads the settings file again, but the value set wins over its default
        Application app = ApplicationProvider.getApplicationContext();
        // load reads the shipped file again; the assertions show the earlier putString value still
        // wins, while keys that were never set keep their defaults.
        registry.load(app);
        assertTrue(registry.getBoolean("/App/IsMute", false));
        assertEquals("127.0.0.1", registry.getValue("/QiWu/Service/Host"));
    }
}
