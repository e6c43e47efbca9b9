/*
 * Decides when to ask for a store rating, from a first-launch time and a launch count kept in a
 * private SharedPreferences file. onStart must run on each launch before the show methods, since
 * it loads the static fields that shouldShowRateDialog reads; until then those hold the current
 * time and zero, so nothing is shown. A prompt is due after 30 launches or 21 days, unless the
 * user opted out. The dialog's rate and no buttons set the opt-out, while later or cancelling
 * clears the date and count; the notification is shown once, tracked by a separate flag.
 */
package jp.zalrevan.calculator.calzo.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.util.Date;

import jp.zalrevan.calculator.calzo.R;

public class RateThisApp {

  public static final boolean DEBUG = false;

  private static final String TAG = "RateThisApp";
  private static final String PREF_NAME = "RateThisApp";
  
  /**
   * インストールしてから何日後に表示するか (単位: 日).
   */
  public static final int INSTALL_DAYS = 21;

  /**
   * 起動回数がいくつになったら表示するか
   */
  public static final int LAUNCH_TIMES = 30;

  private static final int REQUEST_CODE_RATE_ACTIVITY = 1;
  /**
   * Fixed notification id, so each new rating notification replaces an earlier one still shown.
   */
  private static final int NOTIFICATION_CLICK = 9876;
  
  /**
   * インストールした日時.
   */
  private static Date mInstallDate = new Date();

  /**
   * 起動回数.
   */
  private static int mLaunchTimes = 0;

  /**
   * もう表示しないかどうか.
   */
  private static boolean mOptOut = false;

  /**
   * 通知済みかどうか
   */
  private static boolean mNotified = false;

  private static final String KEY_INSTALL_DATE = "rta_install_date";
  private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
  private static final String KEY_OPT_OUT = "rta_opt_out";
  /**
   * Not removed by clearSharedPreferences, so after a later or cancel the notification is not
   * posted again.
   */
  private static final String KEY_NOTIFIED = "notified";

  /**
   * Activity#onStart()にコールすること.
   * 
   * @param context
   */
  public static void onStart(Context context) {
    SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    mOptOut = pref.getBoolean(KEY_OPT_OUT, false);
    // An opted-out user is not counted; the other static fields keep their values, which does not
    // matter because shouldShowRateDialog checks mOptOut first.
    if (mOptOut) {
      return;
    }
    SharedPreferences.Editor editor = pref.edit();

    // 初回起動時時刻を取得.
    long install_date = pref.getLong(KEY_INSTALL_DATE, 0);
    // 0 is the read default, so an absent date marks the first launch and the current time is
    // stored.
    if (install_date == 0) {
      // 初回起動.
      Date now = new Date();
      editor.putLong(KEY_INSTALL_DATE, now.getTime());
      log("First install: " + now.toString());
    }

    // 起動回数を取得.
    int launch_times = pref.getInt(KEY_LAUNCH_TIMES, 0);
    launch_times++;
    editor.putInt(KEY_LAUNCH_TIMES, launch_times);
    log("Launch times; " + launch_times);

    // commit writes synchronously, so the reads below see the new date and count.
    editor.commit();
    
    mInstallDate = new Date(pref.getLong(KEY_INSTALL_DATE, 0));
    mLaunchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
    mNotified = pref.getBoolean(KEY_NOTIFIED, false);
  }
  
  /**
   * ダイアログの表示を行う.
   * 
   * @param context
   */
  public static void showRateDialogIfNeeded(Context context) {
    if (shouldShowRateDialog()) {
      showRateDialog(context);
    }
  }
  
  /**
   * 通知領域へのお知らせを表示する
   * @param context
   */
  public static void showRateNotificationIfNeeded(Context context) {
    // The notified flag is written to preferences right after posting, so a later onStart loads it
    // and the notification is skipped.
    if (shouldShowRateDialog() && !mNotified) {
      showRateNotification(context);
      SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
      pref.edit().putBoolean(KEY_NOTIFIED, true).commit();
    }
  }

  /**
   * レビュー表示するべきか.
   * 
   * @return
   */
  private static boolean shouldShowRateDialog() {
    if (mOptOut) {
      return false;
    } else {
      if (mLaunchTimes >= LAUNCH_TIMES) {
        return true;
      }
      // 21 × 24 × 60 × 60 × 1000 = 1,814,400,000 ms. The launch count is tested first, and either
      // condition alone is enough.
      long threshold = INSTALL_DAYS * 24 * 60 * 60 * 1000L; // 単位をミリ秒に変換
      if (new Date().getTime() - mInstallDate.getTime() >= threshold) {
        return true;
      }
      return false;
    }
  }

  /**
   * ダイアログを表示.
   * 
   * @param context
   */
  public static void showRateDialog(final Context context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.rta_dialog_title);
    builder.setMessage(R.string.rta_dialog_message);
    builder.setPositiveButton(R.string.rta_dialog_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        startGooglePlayAndOptOut(context);
      }
    });
    // The neutral button resets tracking: the next onStart records a new first-launch time and
    // counts from 1, while the opt-out and notified flags remain.
    builder.setNeutralButton(R.string.rta_dialog_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // 設定あとにまわす系だった場合は初回起動時刻などを削除する
        clearSharedPreferences(context);
      }
    });
    builder.setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        setOptOut(context, true);
      }
    });
    // Dismissing the dialog without a button behaves like the neutral button.
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // キャンセルが押された場合は設定をクリアする. (初回起動時刻など削除)
        clearSharedPreferences(context);
      }
    });
    builder.create().show();
  }

  /**
   * マーケットを起動し、以後表示しないよう設定する
   * @param context
   */
  public static void startGooglePlayAndOptOut(Context context) {
    String packageName = context.getPackageName();
    // Opens the app's store page by package name; the opt-out is then stored so the dialog is not
    // offered again.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    context.startActivity(intent);
    setOptOut(context, true);    
  }
  
  /**
   * 設定・初期化.
   * 
   * @param context
   */
  private static void clearSharedPreferences(Context context) {
    SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.remove(KEY_INSTALL_DATE);
    editor.remove(KEY_LAUNCH_TIMES);
    editor.commit();
  }

  private static void setOptOut(Context context, boolean optOut) {
    SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(KEY_OPT_OUT, optOut);
    editor.commit();
  }

  private static void printStatus(Context context) {
    SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    log("*** RateThisApp Status ***");
    log("Install Date: " + new Date(pref.getLong(KEY_INSTALL_DATE, 0)));
    log("Launch Times: " + pref.getInt(KEY_LAUNCH_TIMES, 0));
    log("Opt out: " + pref.getBoolean(KEY_OPT_OUT, false));
  }

  /**
   * ログ出力（無効）.
   * 
   * @param message
   */
  private static void log(String message) {
  }
  
  @SuppressWarnings("deprecation")
  public static void showRateNotification(Context context) {

    String packageName = context.getPackageName();
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    // FLAG_UPDATE_CURRENT keeps one pending intent for this request code and replaces its extras
    // if it already exists.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_RATE_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

    Notification.Builder notificationBuilder = new Notification.Builder(context);
    
    notificationBuilder.setContentIntent(pendingIntent);
    notificationBuilder.setTicker(context.getString(R.string.rta_dialog_title));
    notificationBuilder.setSmallIcon(R.drawable.notification_icon);
    notificationBuilder.setContentTitle(context.getString(R.string.rta_dialog_title));
    notificationBuilder.setContentText(context.getString(R.string.rta_dialog_message));
    notificationBuilder.setLargeIcon(icon);
    notificationBuilder.setWhen(System.currentTimeMillis());
    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
    // Tapping the notification opens the store page and auto-cancel removes it; this path stores
    // no opt-out.
    notificationBuilder.setAutoCancel(true);

    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // getNotification is the deprecated form of build, hence the warning suppression on this
    // method.
    manager.notify(NOTIFICATION_CLICK, notificationBuilder.getNotification());
  }
}
