/*
 * Checks that the game activity starts with its web layer and pay SDK in place, and that a second
 * channel request from the same game does not reach PayServer, while a newly started game requests
 * again.
 */
package com.prirato.ninjawar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnovio.sdk.pay.net.chain.HandlerProxy;

import host.Device;
import host.PayServer;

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

    /**
     * CancelLoading must be the first "game" line, so nothing was logged under that tag during
     * start; the web layer is the LinearLayout added last to the content view.
     */
    @Test
    public void startsWithNativeLibraryWebLayerAndPaySdk() {
        NinjaMain game = Device.start(NinjaMain.class);
        game.CancelLoading();
        assertEquals("CancelLoading", ShadowLog.getLogsForTag("game").get(0).msg);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof LinearLayout);

        syncChannels(game);
        syncChannels(game);
        assertEquals(1, PayServer.requests("paychannels"));
        syncChannels(Device.start(NinjaMain.class));
        assertEquals(2, PayServer.requests("paychannels"));
    }

    /**
     * Runs the SDK's request handler directly and settles the device so any request has finished
     * before PayServer counts it.
     */
    private static void syncChannels(NinjaMain game) {
        new HandlerProxy(game, null).handleRequest();
        Device.settle();
    }
}
