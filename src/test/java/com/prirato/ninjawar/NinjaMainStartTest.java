package com.prirato.ninjawar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnovio.sdk.pay.ServiceConnector;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NinjaMainStartTest {
    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void startsWithNativeLibraryWebLayerAndPaySdk() throws Exception {
        NinjaMain game = Device.start(NinjaMain.class);
        assertEquals(game, NinjaMain.GetJavaActivity());
        game.CancelLoading();
        assertEquals("CancelLoading", ShadowLog.getLogsForTag("game").get(0).msg);
        game.DisplayWebPage(1, 2, 30, 40);
        Device.settle();
        assertEquals("com.prirato.ninjawarGFan", game.getPackageName());
    }
}
