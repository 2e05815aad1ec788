/*
 * Main screen of a radio app. It downloads a station list, shows it as a grid or list with native
 * ads mixed in, and plays stations through one static ExoPlayer. It also starts and stops the
 * recording, sleep-timer and notification services through intents. LoadStationsTask fills
 * `stations` and `categories` once from onCreate. Every later view (category, search, favourites,
 * records) builds a list, runs it through insertAds, then hands it to showStations, which rebuilds
 * the adapter. Most taps pass through runWithAd, which counts clicks in shared preferences and
 * shows an AdMob or Audience Network interstitial every few taps before applyAction runs.
 * Broadcast receivers are registered in onResume and unregistered in onPause, and the static
 * player and listener can keep playing after onDestroy.
 */
package apps.pandoutah.radio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.pandoutah.radio.sports.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class MainActivity extends Activity {

    /**
     * Master list filled by LoadStationsTask. It holds Station objects, and also ad objects once
     * insertAds is called on it (the search, close and back handlers pass it directly), so every
     * reader checks instanceof Station before casting.
     */
    private ArrayList<Object> stations = new ArrayList<>();
    /**
     * Native ads held for insertion. loadAdmobNative and loadFanNative each clear it before
     * loading, and insertAds copies these objects into display lists without removing them here.
     */
    private ArrayList<Object> adItems = new ArrayList<>();
    /**
     * Labels for the category popup. LoadStationsTask inserts the "All (...)" label at index 0
     * last, so index 0 is that entry, which the close and back handlers show as the title.
     */
    private ArrayList<String> categories = new ArrayList<String>();
    private FastScrollRecyclerView recyclerView;
    private StationAdapter stationAdapter;
    private Button playPauseButton;
    private TextView titleText, messageText;
    private ImageView favouriteIcon, modeIcon, privacyIcon, searchIcon, categoryIcon, backIcon, recordIcon, closeIcon, clockIcon;
    /**
     * layoutMode 0 is the 4-column grid and 1 is the linear list; applyAction action 1 flips it.
     * themeMode is flipped by action 2 and passed to every new StationAdapter. favouritesMode is 1
     * only while the favourites list from FavouritesLoadTask is on screen; every other list change
     * sets it back to 0, and FavouriteTask reads it to decide whether to redraw.
     */
    private int layoutMode = 0, themeMode = 0, favouritesMode;
    private LinearLayout modeLayout, privacyLayout, recordLayout, rateLayout;
    private RelativeLayout searchLayout, titleLayout;
    private EditText searchInput;
    private ProgressBar loadingBar;
    private SeekBar volumeBar;
    /**
     * Shared by every instance of the activity, so playback survives a new instance. getPlayer
     * creates it lazily and releasePlayer sets it back to null.
     */
    private static SimpleExoPlayer player;
    /**
     * The listener that playStation added last, static like the player, so the next play removes
     * it even when another instance added it.
     */
    private static Player.EventListener playerListener;
    /**
     * Set true in onResume and false in onDestroy only, and read through isForeground().
     */
    private static boolean isForeground;
    /**
     * Chooses which interstitial runWithAd shows: true means the AdMob one, false the Audience
     * Network one. loadInterstitial sets it to match the network it loads, and the Audience
     * Network error path sets it true when it falls back to AdMob.
     */
    private boolean interstitialFallback;
    private InterstitialAd interstitialAd;
    /**
     * False until the first onResume has passed, so only later resumes try to reload banner and
     * native ads.
     */
    boolean resumedOnce;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private FrameLayout adContainer;
    private AdView audienceAdView;
    private com.google.android.gms.ads.AdView adMobBanner;
    private AdLoader nativeAdLoader;

    /**
     * Static so setSleepTimerEnabled can change it without an instance. updateClockIcon reads it
     * to pick the clock icon, and the timer dialog reads it to show the toggle and remaining time.
     */
    static boolean sleepTimerEnabled;

    /**
     * Minutes the next countdown will run. The dialog's radios, toggle and typed value set it, and
     * stopping the timer zeroes it.
     */
    int sleepMinutes = 60;
    /**
     * True once a duration has been chosen in the dialog but not yet started. The dialog's OK
     * button starts CountDownService only while this is set, then clears it.
     */
    boolean sleepPending = false;
    /**
     * Set by the interstitial listeners' onAdLoaded and cleared whenever a new interstitial load
     * starts. runWithAd shows an ad only while it is true.
     */
    boolean interstitialReady = false;

    /**
     * When the phone rings while a station is playing, playback is paused. When the phone is idle
     * again and playback was paused by the call, playback is resumed.
     **/
    boolean pausedByCall = false;
    /**
     * Registered for LISTEN_CALL_STATE in onCreate and detached by unlistenPhoneState. Only
     * RINGING and IDLE are acted on. Any exception inside is swallowed so the base callback still
     * runs.
     */
    PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (player != null)
                        if (player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY) {
                            player.setPlayWhenReady(false);
                            updatePlayIcon(false);
                            pausedByCall = true;
                        }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (player != null) {
                        // Requiring pausedByCall keeps a station that the user paused before the
                        // call from being resumed when the call ends.
                        if (!player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY && pausedByCall) {
                            player.setPlayWhenReady(true);
                            updatePlayIcon(true);
                            pausedByCall = false;
                        }
                    }
                }
            } catch (Exception e) {
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    private void requestReadStorage() {
        // Listing records needs READ_EXTERNAL_STORAGE. When it is missing, the answer arrives in
        // onRequestPermissionsResult under code 102, which starts the same CategoryLoadTask if
        // granted. showCategoryMenu calls this only on API 23 and later.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        } else
            new CategoryLoadTask("- Records").execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRecordPermissions() {
        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum
        // equals PERMISSION_GRANTED only when both are granted; for example -1 + 0 = -1 triggers
        // the request. The result is handled under code 100.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) + checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 100);
        } else {
            showRecordNameDialog();
        }
    }

    private void showCategoryMenu(View v) {

        // The popup lists `categories` in stored order, and the chosen label is shown as the title
        // before its list loads.
        PopupMenu popup = new PopupMenu(MainActivity.this, v);

        for (String category : categories)
            popup.getMenu().add(category);

        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                String selectedCategory = item.getTitle().toString();

                titleText.setText(selectedCategory);

                // "- Records" skips runWithAd and, on API 23 and later, goes through the
                // read-storage permission check first. Every other label is counted by runWithAd
                // and reaches CategoryLoadTask through applyAction action 3.
                if (selectedCategory.equals("- Records")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestReadStorage();
                    } else {
                        new CategoryLoadTask("- Records").execute();
                    }
                } else {
                    runWithAd(3, selectedCategory);
                }

                return true;
            }
        });

        popup.show();
    }

    private void confirmFavourite(final Station station) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        // Title and message switch on station.favourite, where 0 means not yet a favourite. Only
        // the positive button starts FavouriteTask, which flips the flag.
        builder.setTitle(getString(station.favourite == 0 ? R.string.add_to_favourite : R.string.remove_from_favourite));

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                new FavouriteTask(station).execute();
            }
        });

        builder.setMessage(getString(station.favourite == 0 ? R.string.confirm_add_to_favourite : R.string.confirm_remove_from_favourite));

        builder.show();
    }

    private void disableControls() {

        // Called while LoadStationsTask runs, so play, favourites, category and search cannot act
        // on a list that is still empty. enableControls undoes it in onPostExecute.
        playPauseButton.setEnabled(false);
        favouriteIcon.setEnabled(false);
        categoryIcon.setEnabled(false);
        searchIcon.setEnabled(false);
    }

    private void enableControls() {

        playPauseButton.setEnabled(true);
        favouriteIcon.setEnabled(true);
        categoryIcon.setEnabled(true);
        searchIcon.setEnabled(true);
    }

    private void insertAds(final ArrayList<Object> items, boolean runOnUI) {

        try {

            // Inserts every ad from adItems into `items` in place. The first goes at index 5 (or 1
            // for lists under 10 items), then the positions step alternately 21 and 23 further on,
            // and insertion stops once the next index passes the list end. Example with 30
            // stations and 3 ads: insert at 5 (size 31, next 26), insert at 26 (size 32, next 49),
            // and 49 > 32 drops the third. Because the list is changed in place, passing
            // `stations` changes the master list. It returns early when ads are disabled in
            // preferences or either list is empty, and exceptions are swallowed.
            if (AppUtils.getBoolean(MyApplication.getAppContext(), "is_ads_disable")) return;

            if (adItems.size() == 0 || items.size() == 0) return;

            // These two checks look for an ad at index 1 (lists of 2 to 5 items) or at index 5
            // (longer lists) and return when one is found, treating that list as already filled.
            if (items.size() > 1 && items.size() <= 5)
                if (items.get(1) instanceof UnifiedNativeAd || items.get(1) instanceof NativeAd)
                    return;

            if (items.size() > 5 && (items.get(5) instanceof UnifiedNativeAd || items.get(5) instanceof NativeAd))
                return;

            // init index insert ads
            int adsIndex = items.size() >= 10 ? 5 : 1;

            // ads are inserted with gaps of 21 and 23 items in turn
            for (int i = 0, j = 21; i < adItems.size(); i++, j = j == 21 ? 23 : 21) {

                // The <= test lets an ad be appended at the very end. For example, a list holding
                // one station gets one ad after it at index 1.
                if (adsIndex <= items.size()) {
                    Object obj = adItems.get(i);

                    items.add(adsIndex, obj);
                    adsIndex += j;
                } else
                    break;
            }

            // The native ad callbacks pass true so the list is redrawn on the UI thread.
            // Callers whose own code shows the list afterwards pass false.
            if (runOnUI)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStations(items);
                    }
                });
        } catch (Exception e) {
        }
    }

    public static boolean isForeground() {
        // Static so code without an instance can ask whether an activity instance is currently
        // resumed.
        return isForeground;
    }

    /**
     * Starts over with no ads. Each loaded ad is appended, and a fill of the current adapter list
     * is run on the UI thread only when nativeAdLoader.isLoading() returns false.
     */
    private void loadAdmobNative() {

        // Clearing first makes each load replace the held ads instead of adding to them.
        adItems.clear();

        // The ad unit id is read from the preference key "admob_native".
        AdLoader.Builder builder = new AdLoader.Builder(this, AppUtils.getString(this, "admob_native"));

        NativeAdOptions.Builder nativeOptions = new NativeAdOptions.Builder();

        nativeOptions.e(true);
        nativeOptions.d(2);

        NativeAdOptions adOptions = nativeOptions.build();

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {

                // Each ad in the batch arrives through a separate call and is appended here.
                adItems.add(ad);

                // loadAds for several ads calls back once per ad. isLoading() turning false marks
                // the last callback, so the list is filled once with the whole batch rather than
                // after every ad.
                if (!nativeAdLoader.isLoading())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            insertAds(stationAdapter.getStationList(), true);
                        }
                    });
            }
        });

        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");

                // A failure also ends the batch, so whatever loaded before it is inserted.
                if (!nativeAdLoader.isLoading())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            insertAds(stationAdapter.getStationList(), true);
                        }
                    });
            }
        };

        builder.withAdListener(adListener);
        builder.withNativeAdOptions(adOptions);
        nativeAdLoader = builder.build();

        // The number of ads requested in one batch, read from preferences.
        int adCount = AppUtils.getInt(this, "num_of_native_ad");

        nativeAdLoader.loadAds(new AdRequest.Builder().build(), adCount);
    }

    private void loadFanNative() {

        // Loads one Audience Network native ad. On success the same object is added
        // num_of_native_ad times, so that one ad fills every insert position.
        adItems.clear();

        final NativeAd nativeAd = new NativeAd(this, AppUtils.getString(this, "fan_native"));

        NativeAdListener adListener = new NativeAdListener() {

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                Log.e("FBAudienceNetwork", "Native ad failed to load: " + adError.getErrorMessage());
                // Falls back to the AdMob native loader only when ad_type is 2.
                if (AppUtils.getInt(MainActivity.this, "ad_type") == 2) loadAdmobNative();
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Ignores callbacks for any ad other than the one created in this call.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                int numOfNativeAds = AppUtils.getInt(MainActivity.this, "num_of_native_ad");

                for (int i = 0; i < numOfNativeAds; i++)
                    adItems.add(nativeAd);

                // Insertion into the adapter's current list and the redraw both run on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        insertAds(stationAdapter.getStationList(), true);
                    }
                });

            }

            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Log.e("FBAudienceNetwork", "Native ad finished downloading all assets.");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        };

        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(adListener).build());
    }

    private void loadNativeAd() {

        // ad_type 0 selects AdMob. Any other value starts with Audience Network, whose error
        // handler moves to AdMob only for 2.
        int adType = AppUtils.getInt(this, "ad_type");

        if (adType == 0) loadAdmobNative();
        else loadFanNative();
    }

    private void onStationsLoaded(final ArrayList<Object> items) {

        // Runs on the UI thread after LoadStationsTask. With stations, it shows the banner at once
        // and requests native ads 10000 ms later; those ads go into whatever list the adapter
        // shows at that moment. With no stations, the message tells a server failure (network up)
        // apart from no network.
        hideLoading();

        favouritesMode = 0;

        showStations(items);

        if (items.size() > 0) {
            hideMessage();
            loadBanner();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNativeAd();
                }
            }, 10000);

        } else
            if (AppUtils.isNetworkAvailable(MyApplication.getAppContext()))
                showMessage(getString(R.string.server_error));
            else {
                showMessage(getString(R.string.no_network_connection_message));
                showToast(getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
            }
    }

    private void playStation(final Station station) {

        try {

            // Two cases are refused before the player is touched: playing a recording (type 2)
            // while a recording is running, and playing a network station while offline.
            if (AppUtils.getBoolean(this, "record_is_running"))
                if (station.type == 2) {
                    showToast(getString(R.string.finish_recording_before_play_radio), Toast.LENGTH_SHORT);
                    return;
                }

            if (station.type != 2)
                if (!AppUtils.isNetworkAvailable(MyApplication.getAppContext())) {
                    showToast(getString(R.string.no_network_connection_message), Toast.LENGTH_SHORT);
                    return;
                }

            titleText.setText(station.name);

            // Name, url and logo are stored in preferences; onCreate restores the title from
            // "station_name" on the next launch.
            AppUtils.putString(MyApplication.getAppContext(), "station_name", station.name);
            AppUtils.putString(MyApplication.getAppContext(), "station_url", station.url);

            AppUtils.putString(MyApplication.getAppContext(), "station_logo", station.logo);

            // notifyDataSetChanged rebinds every row after the current station changes.
            stationAdapter.notifyDataSetChanged();

            String url = station.url;

            Uri stationUri = Uri.parse(url);

            // Both media sources share this factory and its user agent built from
            // "player.radiogalaxy". Both are built, but only one is prepared below.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "player.radiogalaxy"));

            ProgressiveMediaSource mediaSourceMP3 = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(stationUri);

            HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);

            HlsMediaSource mediaSourceM3U8 = hlsMediaSourceFactory.createMediaSource(stationUri);

            // Makes sure the static player exists. The code below uses the field, not the return
            // value.
            getPlayer();

            // Removing the previously added listener first keeps a single listener on the shared
            // player, so state changes are not handled twice after several plays.
            player.removeListener(playerListener);

            player.addListener(playerListener = new Player.EventListener() {

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }

                // While buffering, the progress bar is shown. Only playWhenReady together with
                // STATE_READY shows the pause icon and starts NotificationService. Every other
                // combination hides the bar and shows the play icon.
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    if (playbackState == Player.STATE_BUFFERING)
                        showLoading();
                    else if (playWhenReady && playbackState == Player.STATE_READY) {
                        hideLoading();
                        updatePlayIcon(true);
                        startNotificationService();
                        return;
                    } else hideLoading();

                    updatePlayIcon(false);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                    // The error toast tells an offline device apart from a station that could not
                    // be played while the network is up.
                    hideLoading();

                    updatePlayIcon(false);

                    if (!AppUtils.isNetworkAvailable(MyApplication.getAppContext()))
                        showToast(getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
                    else
                        showToast(getString(R.string.radio_offline_message), Toast.LENGTH_SHORT);
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }
            });

            // The choice is a plain substring test: any URL containing ".m3u8" anywhere is played
            // as HLS, and every other URL, such as one ending in ".mp3" or a local file path, as a
            // progressive stream.
            if (url.contains(".m3u8"))
                player.prepare(mediaSourceM3U8);
            else
                player.prepare(mediaSourceMP3);

            // Playback starts once preparation finishes; onPlayerStateChanged then updates the
            // icon and starts the notification service.
            player.setPlayWhenReady(true);

        } catch (Exception ex) {

            showToast(getString(R.string.unknown_error_message), Toast.LENGTH_SHORT);
        }
    }

    public static void stopPlayback() {
        // Stops playback but keeps the instance and its listener for the next play.
        if (player != null)
            player.stop();
    }

    public static void releasePlayer() {
        // Clearing both static fields makes the next getPlayer build a new player and drops the
        // old listener.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            playerListener = null;
        }
    }

    private void hideMessage() {

        if (messageText != null)
            messageText.setVisibility(View.GONE);
    }

    private void clearDecorations() {

        // Removes every decoration so showStations can add its grid spacing fresh. Without this,
        // each redraw would stack another spacing decoration.
        if (recyclerView == null) return;

        while (recyclerView.getItemDecorationCount() > 0)
            recyclerView.removeItemDecorationAt(0);
    }

    private void hideLoading() {

        if (loadingBar != null)
            loadingBar.setVisibility(View.GONE);
    }

    private void loadAdmobBanner() {

        // When the AdMob banner loads, it is shown and the Audience Network view is hidden. A
        // failure leaves both views as they were.
        adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {

                audienceAdView.setVisibility(View.GONE);
                adMobBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {

            }

        });

        AdRequest adRequest = new AdRequest.Builder().build();

        adMobBanner.loadAd(adRequest);
    }

    private void loadAdmobInterstitial() {

        // interstitialReady stays false until the listener's onAdLoaded sets it again.
        interstitialReady = false;

        AdRequest adRequest = new AdRequest.Builder().build();

        adMobInterstitial.loadAd(adRequest);
    }

    private void loadBanner() {

        // Uses the same ad_type rule as the native ads: 0 is AdMob, anything else starts with
        // Audience Network.
        int adType = AppUtils.getInt(this, "ad_type");

        if (adType == 0) loadAdmobBanner();
        else loadFanBanner();
    }

    private void loadFanBanner() {

        // On an error, the banner falls back to AdMob only when ad_type is 2.
        AdListener adListener = new AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {

                adMobBanner.setVisibility(View.GONE);
                audienceAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                int adType = AppUtils.getInt(MainActivity.this, "ad_type");

                if (adType == 2) loadAdmobBanner();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        AdView.AdViewLoadConfig loadAdConfig = audienceAdView.buildLoadAdConfig().withAdListener(adListener).build();

        audienceAdView.loadAd(loadAdConfig);
    }

    private void loadFanInterstitial() {

        // Marks the interstitial not ready until this load reports onAdLoaded.
        interstitialReady = false;

        InterstitialAdListener adListener = new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

                int adType = AppUtils.getInt(MainActivity.this, "ad_type");

                // With ad_type 2, an error switches runWithAd to the AdMob interstitial and starts
                // loading it.
                if (adType == 2) {
                    interstitialFallback = true;
                    loadAdmobInterstitial();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                interstitialReady = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

                // Starts loading the next interstitial as soon as one is displayed, so it can be
                // ready for the next turn.
                loadFanInterstitial();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        };

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(adListener).build();

        interstitialAd.loadAd(loadAdConfig);
    }

    private void loadInterstitial() {

        // interstitialFallback is set to match the network being loaded, so runWithAd shows the
        // object that was actually loaded.
        int adType = AppUtils.getInt(this, "ad_type");

        if (adType == 0) {
            interstitialFallback = true;
            loadAdmobInterstitial();
        } else {
            interstitialFallback = false;
            loadFanInterstitial();
        }
    }

    public void unlistenPhoneState() {

        // LISTEN_NONE stops callbacks to phoneListener. onDestroy calls this only when the player
        // is not playing.
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (manager != null)
            if (phoneListener != null)
                manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    // Shows an interstitial every "interstitial_count" clicks, then applies the action
    private void runWithAd(final int action, final Object param) {

        // number_click is kept in preferences, so the count carries across launches. With the
        // default maximum of 3, counts 0, 1 and 2 become 1, 2 and 3 and the action runs at once.
        // At 3 an ad is shown if one is ready and the counter goes back to 0.
        int counter = AppUtils.getInt(MyApplication.getAppContext(), "number_click");

        int maximum = AppUtils.getIntWithDefault(MyApplication.getAppContext(), "interstitial_count", 3);

        if (counter < maximum) {
            AppUtils.putInt(MyApplication.getAppContext(), "number_click", ++counter);
            applyAction(action, param);
            return;
        }

        // With no ad ready, loading starts and the action runs without an ad. The counter is not
        // reset, so every later tap tries again until an ad is shown.
        if (!interstitialReady) {
            loadInterstitial();
            applyAction(action, param);
            return;
        }

        // With interstitialFallback set, the action is deferred until onAdClosed rather than run
        // now. The listener passed to setAdListener here takes over onAdLoaded from the one set in
        // onCreate.
        if (interstitialFallback) {
            adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {

                    interstitialReady = true;
                }

                @Override
                public void onAdClosed() {
                    applyAction(action, param);
                    loadInterstitial();
                }
            });

            adMobInterstitial.show();
        } else {
            // Audience Network path: the action runs first and the interstitial is shown over its
            // result.
            applyAction(action, param);
            interstitialAd.show();
        }

        // Reached only after an ad was shown, so the count starts over.
        AppUtils.putInt(MyApplication.getAppContext(), "number_click", 0);
    }

    private void applyAction(int action, Object param) {

        // Actions 1 and 2 flip a mode and its icon, then redraw. Actions 3 and 4 return before the
        // redraw because their own code draws the list. Any other value does nothing.
        if (action == 1) { // Apply layout mode

            if (layoutMode == 0) {

                layoutMode = 1;
                modeIcon.setBackgroundResource(R.drawable.ic_grid);
            } else {

                layoutMode = 0;
                modeIcon.setBackgroundResource(R.drawable.ic_list);
            }
        } else if (action == 2) { // Apply theme mode

            if (themeMode == 0) {

                themeMode = 1;
                privacyIcon.setBackgroundResource(R.drawable.ic_night);
            } else {

                themeMode = 0;
                privacyIcon.setBackgroundResource(R.drawable.ic_day);
            }
        } else if (action == 3) { // Apply category

            String selectedCategory = (String) param;

            new CategoryLoadTask(selectedCategory).execute();

            return;
        } else if (action == 4) {

            playStation((Station) param);

            return;
        } else {
            return;
        }

        // Redraws with stationAdapter.getItems(), the list currently shown, so a filtered,
        // searched or favourites view keeps its content under the new layout or theme.
        showStations(stationAdapter.getItems());
    }

    private void showToast(String message, int length) {

        LayoutInflater inflater = getLayoutInflater();

        // The message is shown in the custom view_custom_toast layout instead of the default toast
        // view.
        View toastLayout = inflater.inflate(R.layout.view_custom_toast, findViewById(R.id.layout_root));

        // set a message
        final TextView text = toastLayout.findViewById(R.id.txt_message);
        text.setText(message);

        Toast toast = new Toast(MyApplication.getAppContext());
        toast.setDuration(length);
        toast.setView(toastLayout);
        toast.show();
    }

    private void showLoading() {

        if (loadingBar != null)
            loadingBar.setVisibility(View.VISIBLE);
    }

    private void showMessage(String message) {

        if (messageText != null) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        }
    }

    private void showRecordNameDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The field accepts text with each word capitalised and gets side margins of dialog_margin
        // inside a FrameLayout.
        final EditText edittext = new EditText(this);

        edittext.requestFocus();

        FrameLayout container = new FrameLayout(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);

        edittext.setLayoutParams(params);

        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        container.addView(edittext);

        alert.setTitle(getString(R.string.main_activity_enter_record_name));
        alert.setView(container);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                String recordName = edittext.getText().toString();

                // An empty name only shows the prompt again as a toast, and no recording starts.
                if (recordName == null || recordName.equals(""))
                    showToast(getString(R.string.main_activity_enter_record_name), Toast.LENGTH_SHORT);
                else {
                    dialog.dismiss();
                    // A valid name turns the record icon red, starts RecordService with a 60
                    // minute limit and then shows the one-time recording hint.
                    updateRecordIcon(true);
                    startRecording(60, recordName);
                    showRecordAlert();
                }
            }
        });

        alert.setNegativeButton(getString(R.string.main_activity_cancel_action), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
            }
        });

        alert.show();
    }

    private void showRecordAlert() {

        // The hint is skipped once the user has tapped its positive button, which stores
        // "flag_record_alert_dialog". The "OK" negative button closes it without storing the flag,
        // so it shows again on the next recording.
        if (AppUtils.getBoolean(this, "flag_record_alert_dialog")) return;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.main_activity_record_alert_title));
        alert.setMessage(getString(R.string.main_activity_record_alert_body));
        alert.setPositiveButton(getString(R.string.main_activity_record_alert_ok_action), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                AppUtils.putBoolean(MainActivity.this, "flag_record_alert_dialog", true);
                dialog.dismiss();
            }
        });

        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * Confirming calls player.setPlayWhenReady(false), resets both icons and stops RecordService
     * in one step.
     */
    private void showStopRecordingDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Humm...").setMessage(getString(R.string.main_activity_confirm_pause_recording_body))
                .setPositiveButton(getString(R.string.main_activity_stop_action), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                        player.setPlayWhenReady(false);

                        updatePlayIcon(false);

                        updateRecordIcon(false);

                        stopRecording();
                    }
                }).setNegativeButton(getString(R.string.main_activity_no_action), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        }).show();
    }

    private void showStations(final ArrayList<Object> items) {

        try {

            // Rebuilds the layout manager and adapter around `items` on every call instead of
            // updating the existing adapter. Any exception is swallowed, leaving the previous
            // adapter in place.
            clearDecorations();

            if (layoutMode == 0) {

                // Grid with 4 spans: each ad item takes 3 of them and each station takes 1.
                GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {

                        // NO_POSITION is given span 1 instead of being used as an index into
                        // items.
                        if (position == RecyclerView.NO_POSITION) return 1;

                        if (items.get(position) instanceof UnifiedNativeAd || items.get(position) instanceof NativeAd)
                            return 3;

                        return 1;
                    }
                });

                recyclerView.addItemDecoration(new GridSpacingItemDecoration(20, 4));

                recyclerView.setLayoutManager(layoutManager);

                // The adapter and the click handlers below share this same list object, so a click
                // position maps to the row drawn there.
                stationAdapter = new StationAdapter(this, items, layoutMode, themeMode);
            } else {

                LinearLayoutManager layoutManager = new LinearLayoutManager(this);

                recyclerView.setLayoutManager(layoutManager);

                stationAdapter = new StationAdapter(this, items, layoutMode, themeMode);
            }

            recyclerView.setAdapter(stationAdapter);

            RecyclerTouch.addTo(recyclerView).setOnItemClickListener(new RecyclerTouch.ItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                    if (position == RecyclerView.NO_POSITION) return;

                    try {

                        Object object = items.get(position);

                        if (object instanceof Station) {
                            Station station = (Station) object;

                            // type 1 entries link to an app in the store
                            if (station.type == 1)
                                try {

                                    // For these entries, station.url holds the store package id.
                                    // The market URI is tried first, and the web store page is
                                    // used when no app handles it.
                                    Uri uri = Uri.parse("market://details?id=" + station.url);

                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {

                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + station.url)));
                                }
                            else {
                                // With radio_click_enable at its default 0, the station plays at
                                // once. Any other value sends the tap through runWithAd with
                                // action 4.
                                int adsFlag = AppUtils.getIntWithDefault(MyApplication.getAppContext(), "radio_click_enable", 0);

                                if (adsFlag == 0)
                                    playStation(station);
                                else
                                    runWithAd(4, station);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            RecyclerTouch.addTo(recyclerView).setOnItemLongClickListener(new RecyclerTouch.ItemLongClickListener() {
                @Override
                public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {

                    if (position == RecyclerView.NO_POSITION) return false;

                    try {

                        Object object = items.get(position);

                        // Only type 0 stations can be favourited. Ads, store links and recordings
                        // are ignored, but the long click is still consumed because true is
                        // returned.
                        if (object instanceof Station)
                            if (((Station) object).type == 0)
                                confirmFavourite((Station) object);
                    } catch (Exception e) {

                        return false;
                    }

                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    public ExoPlayer getPlayer() {

        // Built lazily with the application context and kept in the static field.
        if (player == null)
            player = new SimpleExoPlayer.Builder(getApplicationContext()).build();

        return player;
    }

    public static void setSleepTimerEnabled(boolean enabled) {

        // Changes only the flag; the service and the clock icon are left as they are.
        sleepTimerEnabled = enabled;
    }

    /**
     * Rebound every time showSleepTimerDialog runs. countdownReceiver writes the remaining time
     * into timerText while it is set.
     */
    TextView timerText;
    RadioButton timer10Radio, timer20Radio, timer30Radio, timer60Radio;
    Button timerOkButton;
    CustomToggleButton timerToggle;
    EditText timerInput;

    public void showSleepTimerDialog() {

        // The dialog cannot be cancelled. Its radios and toggle only stage a choice in
        // sleepMinutes and sleepPending; the OK button applies it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_timer);
        timer10Radio = dialog.findViewById(R.id.rab10);
        timer20Radio = dialog.findViewById(R.id.rab20);
        timer30Radio = dialog.findViewById(R.id.rab30);
        timer60Radio = dialog.findViewById(R.id.rab60);
        timerOkButton = dialog.findViewById(R.id.btn_ok);
        timerToggle = dialog.findViewById(R.id.tog_timer);
        timerText = dialog.findViewById(R.id.txt_time);
        timerInput = dialog.findViewById(R.id.edt_edit);

        if (sleepTimerEnabled) {
            timerToggle.setChecked(true, false);
            // Set the remaining time as content of timerText
            int minutes = AppUtils.getInt(MyApplication.getAppContext(), "countdown_remaining");
            String time;

            // Under 10 minutes gives "00:07'" and 10 to 59 gives "00:45'". From 60 minutes up, the
            // value is split into hours and minutes, so 65 gives "01:05'" and 135 gives "02:15'".
            if (minutes < 10) {
                time = "00:0" + minutes + "'";
            } else if ((minutes >= 10) && (minutes < 60)) {
                time = "00:" + minutes + "'";
            } else {
                int mm = minutes / 60;
                minutes = minutes % 60;
                if (minutes < 10) {
                    time = "0" + mm + ":0" + minutes + "'";
                } else {
                    time = "0" + mm + ":" + minutes + "'";
                }
            }
            timerText.setText(time);
        } else {
            timerToggle.setChecked(false, false);
            timerText.setText("");
        }

        timerOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed duration must be numeric and between 10 and 300 minutes
                if (timerInput.getText().toString() != null && (!timerInput.getText().toString().equals(""))) {
                    try {
                        // A typed value overrides any radio choice. Text that is not a number,
                        // such as "abc", throws into the catch and shows the same toast as an
                        // out-of-range value. For example 5 and 301 are rejected and 45 is
                        // accepted.
                        int minutes = Integer.valueOf(timerInput.getText().toString());
                        if (minutes < 10 || minutes > 300) {
                            showToast(getString(R.string.sleep_timer_duration_toast), Toast.LENGTH_SHORT);
                            return;
                        }
                        sleepTimerEnabled = true;
                        sleepPending = true;
                        sleepMinutes = minutes;
                    } catch (Exception e) {
                        showToast(getString(R.string.sleep_timer_duration_toast), Toast.LENGTH_SHORT);
                        return;
                    }
                }

                // Enabled and pending stores the minutes and starts the service. Enabled but not
                // pending means a timer is already running and nothing changed, so the dialog just
                // closes. Disabled stops the service and clears the stored time.
                if (sleepTimerEnabled) {
                    if (sleepPending) {
                        showToast(getString(R.string.sleep_timer_on_toast), Toast.LENGTH_SHORT);
                        // Store countdown time in SharedPrefs
                        AppUtils.putInt(MyApplication.getAppContext(), "countdown_remaining", sleepMinutes);
                        // Start the countdown
                        startCountDownService(sleepMinutes);

                        sleepPending = false;

                        updateClockIcon();
                    }
                } else {
                    showToast(getString(R.string.sleep_timer_off_toast), Toast.LENGTH_SHORT);
                    sleepPending = false;
                    sleepMinutes = 0;
                    // Stop countdown
                    stopCountDown();
                    // Empty the view for timer
                    timerText.setText("");

                    updateClockIcon();
                }
                dialog.dismiss();
            }
        });

        timerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                   @Override
                                                   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                       // Turning the toggle on picks the 60 minute default;
                                                       // turning it off unchecks every radio and clears the
                                                       // label.
                                                       if (isChecked) {
                                                           sleepTimerEnabled = true;
                                                           sleepPending = true;
                                                           sleepMinutes = 60;
                                                           timer10Radio.setChecked(false);
                                                           timer20Radio.setChecked(false);
                                                           timer30Radio.setChecked(false);
                                                           timer60Radio.setChecked(true);
                                                           // Each label shows one minute less than the chosen
                                                           // duration, for example 60 minutes shows "00:59'".
                                                           timerText.setText("00:59'");
                                                       } else {
                                                           sleepTimerEnabled = false;
                                                           timer10Radio.setChecked(false);
                                                           timer20Radio.setChecked(false);
                                                           timer30Radio.setChecked(false);
                                                           timer60Radio.setChecked(false);
                                                           timerText.setText("");
                                                       }
                                                   }
                                               }
        );
        timer10Radio.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Each radio handler unchecks the other three, turns
                                                // the toggle on without passing false through to the
                                                // listener, and stages its minutes.
                                                sleepTimerEnabled = true;
                                                sleepPending = true;
                                                sleepMinutes = 10;
                                                timer20Radio.setChecked(false);
                                                timer30Radio.setChecked(false);
                                                timer60Radio.setChecked(false);
                                                timerToggle.setChecked(true, false);
                                                timerText.setText("00:09'");
                                            }
                                        }
        );
        timer20Radio.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                sleepTimerEnabled = true;
                                                sleepPending = true;
                                                sleepMinutes = 20;
                                                timer10Radio.setChecked(false);
                                                timer30Radio.setChecked(false);
                                                timer60Radio.setChecked(false);
                                                timerToggle.setChecked(true, false);
                                                timerText.setText("00:19'");
                                            }
                                        }
        );
        timer30Radio.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                sleepTimerEnabled = true;
                                                sleepPending = true;
                                                sleepMinutes = 30;
                                                timer20Radio.setChecked(false);
                                                timer10Radio.setChecked(false);
                                                timer60Radio.setChecked(false);
                                                timerToggle.setChecked(true, false);
                                                timerText.setText("00:29'");
                                            }
                                        }
        );
        timer60Radio.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                sleepTimerEnabled = true;
                                                sleepPending = true;
                                                sleepMinutes = 60;
                                                timer20Radio.setChecked(false);
                                                timer30Radio.setChecked(false);
                                                timer10Radio.setChecked(false);
                                                timerToggle.setChecked(true, false);
                                                timerText.setText("00:59'");
                                            }
                                        }

        );
        dialog.show();

    }

    public void startCountDownService(int minutes) {
        // The duration goes in the extra "countdown_minutes". countdownReceiver, registered in
        // onResume, handles the "apps.pandoutah.radio.countdown_br" broadcasts.
        Intent serIntent = new Intent(this, CountDownService.class);
        serIntent.putExtra("countdown_minutes", minutes);
        startService(serIntent);
    }

    private void updatePlayIcon(boolean playing) {

        if (playPauseButton == null) return;

        // Pause icon while playing, play icon otherwise; the null check above covers calls made
        // before the button is bound.
        playPauseButton.setBackgroundResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    private void updateRecordIcon(boolean isRecord) {

        if (recordIcon == null) return;

        // The drawable id is also stored as the view tag, because the record button's handler
        // reads the tag to choose between starting and stopping. Icon and tag must change
        // together.
        int icon = isRecord ? R.drawable.ic_record_red : R.drawable.ic_record_white;

        recordIcon.setBackgroundResource(icon);

        recordIcon.setTag(icon);
    }

    public void startNotificationService() {

        // Called from onPlayerStateChanged each time playback becomes ready, with the start action
        // string.
        Intent startIntent = new Intent(this, NotificationService.class);
        startIntent.setAction("apps.pandoutah.radio.action.startforeground");
        startService(startIntent);
    }

    public void startRecording(int maximumLength, String recordName) {

        // The flag is set before the service starts. playStation and the play/pause button read
        // it.
        AppUtils.putBoolean(this, "record_is_running", true);

        // Start the RecordService
        Intent serIntent = new Intent(this, RecordService.class);
        // The maximum length is sent under "record_countdown_minutes" and the name under
        // "record_file_name".
        serIntent.putExtra("record_countdown_minutes", maximumLength);
        serIntent.putExtra("record_file_name", recordName);
        startService(serIntent);
        showToast(getString(R.string.start_recording_toast), Toast.LENGTH_SHORT);
    }

    public void stopCountDown() {
        // Resets all timer state, including the stored remaining minutes (set to 0), so the dialog
        // shows no time afterwards.
        stopService(new Intent(this, CountDownService.class));
        setSleepTimerEnabled(false);
        sleepPending = false;
        sleepMinutes = 0;
        AppUtils.putInt(MyApplication.getAppContext(), "countdown_remaining", 0);
    }

    public void stopNotificationService() {
        Intent stopIntent = new Intent(this, NotificationService.class);
        // The stop request is sent as an action to the same service through startService, not
        // stopService.
        stopIntent.setAction("apps.pandoutah.radio.action.stopforeground");
        startService(stopIntent);
    }

    public void stopRecording() {

        // Clearing the flag allows recordings to be played again.
        AppUtils.putBoolean(this, "record_is_running", false);

        stopService(new Intent(this, RecordService.class));

        showToast(getString(R.string.stop_recording_toast), Toast.LENGTH_SHORT);
    }

    private void updateClockIcon() {

        if (clockIcon == null) return;

        // Yellow clock while a sleep timer is enabled, plain clock otherwise.
        int icon = sleepTimerEnabled ? R.drawable.ic_clock_yellow : R.drawable.ic_clock;

        clockIcon.setBackgroundResource(icon);
    }

    public String stripExtension(String s) {
        try {
            // Cuts the name at the first ".mp3" and trims it, so "Morning Show .mp3" becomes
            // "Morning Show". Without ".mp3", indexOf returns -1 and substring throws, so the
            // catch returns the trimmed whole name; "clip.wav" stays "clip.wav".
            return s.substring(0, s.indexOf(".mp3")).trim();
        } catch (Exception e) {
            return s.trim();
        }
    }

    private BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads two extras: the boolean "countdown_finished" and the long
            // "countdown_remaining" in milliseconds.
            if (intent != null && intent.getExtras() != null) {

                long millisUntilFinished = intent.getLongExtra("countdown_remaining", 0);

                if (intent.getBooleanExtra("countdown_finished", false)) {

                    // When the countdown finishes, the timer state is cleared, stopCountDown stops
                    // the service and zeroes the stored minutes, and both icons are reset.
                    sleepTimerEnabled = false;

                    sleepPending = false;

                    sleepMinutes = 0;

                    stopCountDown();

                    updatePlayIcon(false);

                    updateClockIcon();
                } else {
                    // Update the UI to show the countdown
                    if (timerText != null) {

                        String time;

                        // Integer division drops the seconds: 1,530,000 ms is 1530 s, which is 25
                        // minutes and shows "00:25'"; 4,500,000 ms is 75 minutes and shows
                        // "01:15'".
                        int minutes = (int) (millisUntilFinished / 1000 / 60);

                        if (minutes < 10) time = "00:0" + minutes + "'";
                        else if ((minutes >= 10) && (minutes < 60)) time = "00:" + minutes + "'";
                        else {

                            int hour = minutes / 60;

                            minutes = minutes % 60;

                            if (minutes < 10) time = "0" + hour + ":0" + minutes + "'";
                            else time = "0" + hour + ":" + minutes + "'";
                        }

                        timerText.setText(time);
                    }
                }
            }
        }
    };

    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getExtras() != null) {

                // Only a broadcast carrying "record_countdown_finished" true resets the record
                // icon and shows the time-limit toast.
                if (intent.getBooleanExtra("record_countdown_finished", false)) {

                    updateRecordIcon(false);

                    showToast(getString(R.string.main_activity_maximum_time_toast), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    private com.google.android.gms.ads.AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to density-independent pixels for the adaptive
        // banner; for example 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Order matters below: each view is bound before its listener is set, the player exists
        // before its state sets the icon, and the ad objects exist before loadInterstitial and the
        // later banner load use them.
        setContentView(R.layout.activity_main);

        // Listen to phone call state changes
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null)
            if (phoneListener != null)
                manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // The answer comes to onRequestPermissionsResult under code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 101);

        // Both ad libraries are initialised before any ad object below is created.
        AudienceNetworkAds.initialize(this);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        resumedOnce = false;

        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        titleText = findViewById(R.id.txt_title);
        titleText.setSelected(true);
        // Restores the last played station's name as the title, or uses the app name when none is
        // stored.
        String stationName = AppUtils.getString(MyApplication.getAppContext(), "station_name");
        if (stationName != null)
            titleText.setText(stationName);
        else
            titleText.setText(getString(R.string.app_name));

        favouriteIcon = findViewById(R.id.img_favourite);
        favouriteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Builds the favourites list from the master list on a background thread.
                new FavouritesLoadTask().execute();
            }
        });

        loadingBar = findViewById(R.id.prg_loading);

        messageText = findViewById(R.id.txt_message);

        searchLayout = findViewById(R.id.layout_search);

        titleLayout = findViewById(R.id.layout_title);

        searchInput = findViewById(R.id.edt_search);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                // Search is ignored until the stations have loaded and an adapter exists.
                if (stationAdapter == null || stations.size() <= 0) return;

                String keyword = searchInput.getText().toString().trim().toLowerCase();
                ArrayList<Object> result;

                // An empty keyword shows the master list with ads inserted into it. Otherwise
                // names are matched case-insensitively by substring, so "jazz" matches "Smooth
                // Jazz FM". Only Station objects are tested, so old ads are left out before new
                // ones are inserted.
                if (keyword.equals("")) {
                    result = stations;
                    favouritesMode = 0;
                    // Load ADS
                    insertAds(result, false);
                } else {

                    result = new ArrayList<>();

                    for (Object item : stations)
                        if (item instanceof Station)
                            if (((Station) item).name.toLowerCase().contains(keyword))
                                result.add(item);

                    favouritesMode = 0;
                    insertAds(result, false);
                }

                showStations(result);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        modeLayout = findViewById(R.id.layout_mode);
        modeIcon = findViewById(R.id.img_mode);
        modeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The layout toggle does nothing before stations load; afterwards the tap is
                // counted by runWithAd.
                if (stationAdapter == null || stations.size() == 0) return;

                runWithAd(1, null);
            }
        });

        privacyLayout = findViewById(R.id.layout_privacy);
        privacyIcon = findViewById(R.id.img_privacy);
        privacyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same rule for the theme toggle, which is applyAction action 2.
                if (stationAdapter == null || stations.size() == 0) return;

                runWithAd(2, null);
            }
        });

        closeIcon = findViewById(R.id.img_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Restores the header to its normal, non-search state and hides the keyboard.
                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                clockIcon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                favouriteIcon.setVisibility(View.VISIBLE);
                categoryIcon.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                // The menu's "All" entry, counted by LoadStationsTask before any ad is held. The
                // back handler uses it too.
                titleText.setText(categories.get(0));

                favouritesMode = 0;
                insertAds(stations, false);

                showStations(stations);
            }
        });

        clockIcon = findViewById(R.id.img_clock);
        // clockIcon is bound here; updateClockIcon returns early for calls made before this line.
        updateClockIcon(); // Check Sleep Timer state

        clockIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showSleepTimerDialog();
            }
        });

        searchIcon = findViewById(R.id.img_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                searchLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                searchInput.requestFocus();
                // setText runs the TextWatcher above, so opening search first redraws the full
                // list.
                searchInput.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        categoryIcon = findViewById(R.id.img_category);
        categoryIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showCategoryMenu(v);
            }
        });

        backIcon = findViewById(R.id.img_back);
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                titleText.setText(categories.get(0));

                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                clockIcon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                favouriteIcon.setVisibility(View.VISIBLE);
                categoryIcon.setVisibility(View.VISIBLE);

                favouritesMode = 0;
                insertAds(stations, false);
                showStations(stations);
            }
        });

        playPauseButton = findViewById(R.id.btn_play_pause);

        getPlayer();

        // The icon follows the static player, which may still be playing from an earlier instance.
        if (player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY)
            updatePlayIcon(true);
        else
            updatePlayIcon(false);

        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (player == null) return;

                if (player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY) {

                    // While recording, pausing asks for confirmation through
                    // showStopRecordingDialog, which also stops the recording.
                    if (AppUtils.getBoolean(MainActivity.this, "record_is_running")) {
                        // Show confirm dialog
                        showStopRecordingDialog();

                        return;
                    }

                    player.setPlayWhenReady(false);

                    updatePlayIcon(false);
                } else {
                    // Playback resumes only in STATE_READY. In any other state the tap does
                    // nothing.
                    if (player.getPlaybackState() != Player.STATE_READY)
                        return;
                    player.setPlayWhenReady(true);
                    updatePlayIcon(true);
                }
            }
        });

        volumeBar = findViewById(R.id.sb_volume);

        try {

            // The bar mirrors STREAM_MUSIC from 0 to the device maximum. Any failure leaves the
            // bar without a listener.
            final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            volumeBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

            volumeBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    try {

                        // Flags 0 changes the volume without showing the system volume UI.
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    } catch (Exception e) {
                    }

                }
            });

        } catch (Exception ex) {
        }

        recordLayout = findViewById(R.id.layout_record);
        recordIcon = findViewById(R.id.img_record);
        // Sets the icon and its tag from the stored flag before the click handler below reads the
        // tag.
        updateRecordIcon(AppUtils.getBoolean(this, "record_is_running"));
        recordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag holds the drawable id written by updateRecordIcon.
                int icon = (int) recordIcon.getTag();

                if (icon == R.drawable.ic_record_white) {
                    // Start recording
                    if (player != null) {
                        // Recording may start only while getPlayWhenReady() is true and the state is
                        // STATE_READY. Otherwise a hint toast is shown.
                        if (player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY) {
                            // On API 23 and later, permissions are checked first; older versions
                            // go straight to the name dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                requestRecordPermissions();
                            else
                                showRecordNameDialog();
                        } else
                            showToast(getString(R.string.main_activity_before_start_recording_toast), Toast.LENGTH_SHORT);
                    } else
                        showToast(getString(R.string.main_activity_before_start_recording_toast), Toast.LENGTH_SHORT);
                } else {
                    // Stop recording
                    updateRecordIcon(false);
                    stopRecording();
                }
            }
        });

        rateLayout = findViewById(R.id.layout_rate);
        rateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(MainActivity.this, v);

                // Menu items are told apart by their title strings in the handler below.
                popup.getMenu().add("Rate & Review");
                popup.getMenu().add("Contact Us");
                popup.getMenu().add("Share");

                // registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        String title = item.getTitle().toString();
                        if (title.equals("Rate & Review")) {
                            try {

                                // Opens the store page for this app's own package through the
                                // market URI, with the web page as fallback when no app handles
                                // it.
                                Uri uri = Uri.parse("market://details?id=" + MyApplication.getAppContext().getPackageName());

                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {

                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MyApplication.getAppContext().getPackageName())));
                            }
                        } else if (title.equals("Share")) {
                            // Shares plain text holding the app's store page link through a
                            // chooser.
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getString(R.string.app_name) + " - Simple, Easy, Beautiful");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + MyApplication.getAppContext().getPackageName());
                            startActivity(Intent.createChooser(sharingIntent, "Share this App via"));
                        } else if (title.equals("Contact Us")) {
                            // The contact entry goes through sendFeedbackMail, which checks that a
                            // mail app exists.
                            sendFeedbackMail("support@mail.example");
                        }
                        return true;
                    }
                });
                popup.show();

            }
        });

        LinearLayout adHintLayout = findViewById(R.id.layout_ad_hint);
        TextView introText5 = findViewById(R.id.txt_5);

        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(AppUtils.getString(this, "admob_interstitial"));
        // This default listener only marks the ad ready; runWithAd may replace it with one that
        // also acts on close.
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {

                interstitialReady = true;
            }

        });

        // Both interstitial objects are created before loadInterstitial, which loads whichever one
        // ad_type selects.
        interstitialAd = new InterstitialAd(this, AppUtils.getString(this, "fan_interstitial"));

        loadInterstitial();

        int adPosition = AppUtils.getInt(this, "banner_position");

        // banner_position 0 is the top, 1 under the top, 2 upper bottom, and any other value the
        // bottom. The value 4 picks one of 0 to 3 at random each time the activity is created.
        if (adPosition == 4) adPosition = new Random().nextInt(4);

        // Find the Ad Container
        adContainer = findViewById(
                adPosition == 0 ? R.id.ad_view_container_top
                        : (adPosition == 1 ? R.id.ad_view_container_under_top
                        : (adPosition == 2 ? R.id.ad_view_container_upper_bottom
                        : R.id.ad_view_container_bottom)));

        // The AdMob banner starts hidden and uses the adaptive size from getAdSize. Both banners
        // share one container, and their load listeners decide which one is visible.
        adMobBanner = new com.google.android.gms.ads.AdView(this);
        adMobBanner.setAdUnitId(AppUtils.getString(this, "admob_banner"));
        adMobBanner.setVisibility(View.GONE);
        com.google.android.gms.ads.AdSize adSize = getAdSize();
        adMobBanner.setAdSize(adSize);
        adContainer.addView(adMobBanner);

        audienceAdView = new AdView(this, AppUtils.getString(this, "fan_banner"), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(audienceAdView);
        audienceAdView.setVisibility(View.GONE);

        // Starts the station download; the controls stay disabled until it finishes.
        new LoadStationsTask().execute();
    }

    @Override
    public void onDestroy() {

        isForeground = false;

        // Clears the lists, destroys the ad views and releases the adapter of this instance.
        if (stations != null) stations.clear();

        if (adItems != null) adItems.clear();

        if (categories != null) categories.clear();

        if (adMobBanner != null) adMobBanner.destroy();

        if (audienceAdView != null) audienceAdView.destroy();

        if (interstitialAd != null) interstitialAd.destroy();

        if (stationAdapter != null) stationAdapter.release();

        // When getPlayWhenReady() is true in STATE_READY, the player, notification service,
        // countdown and phone listener are all left running after the activity goes. Exceptions in
        // this teardown are swallowed so super.onDestroy() still runs.
        if (player == null || !player.getPlayWhenReady() || player.getPlaybackState() != Player.STATE_READY)
            try {

                releasePlayer();

                stopNotificationService();

                stopCountDown();

                unlistenPhoneState();
            } catch (Exception ex) {

            }

        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Pairs with the registrations in onResume, so timer and record broadcasts sent while the
        // activity is paused are not received.
        unregisterReceiver(countdownReceiver);
        unregisterReceiver(recordReceiver);

        adMobBanner.pause();

        super.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        Snackbar snackbar;
        String snackbarActionText;
        View.OnClickListener listener;

        // Request codes: 100 for recording (storage write and microphone), 101 for phone state,
        // 102 for reading records. An empty grantResults array is ignored in each case.
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0) {
                    boolean storagePermissionOK = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean recordPermissionOK = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (recordPermissionOK && storagePermissionOK) {
                        // Permission is granted
                        showRecordNameDialog();
                        return;
                    } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        // Permissions denied without a rationale to show: send the user to the app settings
                        snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.main_activity_snackbar_message_2), Snackbar.LENGTH_LONG);
                        snackbarActionText = getString(R.string.snackbar_action_setting);
                        listener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        };
                    } else {
                        // When a rationale can be shown, the snackbar action requests both
                        // permissions again.
                        snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.main_activity_snackbar_message_1), Snackbar.LENGTH_LONG);
                        snackbarActionText = getString(R.string.snackbar_action_enable);
                        listener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 100);
                            }
                        };
                    }

                    snackbar.setAction(snackbarActionText, listener);
                    snackbar.show();
                }
                break;
            }
            case 101: {
                if (grantResults.length > 0) {
                    boolean phonePermissionOK = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    // A phone state denial with a rationale offers a retry; a denial without one
                    // shows nothing.
                    if (!phonePermissionOK) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                            snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.main_activity_snackbar_message_3), Snackbar.LENGTH_LONG);
                            snackbarActionText = getString(R.string.snackbar_action_enable);
                            listener = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
                                }
                            };

                            snackbar.setAction(snackbarActionText, listener);
                            snackbar.show();
                        }
                    }
                }
                break;
            }
            case 102: {
                if (grantResults.length > 0) {
                    boolean storageReadPermissionOK = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (storageReadPermissionOK) {
                        // Permission is granted
                        new MainActivity.CategoryLoadTask("- Records").execute();
                    } else {

                        // A denied read with a rationale offers a retry; without one, the snackbar
                        // leads to the app's settings page.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.main_activity_snackbar_message_4), Snackbar.LENGTH_LONG);
                            snackbarActionText = getString(R.string.snackbar_action_enable);
                            listener = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                                }
                            };
                        } else {
                            snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.main_activity_snackbar_message_5), Snackbar.LENGTH_LONG);
                            snackbarActionText = getString(R.string.snackbar_action_setting);
                            listener = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            };
                        }

                        snackbar.setAction(snackbarActionText, listener);
                        snackbar.show();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {

        // Registers both receivers for the countdown and record broadcasts, resumes the banner,
        // and on later resumes reloads ads that are missing.
        isForeground = true;

        updateClockIcon(); // Check Sleep Timer state

        IntentFilter broadcastFilter = new IntentFilter("apps.pandoutah.radio.countdown_br");
        registerReceiver(countdownReceiver, broadcastFilter);
        IntentFilter recordBroadcastFilter = new IntentFilter("apps.pandoutah.radio.record_countdown_br");
        registerReceiver(recordReceiver, recordBroadcastFilter);

        adMobBanner.resume();

        // A non-null adapter means a list has been shown at least once.
        if (stationAdapter != null && resumedOnce) {

            int adType = AppUtils.getInt(this, "ad_type");

            if (adType == 0) {
                // The AdMob banner is reloaded only when it is not already loading and not
                // visible.
                if (!adMobBanner.isLoading() && adMobBanner.getVisibility() != View.VISIBLE)
                    loadAdmobBanner();

                // Native ads are requested again only when none are held and nativeAdLoader is
                // null or not loading.
                if (adItems.size() == 0 && (nativeAdLoader == null || !nativeAdLoader.isLoading()))
                    loadAdmobNative();
            } else {
                // Audience Network: the banner reloads when its view is not visible, and native
                // ads reload when none are held.
                if (audienceAdView.getVisibility() != View.VISIBLE) loadFanBanner();

                if (adItems.size() == 0) loadFanNative();
            }
        } else {
            resumedOnce = true;
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Filters stations on a background thread by the menu label. Ads are inserted into the result
     * on the UI thread, just before it is shown, which is why insertAds is called with runOnUI false.
     */
    class CategoryLoadTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        String category;

        public CategoryLoadTask(String category) {

            // Stores the chosen menu label, which doInBackground compares against fixed strings.
            this.category = category;
        }

        @Override
        protected void onPreExecute() {

            showLoading();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {

            ArrayList<Object> selectedStations = new ArrayList<>();

            // The "All" label is matched by its fixed parts because the count varies. It returns
            // the master list itself, so insertAds in onPostExecute writes into that list.
            if (category.contains("All (") && category.contains("stations)")) {

                selectedStations = stations;
            } else if (category.equals("- Has logo")) {

                // Keeps stations whose logo is not blank after trimming.
                for (Object item : stations)
                    if (item instanceof Station) {
                        if (!(((Station) item).logo.trim()).equals(""))
                            selectedStations.add(item);
                    }
            } else if (category.equals("- Sort A-Z")) {

                // Copies only Station objects, so the comparator's casts always succeed.
                for (Object item : stations)
                    if (item instanceof Station)
                        selectedStations.add(item);

                Collections.sort(selectedStations, new StationNameComparator());
            } else if (category.equals("- Records")) {

                if (StorageUtils.isExternalStorageAvailable()) {

                    // Below Android Q, the PURecord folder under the external storage root is
                    // scanned. mkdir creates it when missing, and a null listFiles result gives no
                    // records.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PURecord/");

                        f.mkdir();

                        File[] files = f.listFiles();

                        if (files != null)
                            for (int i = 0; i < files.length; i++) {

                                // Each file becomes a type 2 Station with its absolute path as
                                // url, which playStation plays as a progressive source without the
                                // network check.
                                Station station = new Station();
                                File file = files[i];
                                String name = file.getName();

                                station.name = stripExtension(name);
                                station.type = 2;
                                station.url = file.getAbsolutePath();
                                station.category = "Record";

                                selectedStations.add(station);
                            }

                    } else {
                        // From Android Q up, audio rows whose RELATIVE_PATH contains "PURecord"
                        // are queried through MediaStore. Index 0 of each row is DISPLAY_NAME
                        // because of the projection order.
                        String[] projection = new String[]{
                                MediaStore.MediaColumns.DISPLAY_NAME,
                                MediaStore.MediaColumns.RELATIVE_PATH,
                                MediaStore.MediaColumns._ID,
                        };

                        String selection = MediaStore.MediaColumns.RELATIVE_PATH + " like ? ";
                        String[] selectionArgs = new String[]{
                                "%PURecord%"
                        };

                        Cursor recordCursor = getContentResolver()
                                .query(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        projection,
                                        selection,
                                        selectionArgs,
                                        null);

                        if (recordCursor != null) {

                            int idCol = recordCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

                            while (recordCursor.moveToNext()) {

                                Station station = new Station();

                                String fileName = recordCursor.getString(0);

                                fileName = stripExtension(fileName);

                                station.name = fileName;
                                station.type = 2;

                                String id = recordCursor.getString(idCol);

                                // The url is the row's content URI, for example id 42 gives
                                // EXTERNAL_CONTENT_URI followed by "/42".
                                station.url = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString();
                                station.category = "Record";

                                selectedStations.add(station);
                            }

                            recordCursor.close();
                        }
                    }
                } else
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.storage_not_available_toast), Toast.LENGTH_SHORT);
                        }
                    });
            } else {

                // Any other label is matched exactly against getCategory(), including "N/A".
                for (Object item : stations)
                    if (item instanceof Station)
                        if (((Station) item).getCategory().equals(category))
                            selectedStations.add(item);
            }

            return selectedStations;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> loadedStations) {

            hideLoading();

            favouritesMode = 0;

            // Ads go into the result on the UI thread right before it is drawn.
            insertAds(loadedStations, false);

            showStations(loadedStations);
        }
    }

    public class StationNameComparator implements Comparator<Object> {

        @Override
        public int compare(Object obj1, Object obj2) {
            // Casts both arguments, so it is used only on lists holding Stations alone.
            // String.compareTo is case-sensitive by character code, so "Zeta" sorts before
            // "alpha".
            return ((Station) obj1).name.trim().compareTo(((Station) obj2).name.trim());
        }
    }

    class FavouritesLoadTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        @Override
        protected void onPreExecute() {

            showLoading();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {

            // Keeps stations whose favourite flag is 1 and inserts ads while still on the
            // background thread.
            ArrayList<Object> favouriteStations = new ArrayList<>();

            for (Object item : stations)
                if (item instanceof Station)
                    if (((Station) item).favourite == 1)
                        favouriteStations.add(item);

            // Load ADS
            insertAds(favouriteStations, false);

            return favouriteStations;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> listAll) {

            hideLoading();

            // An empty result shows a hint dialog instead, leaving the current list and
            // favouritesMode unchanged.
            if (listAll.size() == 0) {
                // no station in favourites
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                builder.setTitle(getString(R.string.favourite_title));

                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setMessage(getString(R.string.favourite_hint));

                builder.show();
            } else {

                // Switches the header to favourites: the category icon is hidden and the back icon
                // shown; the back handler restores both.
                titleText.setText(getString(R.string.favourite_title));
                categoryIcon.setVisibility(View.GONE);
                backIcon.setVisibility(View.VISIBLE);

                favouritesMode = 1;

                showStations(listAll);
            }
        }
    }

    class FavouriteTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Built only after a removal while the favourites list is shown, and used in onPostExecute
         * under the same condition.
         */
        private ArrayList<Object> matchingStations;

        private Station station;

        public FavouriteTask(Station station) {

            this.station = station;
        }

        @Override
        protected void onPreExecute() {

            showLoading();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Toggles one station's favourite flag in the database and in memory.
            FavouriteDatabase dbHelper = FavouriteDatabase.getInstance(MyApplication.getAppContext());

            dbHelper.openConnection();

            // The result is the new flag; a station at 0 becomes 1 (added), and one at 1 becomes 0
            // (removed).
            int result = station.favourite == 0 ? 1 : 0;

            if (station.favourite == 0)
                dbHelper.addFavourite(station.url);
            else
                dbHelper.removeFavourite(station.url);

            dbHelper.updateFavourite(station.url, result);

            dbHelper.closeConnection();

            // Modify favourite field
            station.favourite = result;

            // While the favourites list is shown, rebuild it after a removal
            if (result == 0 && favouritesMode == 1) {

                matchingStations = new ArrayList<>();

                for (Object item : stations)
                    if (item instanceof Station)
                        if (((Station) item).favourite == 1)
                            matchingStations.add(item);
                // Load ADS
                insertAds(matchingStations, false);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            hideLoading();

            // Shows an added or removed toast, and redraws the favourites list only after a
            // removal while it is shown.
            if (result == 0) {

                showToast(getString(R.string.removed_from_favourite_toast), Toast.LENGTH_SHORT);

                if (favouritesMode == 1)
                    showStations(matchingStations);
            } else
                showToast(getString(R.string.added_to_favourite_toast), Toast.LENGTH_SHORT);
        }
    }

    class LoadStationsTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        @Override
        protected void onPreExecute() {

            // Runs once from onCreate; loading is shown and the controls are disabled until
            // onPostExecute.
            super.onPreExecute();
            showLoading();
            disableControls();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {

            try {

                // When the download returns null, stations keeps its earlier contents (empty at
                // first) and only the "All" label is added below.
                String json = AppUtils.downloadText("https://storage.example/radio_json/stations.txt");

                if (json != null) {

                    Gson gson = new GsonBuilder().create();

                    Type listType = (new TypeToken<ArrayList<Station>>() {}).getType();

                    // Replaces the field with a new list of Station objects parsed from the JSON.
                    stations = gson.fromJson(json, listType);

                    FavouriteDatabase dbHelper = FavouriteDatabase.getInstance(MyApplication.getAppContext());

                    dbHelper.openConnection();

                    // Favourites are stored by URL, so flags are set by matching each station.url.
                    ArrayList<String> favourites = dbHelper.getFavouriteUrls();

                    dbHelper.closeConnection();

                    boolean hasNA = false;

                    int naCount = 0;

                    for (Object item : stations) {

                        if (item instanceof Station) {

                            Station station = (Station) item;

                            // Categories are collected in first-seen order, without duplicates.
                            String category = station.getCategory();

                            if (category.equals("N/A")) {

                                hasNA = true;

                                naCount++;
                            } else if (!categories.contains(category))
                                categories.add(category);

                            if (favourites.contains(station.url))
                                station.favourite = 1;
                        }
                    }

                    // "N/A" goes to the front only when some but not all stations use it. For
                    // example, 3 of 120 adds it, and 120 of 120 does not.
                    if (hasNA && naCount != stations.size())
                        categories.add(0, "N/A");
                }
            } catch (Exception ex) {
            }

            // Because each insert goes to index 0, the final order is All, Sort A-Z, Has logo,
            // Records, then N/A if it was added, then the categories.
            if (stations.size() > 0) {

                categories.add(0, "- Records");
                categories.add(0, "- Has logo");
                categories.add(0, "- Sort A-Z");
            }

            // The count subtracts the ads held, for example 120 stations and no ads give "All (120
            // stations)".
            categories.add(0, "All (" + (stations.size() - adItems.size()) +  " stations)");

            return stations;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> loadedStations) {

            enableControls();

            // Runs on the UI thread: controls come back first, then the list, banner and delayed
            // native ads.
            onStationsLoaded(loadedStations);
        }
    }

    private void sendFeedbackMail(String email) {

        // Builds a SENDTO mailto intent with recipient, subject and body, and starts it only when
        // resolveActivity finds a mail app; otherwise a toast is shown.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        String[] addresses = {email};
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_mail_body));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_title) + " - " + getString(R.string.app_name));

        boolean emailSupported = (emailIntent.resolveActivity(MyApplication.getAppContext().getPackageManager()) != null);

        if (emailSupported)
            startActivity(emailIntent);
        else
            showToast(getString(R.string.no_email_toast), Toast.LENGTH_SHORT);
    }
}
