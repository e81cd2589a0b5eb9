/*
 * Checks the splash screen on both kinds of device. With the normal ABI it logs its interstitial
 * request, installs the packaged ffmpeg binary and opens the five-page home. On an unsupported ABI
 * it shows a failure toast and still opens the home.
 */
package com.dalravik.video.cut.sucess.light;


import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SplashTest extends AppTestCase {

    @Test
    public void splashAsksForItsInterstitialLoadsFfmpegAndOpensTheHome() throws Exception {
        EditorPagerActivity splash = start(EditorPagerActivity.class, null);
        waitFor(splash::isFinishing);

        assertFalse(ShadowLog.getLogsForTag("Cloudssp").isEmpty());
        // The installed binary must match the packaged asset byte for byte and be executable. No
        // toast means loading reported no failure.
        File binary = new File(app.getFilesDir(), "ffmpeg");
        try (InputStream asset = app.getAssets().open("x86/ffmpeg")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(binary.toPath()));
        }
        assertTrue(binary.canExecute());
        assertNull(ShadowToast.getTextOfLatestToast());
        TabStartActivity home = follow(splash, TabStartActivity.class);
        assertEquals(5, ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void onADeviceFfmpegDoesNotSupportTheSplashSaysSoAndOpensTheHome() {
        // Overriding Build.CPU_ABI makes this host look like a device that ffmpeg does not
        // support.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "CPU_ABI", "mips");
        EditorPagerActivity splash = start(EditorPagerActivity.class, null);
        waitFor(splash::isFinishing);
        assertEquals("fail", ShadowToast.getTextOfLatestToast());
        follow(splash, TabStartActivity.class);
    }
}
