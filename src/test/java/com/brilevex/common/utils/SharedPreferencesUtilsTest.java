/*
 * A Robolectric test that saves a map from SSID to authentication code with SharedPreferencesUtils
 * and reads it back unchanged. The map is empty on a fresh application.
 */
package com.brilevex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void authenticationKeysPerSsidSurviveASaveAndARead() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(SharedPreferencesUtils.getAuthenticationCodeMap(context).isEmpty());

        HashMap<String, String> keys = new HashMap<>();
        keys.put("vmate_1234", "8812");
        // The "-1" value shows that a code that is not a positive number is stored and returned as
        // the same string.
        keys.put("vmate_9", "-1");
        SharedPreferencesUtils.saveAuthenticationCodeMap(context, keys);

        assertEquals(keys, SharedPreferencesUtils.getAuthenticationCodeMap(context));
    }
}
