/*
 * Checks the feedback around key presses and at start: sound effects, stream volume, vibration,
 * the kawaii theme's drawables and glyphs, and the rate-this-app notification and dialog. Settings
 * are written to the default shared preferences or through SettingsAccessor before launch(), since
 * the activity reads them when it starts. Sound checks reach the activity's mSoundEffect and its
 * per-sound pools or players by reflection and ask Robolectric's shadows what played. Rating tests
 * seed the "RateThisApp" preferences, run a launch, pause and stop cycle, then count posted
 * notifications.
 */
package jp.zalrevan.calculator.calzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.zalrevan.calculator.calzo.device.SoundEffect;
import jp.zalrevan.calculator.calzo.main.CalcSheetAdapter;
import jp.zalrevan.calculator.calzo.main.CalcSheetLayout.CalcDataPack;
import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;
import jp.zalrevan.calculator.calzo.util.RateThisApp;

public class FeedbackTest extends AppTestBase {
	/**
	 * One day in milliseconds, used to back-date the stored install date.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private void setting(int keyId, boolean on) {
		// commit() writes at once, so the value is stored before the next launch reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(keyId), on).commit();
	}

	private AudioManager audio() {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Whether the app's pool for this sound played it. */
	private boolean played(String pool, int rawId) {
		// The field name picks the sound; the pool's shadow records every resource id it played.
		Object effect = ReflectionHelpers.getField(activity, "mSoundEffect");
		SoundPool soundPool = ReflectionHelpers.getField(effect, pool);
		return shadowOf(soundPool).wasResourcePlayed(rawId);
	}

	@Test
	public void keySoundsPlayWithSoundOnAndVolumeHoldsWhileInFront() {
		// Sound on with a saved volume of 4, while the music stream starts at 7.
		setting(R.string.pref_sound_effect_key, true);
		SettingsAccessor.setSoundVolume(context, 4);
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		launch();
		// While the activity is in front the music stream is set to the saved 4; pausing puts back
		// the 7 found before launch.
		assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// A digit, +, a second + (the bracket press), delete and clear, each matched by one of the
		// five pools checked below.
		press(R.id.button_1_id, R.id.plus_button_id, R.id.plus_button_id, R.id.delete_button_id, R.id.clear_button_id);
		assertTrue(played("mpTate", R.raw.s_tatedehajiku));
		assertTrue(played("mpPa", R.raw.s2_pa));
		assertTrue(played("mpKinzo", R.raw.s2_kinzoku));
		assertTrue(played("mpYumi", R.raw.s_yumi));
		assertTrue(played("mpBinta", R.raw.s2_binta));
		controller.pause();
		assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void silentRingerOrSoundOffPlaysNothing() {
		setting(R.string.pref_sound_effect_key, true);
		// With the ringer silent no key sound plays and the music volume is left at 7.
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		launch();
		press(R.id.button_1_id, R.id.clear_button_id);
		assertFalse(played("mpTate", R.raw.s_tatedehajiku));
		assertFalse(played("mpBinta", R.raw.s2_binta));
		assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		// With the sound setting off, the relaunched activity creates no sound effect object at
		// all.
		setting(R.string.pref_sound_effect_key, false);
		launch();
		assertNull(ReflectionHelpers.getField(activity, "mSoundEffect"));
	}

	private static boolean playing(Object effect, String player, int index) {
		Object field = ReflectionHelpers.getField(effect, player);
		// Some sounds keep an array of players so plays can overlap, others a single MediaPlayer;
		// index is ignored for the single ones.
		MediaPlayer mp = field instanceof MediaPlayer[] ? ((MediaPlayer[]) field)[index] : (MediaPlayer) field;
		return mp.isPlaying();
	}

	@Test
	public void soundEffectPlaysTheSameSetAndHoldsOthersWhileHookPlays() throws Exception {
		// Every media source reports an 80 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(80, 0));
		final List<ShadowMediaPlayer> created = new CopyOnWriteArrayList<>();
		// Players are created asynchronously, so the test polls up to 200 × 10 ms for eleven of
		// them, then waits 50 ms more.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
		SoundEffect effect = new SoundEffect(context);
		for (int i = 0; i < 200 && created.size() < 11; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
		// Two number sounds in a row run on two mpTate players at once.
		effect.playEffect(SoundEffect.SOUND_TYPE_NUM);
		effect.playEffect(SoundEffect.SOUND_TYPE_NUM);
		assertTrue(playing(effect, "mpTate", 0) && playing(effect, "mpTate", 1));
		effect.playEffect(SoundEffect.SOUND_TYPE_OPE);
		effect.playEffect(SoundEffect.SOUND_TYPE_DELETE);
		assertTrue(playing(effect, "mpPa", 0) && playing(effect, "mpYumi", 0));
		// While the hook sound plays, clear does not start its player; after 100 ms of looper time
		// the 80 ms hook is over and clear plays.
		effect.playEffect(SoundEffect.SOUND_TYPE_OPE_HOOK);
		effect.playEffect(SoundEffect.SOUND_TYPE_CLEAR);
		assertTrue(playing(effect, "mpKinzo", 0));
		assertFalse(playing(effect, "mpBinta", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		effect.playEffect(SoundEffect.SOUND_TYPE_CLEAR);
		assertTrue(playing(effect, "mpBinta", 0));
		// release() must take every created player to the END state.
		effect.release();
		for (ShadowMediaPlayer player : created) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
	}

	@Test
	public void keyPressesVibrateOnlyWithVibrationOn() {
		launch();
		View key = activity.findViewById(R.id.button_5_id);
		touch(key, MotionEvent.ACTION_DOWN, 1, 1);
		// A touch down alone vibrates for 36 ms with default settings.
		assertEquals(36, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		touch(key, MotionEvent.ACTION_UP, 1, 1);

		setting(R.string.pref_vibration_key, false);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// reset() drops the recorded 36 ms so the next check sees only the new press.
		ShadowVibrator.reset();
		press(R.id.button_5_id);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void kawaiiThemeUsesItsLayoutsFontBackgroundKeysAndGlyphs() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_visual_theme_key), "1").commit();
		launch();
		View background = activity.findViewById(R.id.background_layout_id);
		// The kawaii background defaults to the pink repeat; the key base has no background and
		// the answer uses a non-default typeface.
		assertEquals(R.drawable.repeat_pink, shadowOf(background.getBackground()).getCreatedFromResId());
		assertNull(activity.findViewById(R.id.button_base_background).getBackground());
		TextView answer = (TextView) activity.findViewById(R.id.calculate_answer_id);
		assertNotEquals(Typeface.DEFAULT, answer.getTypeface());

		View key = activity.findViewById(R.id.button_2_id);
		// Keys switch to a pressed drawable on down and back to the normal one on up.
		touch(key, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(R.drawable.kawaii_p_2_btn, shadowOf(key.getBackground()).getCreatedFromResId());
		touch(key, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(R.drawable.kawaii_n_2_btn, shadowOf(key.getBackground()).getCreatedFromResId());
		press(R.id.plus_button_id, R.id.button_3_id);
		CalcSheetAdapter adapter = ReflectionHelpers.getField(activity, "mAdapter");
		List<CalcDataPack> rows = adapter.getCalcList(0);
		// In this theme the + operator shows as the glyph "a" and values in grey 0xff666666; 2 + 3
		// = 5 is unchanged.
		assertEquals("a", rows.get(1).operatorTV.getText().toString());
		assertEquals(0xff666666, rows.get(1).valueTV.getCurrentTextColor());
		assertEquals("5", answer());

		// The background choice is read at start, so it is saved between a stop and the next
		// launch.
		controller.pause().stop();
		SettingsAccessor.setKawaiiBackgroundResourceId(context, SettingsAccessor.COLOR_ID_GREEN);
		launch();
		assertEquals(R.drawable.repeat_green,
				shadowOf(activity.findViewById(R.id.background_layout_id).getBackground()).getCreatedFromResId());
	}

	private SharedPreferences rate() {
		// Rating state lives in its own preferences file, apart from the app settings.
		return context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
	}

	/**
	 * Counts the posted notifications and cancels them, so each call sees only what was posted
	 * since the last one.
	 */
	private int notifications() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int count = shadowOf(manager).getAllNotifications().size();
		manager.cancelAll();
		return count;
	}

	/**
	 * The launch itself adds one to the stored count (a first launch stores 1), so seeding 29
	 * makes the 30th launch.
	 */
	private void startAfter(int launches, long installedDaysAgo) {
		rate().edit().putInt("rta_launch_times", launches)
				.putLong("rta_install_date", System.currentTimeMillis() - installedDaysAgo * DAY).commit();
		launch();
		controller.pause().stop();
	}

	@Test
	public void rateNotificationComesOnceAtThirtiethLaunch() {
		launch();
		assertEquals(1, rate().getInt("rta_launch_times", 0));
		assertEquals(0, notifications());
		// 28 stored is the 29th launch: none; 29 is the 30th: one; 40 is the 41st: none.
		startAfter(28, 0);
		assertEquals(0, notifications());
		startAfter(29, 0);
		assertEquals(1, notifications());
		startAfter(40, 0);
		assertEquals(0, notifications());
	}

	@Test
	public void rateNotificationComesAfterTwentyOneDaysUnlessOptedOut() {
		// One launch stored at 20 days: none; at 21 days with opt out: none; at 21 days without:
		// one.
		startAfter(1, 20);
		assertEquals(0, notifications());
		rate().edit().putBoolean("rta_opt_out", true).commit();
		startAfter(1, 21);
		assertEquals(0, notifications());
		rate().edit().putBoolean("rta_opt_out", false).commit();
		startAfter(1, 21);
		assertEquals(1, notifications());
	}

	private AlertDialog rateDialog() {
		// Launches a fresh activity and opens the dialog directly, returning the newest dialog.
		launch();
		RateThisApp.showRateDialog(activity);
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void rateDialogOffersRateLaterAndNever() {
		// Seeds both values so the neutral check below can see them removed.
		startAfter(10, 5);
		AlertDialog dialog = rateDialog();
		// Neutral removes the launch count and install date, so counting starts over.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(rate().contains("rta_launch_times"));
		assertFalse(rate().contains("rta_install_date"));

		dialog = rateDialog();
		// Positive starts a view intent whose address ends in id=<package> and sets opt out.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getData().toString().endsWith("id=" + context.getPackageName()));
		assertTrue(rate().getBoolean("rta_opt_out", false));

		// Clearing sets opt out back to false before checking that negative sets it.
		rate().edit().clear().commit();
		dialog = rateDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(rate().getBoolean("rta_opt_out", false));
	}
}
