/*
 * Shows a screen over the keyguard with a clock that refreshes while the screen is visible, plus
 * native ads from three SDK wrappers. onCreate binds the views and starts two loads at once. The
 * Mobpower load fills the single-ad layout. The Batmobi load fills the grid through uiHandler
 * message 2, and on a Batmobi error the Mobvista load fills the same grid directly. onResume
 * starts a thread that posts message 1 every 30 seconds so the handler updates the time text, and
 * onPause sets paused and interrupts that thread.
 */
package com.dalravik.video.cut.sucess.light.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.adapters.BatNativeAdAdapter;
import com.dalravik.video.cut.sucess.light.adapters.MobvistaNativeAdapter;
import com.batmobi.BatNativeAd;
import com.bumptech.glide.Glide;
import com.example.ads.Batmobi;
import com.example.ads.Mobpower;
import com.example.ads.Mobvista;
import com.mobpower.api.Ad;
import com.mobpower.api.AdError;
import com.mobpower.nativeads.api.NativeAds;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.List;

public class LockScreenActivity extends SwipeBackActivity {
    /**
     * Set by the Batmobi callback just before message 2 is sent; the handler builds the grid
     * adapter from it.
     */
    public BatNativeAd batNativeAd;
    private TextView timeText;
    private RelativeLayout nativeAdLayout;
    private TextView titleText;
    private TextView bodyText;
    private ImageView adImage;
    private ImageView iconImage;
    private GridView adGrid;
    /**
     * Read by the clock thread before each sleep; onResume sets it false, while onPause and
     * onDestroy set it true.
     */
    private boolean paused = false;
    /** The clock thread of the current resume; onPause interrupts it, so it ends at once. */
    private Thread clockThread;
    /**
     * Created with the activity, so it handles messages on the main thread; the clock thread and
     * the Batmobi callback send messages here instead of touching views themselves.
     */
    private Handler uiHandler = new Handler() {
            @Override
        public void handleMessage(Message message) {
                if (message.what == 1) {
                    LockScreenActivity.this.timeText.setText(TimeUtils.getCurrentTime());
                }

            // A message 2 that arrives with no stored ad leaves the grid unchanged.
            if (message.what == 2 && LockScreenActivity.this.batNativeAd != null) {
                    BatNativeAdAdapter adapter = new BatNativeAdAdapter(LockScreenActivity.this, LockScreenActivity.this.batNativeAd);
                    LockScreenActivity.this.adGrid.setAdapter(adapter);
                }

            }
        };

    /**
     * Called only from the Batmobi error callback, so the grid shows Mobvista ads just when
     * Batmobi fails; a Mobvista error is ignored and the grid stays empty.
     */
    private void loadMobvistaAds() {
        Mobvista mobvista = new Mobvista(this, "14491", "14492");
        mobvista.setMobvistaListener(new Mobvista.MobvistaListener() {
                @Override
                public void onAdLoaded(List<Campaign> campaigns, int count, MvNativeHandler
                        nativeHandler) {
                    // Needs a handler and at least one campaign, otherwise the grid keeps whatever
                    // adapter it has.
                    if (nativeHandler != null && campaigns != null && campaigns.size() > 0) {
                        MobvistaNativeAdapter adapter = new MobvistaNativeAdapter(LockScreenActivity.this, campaigns, nativeHandler);
                        LockScreenActivity.this.adGrid.setAdapter(adapter);
                    }

                }

                @Override
                public void onAdLoadError(String error) {
                }
            });
        mobvista.loadMobvistaNative();
    }

    private void loadMobpowerAds() {
        Mobpower mobpower = new Mobpower(this, "14468");
        mobpower.setPowerListener(new Mobpower.PowerListener() {

                @Override
                public void onAdLoaded(List<Ad> ads, NativeAds nativeAds) {
                    // Only the first ad is used, and the layout becomes visible only once an ad
                    // has arrived.
                    if (nativeAds != null && ads != null && ads.size() > 0) {
                        Ad ad = ads.get(0);
                        if (ad != null) {
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(ad.getIconUrl()).into(iconImage);
                            Glide.with(getApplicationContext()).load(ad.getImageUrl()).into(adImage);
                            bodyText.setText(ad.getBody());
                            titleText.setText(ad.getTitle());
                            // Hands the filled layout to nativeAds together with the ad it now
                            // shows.
                            nativeAds.registerView(ad, nativeAdLayout);
                        }

                    }

                }

                @Override
                public void onLoadError(AdError adError) {

                }
            });
        mobpower.loadMobpower();
    }

    /**
     * Short 200 ms pulse, used when the screen is destroyed.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Takes a View so it matches the form a layout onClick attribute calls.
     */
    public void Close(View view) {
        this.finish();
    }

    public void loadBatmobiAds() {
        Batmobi batmobi = new Batmobi(this, "11560_07464");
        batmobi.setBatmobiListener(new Batmobi.BatmobiListener() {

                @Override
                public void onAdError(com.batmobi.AdError error) {
                    // Falls back to Mobvista for the grid.
                    loadMobvistaAds();
                }

                @Override
                public void onAdLoadFinish(BatNativeAd nativeAd) {
                    // A null ad triggers no fallback; the grid stays empty.
                    if (nativeAd != null) {
                        batNativeAd = nativeAd;
                        // The adapter is set later by the handler on the main thread, not inside
                        // this callback.
                        uiHandler.sendEmptyMessage(2);
                    }

                }
            });
        batmobi.loadBatmobi();
    }

    @Override
    public void onBackPressed() {
        // Swallows the back key without calling super, so the screen stays open.
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with the next flag, lets the window appear over the lock screen and dismiss a
        // non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen);
        timeText = (TextView)findViewById(R.id.tv_time);
        nativeAdLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
        titleText = (TextView)findViewById(R.id.tv_name);
        bodyText = (TextView)findViewById(R.id.tv_body);
        adImage = (ImageView)findViewById(R.id.iv_image);
        iconImage = (ImageView)findViewById(R.id.iv_icon);
        adGrid = (GridView)findViewById(R.id.batmobi_gridview);
        // Both loads run in parallel and fill different views, so neither waits for the other.
        loadMobpowerAds();
        loadBatmobiAds();
    }

    @Override
    public void onDestroy() {
        vibrate();
        paused = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        clockThread.interrupt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Shows the time immediately, because the thread's first update comes only after 30
        // seconds.
        timeText.setText(TimeUtils.getCurrentTime());
        // refreshes the clock every 30 seconds until the activity is paused
        (clockThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    do {
                        // A pause interrupts the sleep, which ends the loop; the flag covers a
                        // pause that comes before the sleep starts.
                        if (paused) {
                            break;
                        }
                        try {
                            Thread.sleep(30000L);
                        } catch (InterruptedException interruptedException) {
                            break;
                        }
                        // Posts instead of setting the text here, since views may be changed only
                        // on the main thread.
                        uiHandler.sendEmptyMessage(1);
                    } while (true);

                }

            })).start();
    }

}
