// The host's part (Robolectric) for the start and the tests: what a device gives the app and
// Robolectric doesn't. It registers the media provider stand-in, lets the host's MediaPlayer know
// a local file's real duration (ffprobe), gives the emulated device an x86_64 ABI (with Robolectric's
// "armeabi-v7a", FFmpegAndroid loads its ARM JNI library and fails) and grants the runtime
// permissions, as a user taps Allow. FFmpegAndroid's FFmpeg, when first made, masks the app's
// ApplicationInfo.flags down to FLAG_DEBUGGABLE: on a device that is the process's own copy, in
// Robolectric it is the package manager's, which then finds the app not installed and starts no
// more activities; so the FFmpeg singleton is made here and the flags put back.
package com.dalravik.video.cut.sucess.light.host;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Build;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    public static void start(Application application) {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        int flags = application.getApplicationInfo().flags;
        FFmpeg.getInstance(application);
        application.getApplicationInfo().flags = flags;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            String source = ReflectionHelpers.getField(dataSource, "dataSource");
            return new ShadowMediaPlayer.MediaInfo(
                    (int) MediaStoreProvider.durationMillis(new File(Uri.parse(source).getPath())), 0);
        });
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }
}
