/*
 * Application subclass that, on start, configures the ad and push-notification libraries, builds
 * the shared app-wide state (Data, fonts, image downloader, cache, screen size, storage path) and
 * exposes it through static members. Other classes reach the application Context, theme-dependent
 * resource ids and network status through these statics, which rely on onCreate having run and are
 * reset in part by onTerminate. isNetworkAvailable chooses between WiFi, permitted mobile data and
 * no connection, and uses the weakly held activity set by setActivityContext to show a dialog when
 * one is alive. Analytics events pass through addEvent to the Analytics instance made at the end
 * of onCreate.
 */
package main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.onesignal.OneSignal;
import com.smartadserver.android.library.util.SASConfiguration;

import data.StationDTO;

import gr.evtabex.android.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import main.analytics.Event;
import main.analytics.Param;

import network.NetworkType;

import org.json.JSONObject;

import ui.CustomTypeFaces;
import ui.EvtabexActivity;
import ui.LoadingScreen;
import ui.MainScreen;
import ui.NotConnectedDialog;

public class Core extends MultiDexApplication {

  /**
   * Shared through static access; both stay null until onCreate creates them.
   */
  public static CachedData cachedData;
  public static DownloadImages downloadImages;

  public static String ImageSizeSMALL = "big";
  public static String ImageSizeBIG = "500";

  /**
   * Screen size in pixels from the default display, set only in onCreate.
   */
  public static int width;
  public static int height;

  /**
   * Held weakly so this application object does not keep a finished activity alive; get() may
   * return null once the activity is collected.
   */
  private static WeakReference<EvtabexActivity> mEvtabexActivity;

  /**
   * Application context, set in onCreate and cleared in onTerminate; isNetworkAvailable and getUID
   * check it for null, while getResourceInteger needs onCreate to have run.
   */
  private static Context mContext;
  private static StationDTO playingStation;
  private Analytics analytics;
  /**
   * Maps a theme attribute to two resource ids, the black-named variant at index 0 and the
   * white-named one at index 1; getStyleResource picks between them by the current theme's
   * ordinal.
   */
  static HashMap<Integer, Integer[]> resourceConvertor;

  static {
    resourceConvertor = new HashMap<>();
    resourceConvertor.put(R.attr.bg, new Integer[] {R.drawable.evtabex_black2, R.drawable.evtabex_white2});
    resourceConvertor.put(R.attr.mute_btn_bg, new Integer[] {R.drawable.player_volume_black, R.drawable.player_volume_white});
    resourceConvertor.put(R.attr.play_btn_bg, new Integer[] {R.drawable.play_btn_black, R.drawable.play_btn_white});
    resourceConvertor.put(R.attr.stop_btn_bg, new Integer[] {R.drawable.stop_btn_black, R.drawable.stop_btn_white});
    resourceConvertor.put(R.attr.list_station_line01, new Integer[] {R.style.black_list_station_line01, R.style.white_list_station_line01});
    resourceConvertor.put(R.attr.list_station_line02, new Integer[] {R.style.black_list_station_line02, R.style.white_list_station_line02});
  }

  /**
   * Same check with no retry callback, so the mobile-data prompt never appears; only the
   * not-connected dialog or toast can show.
   */
  public static NetworkType isNetworkAvailable() {
    return isNetworkAvailable(null);
  }

  /**
   * WiFi wins whenever any WiFi interface is connected, even if mobile is connected too and mobile
   * data is not allowed. Mobile is returned only if the user allowed mobile data; otherwise the
   * result is NotConnected, with a prompt when a callback and a live activity exist. With no
   * connection at all a dialog or toast is shown and Data.mediaList is cleared.
   */
  public static NetworkType isNetworkAvailable(final Runnable onDialogOK) {
    // Before onCreate or after onTerminate there is no context to query.
    if (mContext == null) {
      return NetworkType.NotConnected;
    }
    boolean wifiAvailable = false;
    boolean mobileAvailable = false;

    ConnectivityManager connectivityManager =
        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
      NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
      if (networkInfos != null) {
        // Every interface is scanned and type names are compared ignoring case, so both flags can
        // end up true.
        for (NetworkInfo netInfo : networkInfos) {
          if (netInfo.getTypeName().equalsIgnoreCase("WIFI")
              && netInfo.isConnected()) {
            wifiAvailable = true;
          }
          if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")
              && netInfo.isConnected()) {
            mobileAvailable = true;
          }
        }
      }
    }

    if (wifiAvailable) {
      return NetworkType.WiFi;
    } else if (mobileAvailable) {
      if (Data.getMobileData()) {
        return NetworkType.Mobile;
      }

      // The prompt needs a live activity to host the dialog; without one, or without a callback,
      // the caller just gets NotConnected.
      final EvtabexActivity theAcivity =
          (mEvtabexActivity != null && mEvtabexActivity.get() != null) ? mEvtabexActivity.get() : null;
      if (onDialogOK != null && theAcivity != null) {
        try {
          new AlertDialog.Builder(theAcivity, Data.getDialogThemeStyleWithoutBG())
              .setTitle(R.string.mobile_data_and_wireless_disabled_title)
              .setMessage(R.string.mobile_data_and_wireless_disabled_msg)
              .setNegativeButton(
                  R.string.mobile_data_and_wireless_disable,
                  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Refusing closes the current activity and drops the loaded media list.
                      dialog.dismiss();
                      theAcivity.finish();
                      Data.mediaList = null;
                    }
                  })
              .setPositiveButton(
                  R.string.mobile_data_and_wireless_enable_it,
                  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // The permission is stored before the callback runs, so a call to
                      // isNetworkAvailable from onDialogOK returns Mobile instead of prompting
                      // again.
                      Data.setMobileData(true);
                      dialog.dismiss();
                      onDialogOK.run();
                    }
                  })
              .create()
              .show();
        } catch (Exception e) {
        }
      }
      // Returned at once while the dialog is still open; the caller's work continues only through
      // onDialogOK.
      return NetworkType.NotConnected;
    }

    final EvtabexActivity theAcivity =
        (mEvtabexActivity != null && mEvtabexActivity.get() != null) ? mEvtabexActivity.get() : null;
    if (theAcivity != null) {
      try {
        // Any exception while showing the dialog is swallowed and the method still returns
        // NotConnected.
        NotConnectedDialog.getInstance().show(theAcivity.getSupportFragmentManager(), "NotConnected");
      } catch (Exception e) {
      }
    } else {
      // With no activity available, a toast through the application context reports the missing
      // connection instead.
      Toast.makeText(mContext, R.string.network_connectivity_not_connection, Toast.LENGTH_SHORT).show();
    }
    Data.mediaList = null;
    return NetworkType.NotConnected;
  }

  /**
   * @return the playingStation
   */
  public static StationDTO getPlayingStation() {
    return playingStation;
  }

  /**
   * @param playingStation the playingStation to set
   */
  public static void setPlayingStation(StationDTO playingStation) {
    Core.playingStation = playingStation;
  }

  /**
   * Returns the app's Linux user id, or -1 before onCreate or after onTerminate.
   */
  public static int getUID() {
    if (mContext == null) {
      return -1;
    }
    return mContext.getApplicationInfo().uid;
  }

  /**
   * Precondition: theAttr must be one of the six keys in resourceConvertor. Example:
   * R.attr.play_btn_bg with a theme whose ordinal is 1 gives R.drawable.play_btn_white.
   */
  public static int getStyleResource(int theAttr) {
    return resourceConvertor.get(theAttr)[Data.getTheme().ordinal()];
  }

  public static int getResourceInteger(int id) {
    return mContext.getResources().getInteger(id);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The ad library's logging is turned on only in debug builds.
    if (Data.DEBUG) SASConfiguration.getSharedInstance().setLoggingEnabled(true);
    SASConfiguration.getSharedInstance().configure(this, 1337, "https://mobile.smartadserver.com");
    // Runs when the user opens a push notification: a launch URL takes priority over a station id,
    // and unless the URL opens, the player is reached through MainScreen or LoadingScreen.
    OneSignal.NotificationOpenedHandler notificationOpenedHandler =
            result -> {
                if (result == null || result.notification == null) {
                  return;
                }
                String launchURL = null;
                JSONObject additionalData = null;

                if (result.notification.payload != null) {
                  launchURL = result.notification.payload.launchURL;
                  additionalData = result.notification.payload.additionalData;
                }

              // A successful URL open returns at once; if starting the activity throws, control
              // falls through to the focus handling below.
              if (!TextUtils.isEmpty(launchURL)) {
                try {
                  Log.d("EvtabexAPP", "LaunchUrl " + launchURL);
                  Intent intent = new Intent(Intent.ACTION_VIEW);
                  intent.setData(Uri.parse(launchURL));
                  // NEW_TASK is required because the activity is started from the application
                  // context rather than from an activity.
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  getApplicationContext().startActivity(intent);
                  return;
                } catch (Exception e) {
                  e.printStackTrace();
                  if (Data.DEBUG) Log.d("EvtabexAPP", "Fail to open LaunchUrl");
                }
              } else if (additionalData != null && additionalData.has("station_id")) {
                // Without a station_id key Data.EXTRA_STATION_ID keeps whatever value it already
                // held.
                Data.EXTRA_STATION_ID = additionalData.optInt("station_id");
              }

                // In the foreground the running main screen gets OPEN_PLAYER with the station id as
                // arg1. In the background the app is started from LoadingScreen, which can pick up
                // Data.EXTRA_STATION_ID.
                if (result.notification.isAppInFocus) {
                  MainScreen.handler
                          .obtainMessage(Messages.OPEN_PLAYER, Data.EXTRA_STATION_ID, 0)
                          .sendToTarget();
                  // Reset once the message is sent, so the id is not left behind for a later
                  // reader.
                  Data.EXTRA_STATION_ID = -1;
                } else {
                  getApplicationContext()
                          .startActivity(
                                  new Intent(getApplicationContext(), LoadingScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            };
    // Init failures are ignored, so the app still starts without push notifications.
    try {
      // OneSignal Initialization
      OneSignal.startInit(this)
              .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
              .unsubscribeWhenNotificationsAreDisabled(true)
              .setNotificationOpenedHandler(notificationOpenedHandler)
              .init();
    } catch (Exception ignore) {
    }

    // Set before the helpers below are built, since each is handed this context, and static
    // callers rely on it from here on.
    mContext = getApplicationContext();
    new CustomTypeFaces(mContext);
    new Data(mContext);
    new DataUsage(mContext);

    try {
      // getExternalFilesDir can return null when shared storage is unavailable; the resulting
      // exception switches to the internal files directory. The trailing separator lets callers
      // append file names directly, as CustomStreams does for its database path.
      Data.sdCardAppPath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator;
    } catch (Exception e) {
      Data.sdCardAppPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
    }
    if (Data.DEBUG) Log.d("EvtabexAPP", "sdCardAppPath : " + Data.sdCardAppPath);

    downloadImages = new DownloadImages(getApplicationContext());
    cachedData = new CachedData(getApplicationContext());

    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(metrics);
    width = metrics.widthPixels;
    height = metrics.heightPixels;

    try {
      ViewConfiguration config = ViewConfiguration.get(this);
      // Reflection clears the private sHasPermanentMenuKey flag so ViewConfiguration reports no
      // hardware menu key; any failure, such as a missing field, is ignored and leaves the
      // default.
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null) {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(config, false);
      }
    } catch (Exception ex) {
      // Ignore
    }

    // Analytics is created last, so addEvent calls made before this point are dropped by its null
    // check.
    analytics = new Analytics(getApplicationContext());
    if (Data.DEBUG) Log.d("EvtabexAPP", "onCreate");
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    if (Data.DEBUG) Log.d("EvtabexAPP", "onTerminate");
    // Clearing the context makes isNetworkAvailable and getUID return their fallback values
    // afterwards.
    mContext = null;
  }

  /**
   * Only non-empty arguments become parameters. Example: (event, "radio", "", null) sends a map
   * holding just CONTENT_TYPE set to "radio".
   */
  public void addEvent(Event event, String contentType, String itemId, String itemName) {
    final Map<Param, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(contentType)) {
                params.put(Param.CONTENT_TYPE, contentType);
            }
            if (!TextUtils.isEmpty(itemId)){
                params.put(Param.ITEM_ID,itemId);
            }
            if (!TextUtils.isEmpty(itemName)){
                params.put(Param.ITEM_NAME,itemName);
            }
    addEvent(event, params);
  }

  public void addEvent(Event event, Map<Param, String> params) {
    if (analytics != null) {
      analytics.addEvent(event, params);
    }
  }

  /**
   * Variant taking the event name as a plain string.
   */
  public void addEvent(String event, Map<Param, String> params) {
    if (analytics != null) {
      analytics.addEvent(event, params);
    }
  }

  /**
   * Each call replaces the previous reference; isNetworkAvailable uses the latest one to host its
   * dialogs.
   */
  public void setActivityContext(EvtabexActivity activity) {
    mEvtabexActivity = new WeakReference<EvtabexActivity>(activity);
  }
}
