// Stand-in for the device's Visualizer capture-size range: Robolectric's ShadowVisualizer answers
// null for the static getCaptureSizeRange(), which AudioEditorActivity indexes. This shadow answers
// the range that Android's Visualizer reports (128 to 1024 bytes) and keeps the rest of
// Robolectric's. Registered in src/test/resources/robolectric.properties.
package com.dalravik.video.cut.sucess.light.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class VisualizerShadow extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }
}
