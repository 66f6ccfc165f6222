package com.allalin.twixlreader.shared.model;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TWXReaderSettingsTest {

    @Test
    public void readsTheBundledSettingsAsset() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(TWXReaderSettings.TWXAppType.TWXAppTypePlain, TWXReaderSettings.appType(context));
        assertEquals("http://127.0.0.1:8923/api/2/", TWXReaderSettings.apiUrlString(context));
        assertEquals(20005000, TWXReaderSettings.twixlVersionAsInt(context));
        assertEquals("Reader", TWXReaderSettings.appName(context));
    }
}
