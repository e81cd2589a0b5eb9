/*
 * Robolectric tests that drive the app end to end. They cover services at start and boot, the home
 * pager and its buttons, image selection, the lock screen, permission refusals, ad list adapters
 * and sorting rules. Fixtures such as app, launch, media, waitFor and follow are inherited from
 * AppTestCase. Several checks poll with waitFor because pager pages, loaded lists, window sizes
 * and background threads appear only after the looper or other threads have run.
 */
package com.dalravik.video.cut.sucess.light;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravik.video.cut.sucess.light.adapters.BatNativeAdAdapter;
import com.dalravik.video.cut.sucess.light.adapters.GalleryAlbumAdapter;
import com.dalravik.video.cut.sucess.light.adapters.MobPowerNativeAdapter;
import com.dalravik.video.cut.sucess.light.adapters.MobvistaNativeAdapter;
import com.dalravik.video.cut.sucess.light.audios.AudioListActivity;
import com.dalravik.video.cut.sucess.light.audios.AudioMergeFragment;
import com.dalravik.video.cut.sucess.light.helpers.GalleryVideoAlbum;
import com.dalravik.video.cut.sucess.light.helpers.MediaObject;
import com.dalravik.video.cut.sucess.light.helpers.MediaType;
import com.dalravik.video.cut.sucess.light.screen.LockScreenActivity;
import com.dalravik.video.cut.sucess.light.screen.LockScreenService;
import com.dalravik.video.cut.sucess.light.videos.AllVideoListActivity;
import com.dalravik.video.cut.sucess.light.videos.VideoAlbumListActivity;
import com.batmobi.BatNativeAd;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;
import com.yd.task.service.OneService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppJobsTest extends AppTestCase {

    /**
     * Pops the next service the app started, as a class name, or null once none are left;
     * consecutive calls read the starts in order.
     */
    String nextService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void appStartStartsItsServicesAndInitialisesTheAdSdks() {
        assertTrue(app instanceof MyApplication);
        // LockScreenService must start before OneService.
        assertEquals(LockScreenService.class.getName(), nextService());
        assertEquals(OneService.class.getName(), nextService());
        for (String sdk : new String[]{"MobpowerSDK", "MobVistaSDK", "BatmobiLib"}) {
            // Each ad SDK logs exactly once under its own tag at start-up.
            assertEquals(sdk, 1, ShadowLog.getLogsForTag(sdk).size());
        }
    }

    @Test
    public void bootStartsOneService() {
        // Drops the services queued at app start, so the check sees only what the boot broadcast
        // started.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued broadcast on the main looper before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(OneService.class.getName(), nextService());
    }

    @Test
    public void homeShowsFivePagesWhoseButtonsOpenTheirScreens() throws Exception {
        // Seeds one saved audio, saved.mp3, which the My Audios page must list at the end.
        media("Media Editor/audio_video_Editor_Audios", "saved.mp3", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "audio/mpeg", "-f", "lavfi", "-i", "sine=duration=1");
        TabStartActivity home = launch();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        List<CharSequence> titles = new ArrayList<>();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            titles.add(pager.getAdapter().getPageTitle(page));
        }
        assertEquals(Arrays.asList("Video", "Audio", "Image", "My Videos", "My Audios"), titles);
        // Each row gives a pager page, a button id on that page, and the class its click must
        // start.
        Object[][] buttons = {
                {0, R.id.imageButtonVideoCut, VideoAlbumListActivity.class},
                {0, R.id.imageButtonVideoMerge, AllVideoListActivity.class},
                {1, R.id.imageButtonAudioTrim, AudioListActivity.class},
                {1, R.id.imageButtonAudioMerge, AudioMergeFragment.class},
                {2, R.id.imageButton1, WiseImagesActivity.class}};
        for (Object[] button : buttons) {
            pager.setCurrentItem((Integer) button[0]);
            // The pager builds a page's views only once it is at or near the current item, so the
            // button is polled for.
            waitFor(() -> home.findViewById((Integer) button[1]) != null);
            home.findViewById((Integer) button[1]).performClick();
            assertEquals(((Class<?>) button[2]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The My Audios page lists the saved audio.
        pager.setCurrentItem(4);
        // A one-slot array, because the waitFor lambda can only write into the contents of an
        // effectively final variable.
        ListView[] saved = new ListView[1];
        waitFor(() -> (saved[0] = lastListView(pager)) != null && saved[0].getAdapter() != null && saved[0].getAdapter().getCount() == 1);
        assertEquals("saved.mp3", text(row(saved[0], 0), R.id.textView1));
    }

    /** The list of the right-most page the pager holds. */
    static ListView lastListView(ViewPager pager) {
        // Pager children sit left to right by page, so the list with the greatest left edge
        // belongs to the highest page the pager holds. That is the My Audios page once it is
        // current.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.listView) != null
                    && (page == null || pager.getChildAt(i).getLeft() > page.getLeft())) {
                page = pager.getChildAt(i);
            }
        }
        return page == null ? null : (ListView) page.findViewById(R.id.listView);
    }

    @Test
    public void imagesAreChosenInTapOrderAndShown() throws Exception {
        for (String name : new String[]{"red.png", "blue.jpg", "green.png"}) {
            media("Pictures", name, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name.endsWith("png") ? "image/png" : "image/jpeg",
                    "-f", "lavfi", "-i", "color=c=" + name.substring(0, name.indexOf('.')) + ":s=32x32", "-frames:v", "1");
            // Spacing the files out gives them distinct times, which the newest-first order relies
            // on.
            Thread.sleep(20);
        }
        TabStartActivity home = tapHomeButton(2, R.id.imageButton1);
        WiseImagesActivity images = follow(home, WiseImagesActivity.class);
        GridView grid = images.gridView;
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Newest first: green, blue, red.
        tapThumb(grid, 2);
        tapThumb(grid, 0);
        tapThumb(grid, 1);
        // Taps red, green and blue, then blue again, which deselects it and leaves [2, 0].
        tapThumb(grid, 1);
        assertEquals(Arrays.asList(2, 0), images.selectedPositions);
        // Tile 2 (red) shows the selection mark, and deselected tile 1 (blue) does not.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.imageView7).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageView7).getVisibility());
        // One chip for each chosen image: the one tapped off has left the strip.
        assertEquals(2, images.gallery.getChildCount());

        images.onOptionsItemSelected(new RoboMenuItem(R.id.tool_tick));
        SelectImagesActivity chosen = follow(images, SelectImagesActivity.class);
        // SelectImagesActivity's content view is the grid itself.
        GridView chosenGrid = (GridView) ((android.view.ViewGroup) chosen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, chosenGrid.getAdapter().getCount());
        // Chosen images come in tap order, red then green, not in grid order.
        assertEquals("red", ((com.dalravik.video.cut.sucess.light.helpers.Image) chosenGrid.getAdapter().getItem(0)).getTitle());
        assertEquals("green", ((com.dalravik.video.cut.sucess.light.helpers.Image) chosenGrid.getAdapter().getItem(1)).getTitle());

        // The cross on the second chip (green, position 0) takes it out of the selection.
        android.view.ViewGroup chip = (android.view.ViewGroup) ((android.view.ViewGroup) images.gallery.getChildAt(1)).getChildAt(0);
        chip.getChildAt(1).performClick();
        assertEquals(Arrays.asList(2), images.selectedPositions);
        assertEquals(1, images.gallery.getChildCount());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView7).getVisibility());

        // Back with a selection clears it and the chips but keeps the screen open.
        images.onBackPressed();
        assertTrue(images.selectedPositions.isEmpty());
        assertEquals(0, images.gallery.getChildCount());
        assertFalse(images.isFinishing());
    }

    /**
     * Binds a fresh row for the position and clicks the thumbnail held in its ViewHolder tag.
     */
    static void tapThumb(GridView grid, int position) {
        ((WiseImagesActivity.ViewHolder) grid.getAdapter().getView(position, null, grid).getTag()).thumb.performClick();
    }

    @Test
    public void screenOffOpensTheLockScreenWhichOnlyCloseOrASwipeCloses() {
        // Creating the service registers its screen-off receiver.
        Robolectric.buildService(LockScreenService.class).create();
        // Clears earlier starts, so the next started activity is the one the broadcast opens.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
        // The receiver starts the activity from a non-activity context, which needs a new task.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class, opened).setup().visible();
        LockScreenActivity lock = controller.get();
        // The time of day, hours and minutes.
        assertTrue(((TextView) lock.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        // Each ad network logs exactly once under its tag while the lock screen opens.
        for (String network : new String[]{"Mobpower", "Batmobi", "Mobvista"}) {
            assertEquals(network, 1, ShadowLog.getLogsForTag(network).size());
        }
        // Back leaves the lock screen open; only Close or a swipe finishes it.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        // Finds the button by its "Close" text anywhere in the window.
        View close = find(lock.getWindow().getDecorView(), view -> view instanceof TextView && "Close".contentEquals(((TextView) view).getText()));
        close.performClick();
        assertTrue(lock.isFinishing());
        controller.pause().stop().destroy();

        ActivityController<LockScreenActivity> swiped = Robolectric.buildActivity(LockScreenActivity.class, opened).setup().visible();
        View window = swiped.get().getWindow().getDecorView();
        // The swipe threshold depends on the window width, so the test waits for layout.
        waitFor(() -> window.getWidth() > 0);
        long time = SystemClock.uptimeMillis();
        // Down near the left edge and up near the right with 10px of vertical drift: mostly
        // horizontal and wider than a third of the window.
        swiped.get().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 200, 0));
        swiped.get().dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, window.getWidth() - 10, 210, 0));
        assertTrue(swiped.get().isFinishing());
        swiped.pause().stop().destroy();
    }

    /** Threads running the lock screen's clock loop. */
    static int clockThreads() {
        // Counts each thread once, at its first frame from an inner class of LockScreenActivity.
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(LockScreenActivity.class.getName() + "$")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    @Test
    public void lockScreenClockRunsOnlyWhileTheScreenIsResumed() {
        // Clock threads left by earlier tests must end first, or they would be counted.
        waitFor(() -> clockThreads() == 0);
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class).setup();
        // Repeated resumes must leave a single clock thread, not one per resume.
        lock.pause().resume().pause().resume();
        waitFor(() -> clockThreads() == 1);
        lock.pause();
        // Pausing must end the thread.
        waitFor(() -> clockThreads() == 0);
        lock.stop().destroy();
    }

    @Test
    public void listScreensAskForStorageAndCloseWhenItIsRefused() {
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each list screen, with the request code it must use when asking for storage.
        Object[][] screens = {{VideoAlbumListActivity.class, 100}, {AllVideoListActivity.class, 700}, {AudioListActivity.class, 900}};
        for (Object[] screen : screens) {
            android.app.Activity list = start(((Class<?>) screen[0]).asSubclass(android.app.Activity.class), null);
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
            assertEquals(screen[1], request.requestCode);
            // The screen stays open while the request is outstanding; the denial then finishes it.
            assertFalse(list.isFinishing());
            list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
            assertTrue(list.isFinishing());
        }
    }

    @Test
    public void adRowsShowAtMostThreeOfWhatAnSdkHandsIn() {
        // Records which campaigns the adapter registers views for.
        List<Campaign> registered = new ArrayList<>();
        MvNativeHandler handler = new MvNativeHandler() {
            @Override
            public void registerView(View view, Campaign campaign) {
                registered.add(campaign);
            }
        };
        List<Campaign> campaigns = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            campaigns.add(new Campaign(null));
        }
        // Four campaigns are handed in, and the adapter caps its rows at three.
        MobvistaNativeAdapter mobvista = new MobvistaNativeAdapter(app, campaigns, handler);
        assertEquals(3, mobvista.getCount());
        View icon = mobvista.getView(2, null, null).findViewById(R.id.power_icon);
        assertTrue(icon != null);
        // Binding row 2 registers only that row's campaign with the handler.
        assertEquals(Collections.singletonList(campaigns.get(2)), registered);
        assertEquals(0, new MobvistaNativeAdapter(app, new ArrayList<>(), handler).getCount());

        List<com.mobpower.api.Ad> ads = Arrays.asList(new com.mobpower.api.Ad("t", "b", null, null),
                new com.mobpower.api.Ad("t", "b", null, null));
        // Below the cap, the count is the list size; a null list gives zero.
        assertEquals(2, new MobPowerNativeAdapter(app, ads, new com.mobpower.nativeads.api.NativeAds()).getCount());
        assertEquals(0, new MobPowerNativeAdapter(app, null, null).getCount());

        List<com.batmobi.Ad> batAds = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            batAds.add(new com.batmobi.Ad(null));
        }
        // Five ads give three rows; null ads give zero rows.
        assertEquals(3, new BatNativeAdAdapter(app, new BatNativeAd(batAds)).getCount());
        assertEquals(0, new BatNativeAdAdapter(app, null).getCount());
    }

    @Test
    public void listAdapterUpdatesAndMediaSortRules() {
        GalleryAlbumAdapter adapter = new GalleryAlbumAdapter(app);
        GalleryVideoAlbum a = new GalleryVideoAlbum();
        GalleryVideoAlbum b = new GalleryVideoAlbum();
        GalleryVideoAlbum c = new GalleryVideoAlbum();
        adapter.replaceItems(Arrays.asList(a));
        // Without flags, b goes after a; with the third flag, c goes in front, giving [c, a, b].
        adapter.updateItems(Arrays.asList(b), false, false);
        adapter.updateItems(Arrays.asList(c), false, true);
        assertEquals(Arrays.asList(c, a, b), Arrays.asList(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2)));
        // Past the end, getItem returns null rather than throwing.
        assertNull(adapter.getItem(3));
        // A null list with the second flag set leaves the adapter empty.
        adapter.updateItems(null, true, false);
        assertTrue(adapter.isEmpty());

        List<MediaObject> media = new ArrayList<>(Arrays.asList(
                new MediaObject(1, "/a", MediaType.PHOTO, 1000),
                new MediaObject(2, "/b", MediaType.VIDEO, 3000),
                new MediaObject(3, "/c", MediaType.AUDIO, 2000)));
        // MediaObjects sort by their last argument, largest first: 3000, 2000, 1000 gives ids 2,
        // 3, 1.
        Collections.sort(media);
        assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(media.get(0).getId(), media.get(1).getId(), media.get(2).getId()));
    }
}
