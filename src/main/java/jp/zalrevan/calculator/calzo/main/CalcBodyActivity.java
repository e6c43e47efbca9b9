/*
 * Runs the calculator screen: a ViewPager of calculation sheets backed by CalcSheetAdapter, a
 * keypad whose presses become Input codes for the sheet on the current page, and an answer area
 * that the sheets fill through the IPipeToBody callbacks onCalculated, onCalcSheetTouchDowned and
 * onPlayEffect. The fields mCurrentPage, mAnswerFlg (answer state versus entry state) and
 * mCopyData are shared by the touch handler, the page listener and the menu. onCreate builds the
 * layout and the listeners. onStart then creates the adapter, so mAdapter is null until onStart
 * has run. onStop saves the other pages, finishes the activity and stores the page index that
 * initPager reads back on the next start.
 */
package jp.zalrevan.calculator.calzo.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.zalrevan.calculator.calzo.R;
import jp.zalrevan.calculator.calzo.application.CalzoApplication;
import jp.zalrevan.calculator.calzo.device.SoundEffect2;
import jp.zalrevan.calculator.calzo.device.VibrateOperator;
import jp.zalrevan.calculator.calzo.function.BuildText;
import jp.zalrevan.calculator.calzo.function.BuildTextActivity;
import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;
import jp.zalrevan.calculator.calzo.settings.SettingsActivity;
import jp.zalrevan.calculator.calzo.util.ClipboardUtil;
import jp.zalrevan.calculator.calzo.util.CustomButtonUtil;
import jp.zalrevan.calculator.calzo.util.RateThisApp;

/**
 * 電卓本体のActivity
 */
public class CalcBodyActivity extends FragmentActivity implements View.OnTouchListener, IPipeToBody {
	/**
	 * Whether the keypad table is visible; flipped by menu item 0 and set back to true by the back
	 * key.
	 */
	private boolean mBtnShown = true;
	/**
	 * Opaque gray ARGB colours used for the integer and decimal parts of the answer in the kawaii
	 * theme.
	 */
	public static final int KAWAII_ANSWER_COLOR = 0xff666666;
	public static final int KAWAII_ANSWER_D_COLOR = 0xff888888;
	
	/**
	 * Key under which the last shown page index is kept in this activity's private preferences.
	 */
	private static final String KEY_LAST_PAGE = "KEY_LAST_PAGE";
	
	private TableLayout mButtonTable;
	/**
	 * True while the copy key is the visible one of the pair; toggleCopyPaste flips it on each
	 * release of either key.
	 */
	private boolean mCopyShown = true;
	private CalcSheetAdapter mAdapter;

	private TextView mAnswerIntText;
	private TextView mAnswerDecText;
	private LinearLayout mAnswerArea;
	/**
	 * True while the answer area is selected. In that state the copy key copies the shown answer
	 * instead of the sheet entry.
	 */
	private boolean mAnswerFlg;
	/**
	 * Last numeric result given to onCalculated; the copy key uses it in answer state.
	 */
	private double mAnswerBackup;

	private ViewPager mViewPager;
	/**
	 * Index of the page in focus, kept up to date by onPageSelected and used as the target of
	 * every adapter call.
	 */
	private int mCurrentPage;
	
	/**
	 * Custom key codes from CustomButtonUtil, loaded in onStart; they choose both the key image
	 * and the Input code sent.
	 */
	private int mCustomTop;
	private int mCustomBottom;
	/**
	 * Value captured by the last copy press and sent along with ACTION_PASTE.
	 */
	private double mCopyData;

	private Menu mMenu;

	private boolean mUseSoundFlg;
	private SoundEffect2 mSoundEffect;
	/**
	 * Non-null only when sound is enabled and the ringer is in normal mode; onResume and onPause
	 * check it before changing the volume.
	 */
	private AudioManager mAudioManager;
	/**
	 * Music stream volume as it was before onResume applied the configured volume, so onPause can
	 * put it back.
	 */
	private int mBackupVolume;

	private boolean mThemeKawaii = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout must be set before the two listener setups, since they look up views in the
		// content view.
		super.onCreate(savedInstanceState);

		// レイアウトの設定
		setThemeLayout();

		// バイブレーターを初期化
		VibrateOperator.initVibrateOperator(this);

		// 各ボタンの設定
		setButtonsListener();

		// 回答表示領域の設定
		setAnswerAreaListener();
		
		// 効果音の設定をロード
		initSoundObject();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// ViewPagerを初期化
		initPager();

		// カスタムボタンの回復
		recoveryCustomButtons();

		// Rating prompt bookkeeping runs on every start, after the pager and custom keys are
		// ready.
		RateThisApp.onStart(this);
		RateThisApp.showRateNotificationIfNeeded(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 音量を調節
		if (mAudioManager != null) {
			int volume = SettingsAccessor.getSoundVolume(this);
			// The current volume is read before it is overwritten; swapping these two lines would
			// back up the app's own volume and leave it in place after onPause.
			mBackupVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		if (mAudioManager != null) {
			// Restores the volume saved in onResume, so the configured volume applies only while
			// this screen is in the foreground.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mBackupVolume, 0);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only on gaining focus is the current page's answer shown again, for example after the
		// menu dialog closes.
		if (hasFocus) {
			// 回答表示を更新する
			mAdapter.showAnswer(mCurrentPage);
		}
	}
	
	@Override
	public void onStop() {
		// バックグランドで非アクティブになったとき、
		// ホームキーを押した場合もコレが呼ばれるので
		// 他のページを保存しておく
		mAdapter.saveRestPages();
		// Finishing in onStop means every return to the app goes through onCreate again, and the
		// saved pages and last page are what carry state across.
		finish();
		// Stores the index that readLastPage returns in the next initPager.
		saveLastPage(mCurrentPage);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mSoundEffect != null) {
			// mSoundEffect exists only when sound was enabled in initSoundObject, hence the null
			// check.
			mSoundEffect.release();
		}
		super.onDestroy();
	}
	
	
	/**
	 * 効果音の設定を確認
	 */
	private void initSoundObject() {
		// The sound object is still created in silent or vibrate mode. Only the flag and the audio
		// manager are dropped, so playEffectIfNeed stays silent and the volume is left alone,
		// while onDestroy still releases the object.
		mUseSoundFlg = SettingsAccessor.isSoundEnabled(this);
		if (mUseSoundFlg) {
			mSoundEffect = new SoundEffect2(this);
			// マナーモードならOFFにする
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				mAudioManager = null;
				mUseSoundFlg = false;
			}
		}
	}
	
	/**
	 * ViewPagerを初期化
	 */
	private void initPager() {
		
		mViewPager = (ViewPager) findViewById(R.id.viewPagerId);
		// A new adapter is built on each start, and the page listener must be set before
		// setCurrentItem so the restored page goes through onPageSelected.
		mAdapter = new CalcSheetAdapter(this, this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// When leaving a page in answer state, the old page is returned to entry state and
				// the highlight is removed before mCurrentPage moves on. Without this the old
				// sheet would keep its answer-state target.
				if (mAnswerFlg) {
					mAnswerFlg = false;
					mAnswerArea.setBackgroundColor(CalcSheetLayout.LOWLIGHT_COLOR);
					mAdapter.changeTargetState(mCurrentPage, true);
				}
				// The popup of the page being left is closed while mCurrentPage still points at
				// it.
				mAdapter.dismissPopup(mCurrentPage);
				mCurrentPage = position;
				
				// The answer area now shows the newly selected page's result.
				mAdapter.showAnswer(mCurrentPage);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		int page = readLastPage();
		mViewPager.setCurrentItem(page);
	}


	/**
	 * テーマに応じて、レイアウトの設定.
	 */
	private void setThemeLayout() {
		
		// The theme is read once per onCreate, and mThemeKawaii then picks which drawable set the
		// key handlers use.
		if (SettingsAccessor.getVisualTheme(this) == SettingsAccessor.THEME_KAWAII) {
			
			mThemeKawaii = true;
			
			setContentView(R.layout.main_kawaii);
			
		} else {
			mThemeKawaii = false;
			setContentView(R.layout.main);
		}
		
		mAnswerIntText = (TextView) findViewById(R.id.calculate_answer_id);
		mAnswerDecText = (TextView) findViewById(R.id.calculate_answer_des_id);
		mButtonTable = (TableLayout) findViewById(R.id.TableLayout01);
		
		
		if (mThemeKawaii) {
			
			int bgId = SettingsAccessor.getKawaiiBackgroundResourceId(this);
			View background = findViewById(R.id.background_layout_id);
			// The kawaii background drawable comes from settings; the keypad base background is
			// cleared so that drawable shows through.
			background.setBackgroundResource(bgId);
			
			findViewById(R.id.button_base_background)
			.setBackgroundDrawable(null);
			
			mAnswerIntText.setTextColor(KAWAII_ANSWER_COLOR);
			mAnswerDecText.setTextColor(KAWAII_ANSWER_D_COLOR);
			
			// The font is loaded from the app assets on each onCreate and applied to both answer
			// parts.
			Typeface typefaceSample = Typeface.createFromAsset(
					getAssets(), "Elmer_P_custom.ttf");
			mAnswerIntText.setTypeface(typefaceSample);
			mAnswerDecText.setTypeface(typefaceSample);
		}

	}
	

	/**
	 * 各ボタンビューにリスナをセット.
	 */
	private void setButtonsListener() {
		// Every key, the custom keys included, shares this activity's onTouch, which tells them
		// apart by view id.
		findViewById(R.id.button_0_id).setOnTouchListener(this);
		findViewById(R.id.button_1_id).setOnTouchListener(this);
		findViewById(R.id.button_2_id).setOnTouchListener(this);
		findViewById(R.id.button_3_id).setOnTouchListener(this);
		findViewById(R.id.button_4_id).setOnTouchListener(this);
		findViewById(R.id.button_5_id).setOnTouchListener(this);
		findViewById(R.id.button_6_id).setOnTouchListener(this);
		findViewById(R.id.button_7_id).setOnTouchListener(this);
		findViewById(R.id.button_8_id).setOnTouchListener(this);
		findViewById(R.id.button_9_id).setOnTouchListener(this);
		findViewById(R.id.clear_button_id).setOnTouchListener(this);
		findViewById(R.id.colon_button_id).setOnTouchListener(this);
		findViewById(R.id.copy_button_id).setOnTouchListener(this);
		findViewById(R.id.delete_button_id).setOnTouchListener(this);
		findViewById(R.id.div_button_id).setOnTouchListener(this);
		findViewById(R.id.layer_button_id).setOnTouchListener(this);
		findViewById(R.id.menu_button_id).setOnTouchListener(this);
		findViewById(R.id.minus_button_id).setOnTouchListener(this);
		findViewById(R.id.mul_button_id).setOnTouchListener(this);
		findViewById(R.id.paste_button_id).setOnTouchListener(this);
		findViewById(R.id.plus_button_id).setOnTouchListener(this);
		findViewById(R.id.custom_button_top_id).setOnTouchListener(this);
		findViewById(R.id.custom_button_bottom_id).setOnTouchListener(this);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		// Only ACTION_MOVE, ACTION_UP and ACTION_CANCEL return early. Every other action, including
		// ACTION_DOWN, falls through to the input dispatch below, so keys act on press, not on release.
		if (action == MotionEvent.ACTION_MOVE) {
			return true;
		}
		// On release or cancel the resting image comes back, and the copy/paste slot swaps if one
		// of those two keys was pressed.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (!mThemeKawaii) {
				changeBackImage(v, false);
			} else {
				changeBackImageKawaii(v, false);
			}
			toggleCopyPaste(v);
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			// A press first closes any popup on the current sheet, then vibrates and shows the
			// pressed image before the input is sent.
			mAdapter.dismissPopup(mCurrentPage);
			// Vibrator設定
			VibrateOperator.doVibrate();
			if (!mThemeKawaii) {
				changeBackImage(v, true);
			} else {
				changeBackImageKawaii(v, true);
			}
		}
		final int id = v.getId();
		if (id == R.id.button_0_id) {
			mAdapter.passInput(Input.NUMBER_0, mCurrentPage);
		} else if (id == R.id.button_1_id) {
			mAdapter.passInput(Input.NUMBER_1, mCurrentPage);
		} else if (id == R.id.button_2_id) {
			mAdapter.passInput(Input.NUMBER_2, mCurrentPage);
		} else if (id == R.id.button_3_id) { 	
			mAdapter.passInput(Input.NUMBER_3, mCurrentPage);
		} else if (id == R.id.button_4_id) {
			mAdapter.passInput(Input.NUMBER_4, mCurrentPage);
		} else if (id == R.id.button_5_id) {
			mAdapter.passInput(Input.NUMBER_5, mCurrentPage);
		} else if (id == R.id.button_6_id) {
			mAdapter.passInput(Input.NUMBER_6, mCurrentPage);
		} else if (id == R.id.button_7_id) {
			mAdapter.passInput(Input.NUMBER_7, mCurrentPage);
		} else if (id == R.id.button_8_id) {
			mAdapter.passInput(Input.NUMBER_8, mCurrentPage);
		} else if (id == R.id.button_9_id) {
			mAdapter.passInput(Input.NUMBER_9, mCurrentPage);
		} else if (id == R.id.colon_button_id) {
			mAdapter.passInput(Input.DECIMAL, mCurrentPage);
		} else if (id == R.id.plus_button_id) {
			// Operators and clear leave answer state first, so they act on the sheet's entry.
			// Digits, the decimal point and delete do not do this.
			backFocusToSheetIfNeed();
			mAdapter.passInput(Input.OPERATOR_ADDITION, mCurrentPage);
		} else if (id == R.id.minus_button_id) {
			backFocusToSheetIfNeed();
			mAdapter.passInput(Input.OPERATOR_SUBTRACTION, mCurrentPage);
		} else if (id == R.id.mul_button_id) {
			backFocusToSheetIfNeed();
			mAdapter.passInput(Input.OPERATOR_MULTIPLICATION, mCurrentPage);
		} else if (id == R.id.div_button_id) {
			backFocusToSheetIfNeed();
			mAdapter.passInput(Input.OPERATOR_DIVISION, mCurrentPage);
		} else if (id == R.id.clear_button_id) {
			playEffectIfNeed(SoundEffect2.SOUND_TYPE_CLEAR);
			backFocusToSheetIfNeed();
			mAdapter.passInput(Input.ACTION_CLEAR, mCurrentPage);
		} else if (id == R.id.delete_button_id) {
			playEffectIfNeed(SoundEffect2.SOUND_TYPE_DELETE);
			mAdapter.passInput(Input.ACTION_DELETE, mCurrentPage);
		} else if (id == R.id.custom_button_top_id) {
			playEffectIfNeed(SoundEffect2.SOUND_TYPE_OPE);
			// The top custom key always plays a sound; the Input code depends on the function
			// assigned in settings.
			int val = getCustomButtonInput(true);
			mAdapter.passInput(val, mCurrentPage);
		} else if (id == R.id.custom_button_bottom_id) {
			int val = getCustomButtonInput(false);
			// 00入力のときは効果音なし
			if (val != Input.NUMBER_00) {
				playEffectIfNeed(SoundEffect2.SOUND_TYPE_OPE);
			}
			mAdapter.passInput(val, mCurrentPage);
		} else if (id == R.id.paste_button_id) {
			playEffectIfNeed(SoundEffect2.SOUND_TYPE_OPE);
			// Pastes the value from the last copy. Before any copy it is the double default of
			// zero.
			mAdapter.passInput(Input.ACTION_PASTE, mCurrentPage, mCopyData);
		} else if (id == R.id.menu_button_id) {
			MenuDialogFragment dialogFragment = new MenuDialogFragment();
			// The dialog gets the current keypad visibility and the shared listener whose item
			// positions map to actions below.
			dialogFragment.setStatus(mBtnShown, mMenuClickListener);
			dialogFragment.show(getSupportFragmentManager(), "menu");
		} else if (id == R.id.copy_button_id) {
			playEffectIfNeed(SoundEffect2.SOUND_TYPE_OPE);
			final String copyText;
			// In answer state the clipboard gets the displayed text, integer part plus decimal
			// part, while mCopyData gets the unformatted result. Otherwise both come from the
			// current sheet through the adapter.
			if (mAnswerFlg) {
				mCopyData = mAnswerBackup;
				copyText = mAnswerIntText.getText().toString()
						+ mAnswerDecText.getText().toString();
			} else {
				mCopyData = mAdapter.copyButtonEvent(mCurrentPage);
				copyText = mAdapter.copyButtonEventString(mCurrentPage);
			}
			ClipboardUtil.setClipboard(this, copyText);
		} else if (id == R.id.layer_button_id) {
			// Free builds only show a toast, but the sound plays in both cases.
			if (CalzoApplication.isPaidVersion()) {
				rotatePage(); // ページをループさせる
			} else {
				Toast.makeText(this,
						getString(R.string.toast_free_version_limited),
						Toast.LENGTH_LONG).show();
			}
			playEffectIfNeed(SoundEffect2.SOUND_TYPE_OPE);
		}

		// Every key event is consumed, so no other touch handling runs for these views.
		return true;
	}

	
	/**
	 * @param v
	 * @param up タッチ状態はtrue
	 */
	@SuppressWarnings("deprecation")
	private void changeBackImage(final View v, boolean up) {

		final int resIdP;
		final int resIdN;

		final int viewId = v.getId();
		if (viewId == R.id.button_0_id) {
			resIdP = R.drawable.p_0_btn;
			resIdN = R.drawable.n_0_btn;
		} else if (viewId == R.id.button_1_id) {
			resIdP = R.drawable.p_1_btn;
			resIdN = R.drawable.n_1_btn;
		} else if (viewId == R.id.button_2_id) {
			resIdP = R.drawable.p_2_btn;
			resIdN = R.drawable.n_2_btn;
		} else if (viewId == R.id.button_3_id) { 	
			resIdP = R.drawable.p_3_btn;
			resIdN = R.drawable.n_3_btn;
		} else if (viewId == R.id.button_4_id) {
			resIdP = R.drawable.p_4_btn;
			resIdN = R.drawable.n_4_btn;
		} else if (viewId == R.id.button_5_id) {
			resIdP = R.drawable.p_5_btn;
			resIdN = R.drawable.n_5_btn;
		} else if (viewId == R.id.button_6_id) {
			resIdP = R.drawable.p_6_btn;
			resIdN = R.drawable.n_6_btn;
		} else if (viewId == R.id.button_7_id) {
			resIdP = R.drawable.p_7_btn;
			resIdN = R.drawable.n_7_btn;
		} else if (viewId == R.id.button_8_id) {
			resIdP = R.drawable.p_8_btn;
			resIdN = R.drawable.n_8_btn;
		} else if (viewId == R.id.button_9_id) {
			resIdP = R.drawable.p_9_btn;
			resIdN = R.drawable.n_9_btn;
		} else if (viewId == R.id.colon_button_id) {
			resIdP = R.drawable.p_colon_btn;
			resIdN = R.drawable.n_colon_btn;
		} else if (viewId == R.id.plus_button_id) {
			resIdP = R.drawable.p_plus_btn;
			resIdN = R.drawable.n_plus_btn;
		} else if (viewId == R.id.minus_button_id) {
			resIdP = R.drawable.p_minus_btn;
			resIdN = R.drawable.n_minus_btn;
		} else if (viewId == R.id.mul_button_id) {
			resIdP = R.drawable.p_mul_btn;
			resIdN = R.drawable.n_mul_btn;
		} else if (viewId == R.id.div_button_id) {
			resIdP = R.drawable.p_div_btn;
			resIdN = R.drawable.n_div_btn;
		} else if (viewId == R.id.clear_button_id) {
			resIdP = R.drawable.p_clear_btn;
			resIdN = R.drawable.n_clear_btn;
		} else if (viewId == R.id.delete_button_id) {
			resIdP = R.drawable.p_del_new_btn;
			resIdN = R.drawable.n_del_new_btn;
		} else if (viewId == R.id.custom_button_top_id) {
			changeCustomButton(true, up);
			return;
		} else if (viewId == R.id.custom_button_bottom_id) {
			changeCustomButton(false, up);
			return;
		} else if (viewId == R.id.menu_button_id) {
			resIdP = R.drawable.p_menu_btn;
			resIdN = R.drawable.n_menu_btn;
		} else if (viewId == R.id.paste_button_id){
			resIdP = R.drawable.p_paste_btn;
			resIdN = R.drawable.n_paste_btn;
		} else if (viewId == R.id.copy_button_id){
			resIdP = R.drawable.p_copy_btn;
			resIdN = R.drawable.n_copy_btn;
		} else if (viewId == R.id.layer_button_id){
			resIdP = R.drawable.p_lay_btn;
			resIdN = R.drawable.n_lay_btn;
		} else {
			return;
		}

		if (up) {
			v.setBackgroundResource(resIdP);
		} else {
			v.setBackgroundResource(resIdN);
		}
	}

	/**
	 * @param v
	 * @param up タッチ状態はtrue
	 */
	@SuppressWarnings("deprecation")
	private void changeBackImageKawaii(final View v, boolean up) {

		final int resIdP;
		final int resIdN;

		final int viewId = v.getId();
		if (viewId == R.id.button_0_id) {
			resIdP = R.drawable.kawaii_p_0_btn;
			resIdN = R.drawable.kawaii_n_0_btn;
		} else if (viewId == R.id.button_1_id) {
			resIdP = R.drawable.kawaii_p_1_btn;
			resIdN = R.drawable.kawaii_n_1_btn;
		} else if (viewId == R.id.button_2_id) {
			resIdP = R.drawable.kawaii_p_2_btn;
			resIdN = R.drawable.kawaii_n_2_btn;
		} else if (viewId == R.id.button_3_id) { 	
			resIdP = R.drawable.kawaii_p_3_btn;
			resIdN = R.drawable.kawaii_n_3_btn;
		} else if (viewId == R.id.button_4_id) {
			resIdP = R.drawable.kawaii_p_4_btn;
			resIdN = R.drawable.kawaii_n_4_btn;
		} else if (viewId == R.id.button_5_id) {
			resIdP = R.drawable.kawaii_p_5_btn;
			resIdN = R.drawable.kawaii_n_5_btn;
		} else if (viewId == R.id.button_6_id) {
			resIdP = R.drawable.kawaii_p_6_btn;
			resIdN = R.drawable.kawaii_n_6_btn;
		} else if (viewId == R.id.button_7_id) {
			resIdP = R.drawable.kawaii_p_7_btn;
			resIdN = R.drawable.kawaii_n_7_btn;
		} else if (viewId == R.id.button_8_id) {
			resIdP = R.drawable.kawaii_p_8_btn;
			resIdN = R.drawable.kawaii_n_8_btn;
		} else if (viewId == R.id.button_9_id) {
			resIdP = R.drawable.kawaii_p_9_btn;
			resIdN = R.drawable.kawaii_n_9_btn;
		} else if (viewId == R.id.colon_button_id) {
			resIdP = R.drawable.kawaii_p_colon_btn;
			resIdN = R.drawable.kawaii_n_colon_btn;
		} else if (viewId == R.id.plus_button_id) {
			resIdP = R.drawable.kawaii_p_plus_btn;
			resIdN = R.drawable.kawaii_n_plus_btn;
		} else if (viewId == R.id.minus_button_id) {
			resIdP = R.drawable.kawaii_p_minus_btn;
			resIdN = R.drawable.kawaii_n_minus_btn;
		} else if (viewId == R.id.mul_button_id) {
			resIdP = R.drawable.kawaii_p_mul_btn;
			resIdN = R.drawable.kawaii_n_mul_btn;
		} else if (viewId == R.id.div_button_id) {
			resIdP = R.drawable.kawaii_p_div_btn;
			resIdN = R.drawable.kawaii_n_div_btn;
		} else if (viewId == R.id.clear_button_id) {
			resIdP = R.drawable.kawaii_p_clear_btn;
			resIdN = R.drawable.kawaii_n_clear_btn;
		} else if (viewId == R.id.delete_button_id) {
			resIdP = R.drawable.kawaii_p_del_new_btn;
			resIdN = R.drawable.kawaii_n_del_new_btn;
		} else if (viewId == R.id.custom_button_top_id) {
			changeCustomButtonKawaii(true, up);
			return;
		} else if (viewId == R.id.custom_button_bottom_id) {
			changeCustomButtonKawaii(false, up);
			return;
		} else if (viewId == R.id.menu_button_id) {
			resIdP = R.drawable.kawaii_p_menu_btn;
			resIdN = R.drawable.kawaii_n_menu_btn;
		} else if (viewId == R.id.paste_button_id){
			resIdP = R.drawable.kawaii_p_paste_btn;
			resIdN = R.drawable.kawaii_n_paste_btn;
		} else if (viewId == R.id.copy_button_id){
			resIdP = R.drawable.kawaii_p_copy_btn;
			resIdN = R.drawable.kawaii_n_copy_btn;
		} else if (viewId == R.id.layer_button_id){
			resIdP = R.drawable.kawaii_p_lay_btn;
			resIdN = R.drawable.kawaii_n_lay_btn;
		} else {
			return;
		}

		if (up) {
			v.setBackgroundResource(resIdP);
		} else {
			v.setBackgroundResource(resIdN);
		}
	}

	/**
	 * コピー・ペーストのボタンを切り替え.
	 * @param v id==copyまたはpasteの場合のみ動作
	 */
	private void toggleCopyPaste(View v) {
		final int id = v.getId();
		// Runs on release, so a copy press leaves the paste key showing and a paste press brings
		// the copy key back; any other key leaves the pair alone.
		if (id == R.id.paste_button_id || id == R.id.copy_button_id) {
			if (mCopyShown) {
				findViewById(R.id.copy_button_id).setVisibility(View.GONE);
				findViewById(R.id.paste_button_id).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.copy_button_id).setVisibility(View.VISIBLE);
				findViewById(R.id.paste_button_id).setVisibility(View.GONE);
			}
			mCopyShown = !mCopyShown;
		}
	}


	/**
	 * ページをループさせる.
	 */
	private void rotatePage() {
		// Wraps after the last sheet: with a count of 3, pages go 0, 1, 2, 0. With a count of 1 or
		// less the test is always true, so the pager stays on page 0.
		int lastPage = SettingsAccessor.getSheetCount(this);
		if (mCurrentPage >= (lastPage - 1)) {
			mViewPager.setCurrentItem(0);
		} else {
			mViewPager.setCurrentItem(mCurrentPage + 1);
		}
	}
	
	/**
	 * 回答表示領域にリスナをセット.
	 */
	private void setAnswerAreaListener() {
		mAnswerArea = (LinearLayout) findViewById(R.id.answer_disp_area);
		// Touching the answer area enters answer state: the current sheet is told its target is
		// off, and the area is highlighted.
		mAnswerArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 回答状態にする
					mAnswerFlg = true;
					mAdapter.changeTargetState(mCurrentPage, false);
					mAnswerArea.setBackgroundColor(CalcSheetLayout.HIGHLIGHT_COLOR);
					// Only ACTION_DOWN is consumed; other actions return false.
					return true;
				}
				return false;
			}
		});
	}


	/**
	 * 回答表示に表示.
	 * @param bd 計算結果
	 * @param answerStringBuf 回答文字列
	 */
	@Override
	public void onCalculated(double bd, StringBuffer answerStringBuf) {
		// Splits at the first point, and the point stays with the decimal part: "1234.56" shows
		// "1234" and ".56". Without a point the whole string goes to the integer view and the
		// decimal view is cleared.
		int pointId = answerStringBuf.indexOf("."); 
		if (pointId == -1) {
			mAnswerIntText.setText(answerStringBuf.toString());
			mAnswerDecText.setText("");
		} else {
			mAnswerIntText.setText(answerStringBuf.substring(0, pointId));
			mAnswerDecText.setText(answerStringBuf.substring(pointId));
		}
		// Kept so that copy in answer state can use the exact double instead of parsing the shown
		// text.
		mAnswerBackup = bd;
	}	


	/**
	 * 回答状態なら、エントリー状態へ
	 */
	private void backFocusToSheetIfNeed() {
		// Same leave-answer-state steps as onPageSelected, applied to the current page.
		if (mAnswerFlg) {
			mAnswerFlg = false;
			mAnswerArea.setBackgroundColor(CalcSheetLayout.LOWLIGHT_COLOR);
			mAdapter.changeTargetState(mCurrentPage, true);
		}
	}

	
	/**
	 * エントリー状態に遷移.
	 */
	@Override
	public void onCalcSheetTouchDowned() {
		// Unlike backFocusToSheetIfNeed, this only clears the flag and highlight and does not call
		// changeTargetState.
		if (mAnswerFlg) {
			// エントリー状態にする
			mAnswerFlg = false;
			mAnswerArea.setBackgroundColor(CalcSheetLayout.LOWLIGHT_COLOR);
			
		}
	}

	
	/**
	 * 計算ボタンを表示するアニメーション.
	 */
	private void showButtonAnimation() {
		// Slides the table up from one own height below its place to its place, over 500 ms with
		// deceleration.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(500l);
		anim.setInterpolator(new DecelerateInterpolator(1.0f));
		mButtonTable.startAnimation(anim);
		
		// Made visible right away so the table is drawn while it slides in.
		mButtonTable.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 計算ボタンを非表示にするアニメーション.
	 */
	private void hideButtonAnimation() {
		// Slides the table down by its own height over 500 ms. Its visibility is changed only
		// later by the posted runnable.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 1.0f);
		anim.setDuration(500l);
		anim.setInterpolator(new DecelerateInterpolator(1.0f));
		mButtonTable.startAnimation(anim);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				mButtonTable.setVisibility(View.GONE);
			}
		}, 400l);
	}


	/**
	 * メニュー項目選択時の処理
	 */
	private DialogInterface.OnClickListener mMenuClickListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialogInterface, int item) {
			// self and the bare field names refer to the same activity instance, so reading
			// self.mBtnShown and writing mBtnShown touch one field.
			CalcBodyActivity self = CalcBodyActivity.this;
			switch (item) {
			// 計算ボタン表示非表示切り替え
				case 0:
					if (self.mBtnShown) {
						mBtnShown = false;
						hideButtonAnimation();
					} else {
						mBtnShown = true;
						showButtonAnimation();
					}
					break;
				case 1:
					// Builds two renderings of the current page's calculation list, plain and math
					// form, each ending with the displayed answer text, and hands both to
					// BuildTextActivity.
					Intent i = new Intent(self, BuildTextActivity.class);
					BuildText bt = new BuildText();
					String answerNumString = mAnswerIntText.getText().toString()
							+ mAnswerDecText.getText().toString();
					List<CalcSheetLayout.CalcDataPack> list = mAdapter.getCalcList(mCurrentPage);

					String text = bt.BuildExistingText(list, answerNumString);
					i.putExtra(BuildTextActivity.INTENT_TEXT_NORMAL, text);
					text = bt.BuildMathText(list, answerNumString);
					i.putExtra(BuildTextActivity.INTENT_TEXT_MATH, text);
					
					startActivity(i);
					break;
				case 2:
					startActivity(new Intent(self, SettingsActivity.class));
					break;
				case 3:
					// Opens the store listing for the package named in resources, through a
					// market: URI with ACTION_VIEW.
					Uri uri = Uri.parse("market://details?id="
							+ getString(R.string.package_name_calzo));
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					break;
			}
		}
	};

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// バックキーでポップアップを閉じる、または計算ボタンを再表示する
		final int action = event.getAction();
		// Only the release of back is handled. A popup close takes priority over showing the
		// keypad again, and only when neither applies does back get its default handling.
		if (action == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (mAdapter.isShownPopup(mCurrentPage)) {
					mAdapter.dismissPopup(mCurrentPage);
					return true;
				} else if (!mBtnShown) {
					mBtnShown = true;
					showButtonAnimation();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	/**
	 * カスタムボタンの回復
	 */
	private void recoveryCustomButtons() {
		// Reloads the custom key codes on each start so changes made in settings take effect, then
		// draws both keys in their normal image.
		mCustomTop = CustomButtonUtil.getCustomButtonFirst(this);
		mCustomBottom = CustomButtonUtil.getCustomButtonSecond(this);
		// ボタン画像も変える
		if (mThemeKawaii) {
			changeCustomButtonKawaii(true, false);
			changeCustomButtonKawaii(false, false);
		} else {
			changeCustomButton(true, false);
			changeCustomButton(false, false);
		}
	}
	
	
	@SuppressWarnings("deprecation")
	private void changeCustomButton(boolean first, boolean up) {
		
		final View targetView;
		final int customId;
		if (first) {
			targetView = findViewById(R.id.custom_button_top_id);
			customId = mCustomTop;
		} else {
			targetView = findViewById(R.id.custom_button_bottom_id);
			customId = mCustomBottom;
		}
		final int resIdP;
		final int resIdN;
		// 1: ±, 8: 00, 2: √, 4: %
		switch (customId) {
		case SettingsAccessor.CUSTOM_BTN_PLUS_MINUS:
			resIdP = R.drawable.p_pm_btn;
			resIdN = R.drawable.n_pm_btn;
			break;
		case SettingsAccessor.CUSTOM_BTN_DOUBLE_ZERO:
			resIdP = R.drawable.p_00_btn;
			resIdN = R.drawable.n_00_btn;
			break;
		case SettingsAccessor.CUSTOM_BTN_ROOT:
			resIdP = R.drawable.p_root_btn;
			resIdN = R.drawable.n_root_btn;
			break;
		case SettingsAccessor.CUSTOM_BTN_PERCENT:
			resIdP = R.drawable.p_percent_btn;
			resIdN = R.drawable.n_percent_btn;
			break;
		default:
			return;
		}
		if (up) {
			targetView.setBackgroundResource(resIdP);
		} else {
			targetView.setBackgroundResource(resIdN);
		}
	}
	
	
	@SuppressWarnings("deprecation")
	private void changeCustomButtonKawaii(boolean first, boolean up) {
		
		final View targetView;
		final int customId;
		if (first) {
			targetView = findViewById(R.id.custom_button_top_id);
			customId = mCustomTop;
		} else {
			targetView = findViewById(R.id.custom_button_bottom_id);
			customId = mCustomBottom;
		}
		final int resIdP;
		final int resIdN;
		// Kawaii counterpart of changeCustomButton, with the same codes and the same early return.
		switch (customId) {
		case SettingsAccessor.CUSTOM_BTN_PLUS_MINUS:
			resIdP = R.drawable.kawaii_p_pm_btn;
			resIdN = R.drawable.kawaii_n_pm_btn;
			break;
		case SettingsAccessor.CUSTOM_BTN_DOUBLE_ZERO:
			resIdP = R.drawable.kawaii_p_00_btn;
			resIdN = R.drawable.kawaii_n_00_btn;
			break;
		case SettingsAccessor.CUSTOM_BTN_ROOT:
			resIdP = R.drawable.kawaii_p_root_btn;
			resIdN = R.drawable.kawaii_n_root_btn;
			break;
		case SettingsAccessor.CUSTOM_BTN_PERCENT:
			resIdP = R.drawable.kawaii_p_percent_btn;
			resIdN = R.drawable.kawaii_n_percent_btn;
			break;
		default:
			return;
		}
		if (up) {
			targetView.setBackgroundResource(resIdP);
		} else {
			targetView.setBackgroundResource(resIdN);
		}
	}
	
	
	private int getCustomButtonInput(boolean first) {
		final int customId;
		if (first) {
			customId = mCustomTop;
		} else {
			customId = mCustomBottom;
		}
		final int input;
		switch (customId) {
		case SettingsAccessor.CUSTOM_BTN_PLUS_MINUS:
			input = Input.PRE_OPERATOR_PLUS_MINUS;
			break;
		case SettingsAccessor.CUSTOM_BTN_DOUBLE_ZERO:
			input = Input.NUMBER_00;
			break;
		case SettingsAccessor.CUSTOM_BTN_ROOT:
			input = Input.PRE_OPERATOR_ROOT;
			break;
		case SettingsAccessor.CUSTOM_BTN_PERCENT:
			input = Input.PRE_OPERATOR_PERCENT;
			break;
		// An unknown or unset code types 0.
		default:
			input = Input.NUMBER_0;
		}
		return input;
	}


	@Override
	public void onPlayEffect(int soundId) {
		// Lets the sheets play sounds through the same enabled-and-ringer gate as the keys.
		playEffectIfNeed(soundId);
	}
	
	
	private void playEffectIfNeed(int soundId) {
		// Both are needed: the flag can be false while the object exists (silent ringer), and the
		// object is null when sound is off in settings.
		if (mUseSoundFlg && mSoundEffect != null) {
			mSoundEffect.playEffect(soundId);
		}
	}


	private int readLastPage() {
		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		// Defaults to page 0 when nothing has been saved yet.
		return pref.getInt(KEY_LAST_PAGE, 0);
	}

	private void saveLastPage(int page) {
		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		// commit writes synchronously, so the index is stored before onStop returns.
		pref.edit().putInt(KEY_LAST_PAGE, page).commit();
	}

}
