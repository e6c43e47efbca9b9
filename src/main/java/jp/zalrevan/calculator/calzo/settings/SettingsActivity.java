/*
 * Preference screen loaded from R.xml.pref. Four entries open sub-screens through
 * onPreferenceClick, and the volume screen returns a result that onActivityResult saves through
 * SettingsAccessor. While the activity is resumed it listens for preference changes, so the volume
 * entry is enabled or disabled with the sound switch and the theme summary follows the theme
 * choice. Releasing Back also launches CalcBodyActivity.
 */
package jp.zalrevan.calculator.calzo.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import jp.zalrevan.calculator.calzo.R;
import jp.zalrevan.calculator.calzo.main.CalcBodyActivity;

public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Request code that routes the volume screen's result in onActivityResult.
     */
    private final static int REQ_CODE_DEF_VOLUME = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
        // setListener's findPreference lookups need the XML loaded first. The summaries are
        // initialized here because change events are only received after onResume registers the
        // listener.
        setListener();
        updateSoundVolume();
        updateVisualTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so change events are handled only while this
        // screen is in the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other key are ignored.
        if (key.equals(getString(R.string.pref_sound_effect_key))) {
            updateSoundVolume();
        }
        else if (key.equals(getString(R.string.pref_visual_theme_key))) {
            updateVisualTheme();
        }
    }

    /**
     * Returning false lets the framework continue its own click handling for the preference after
     * the sub-screen is started.
     */
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (getString(R.string.pref_sheet_activity_key).equals(key)) {
            Intent i = new Intent(this, SheetSelectActivity.class);
            startActivity(i);
        } else if (getString(R.string.pref_button_activity_key).equals(key)) {
            Intent i = new Intent(this, ButtonSelectActivity.class);
            startActivity(i);
        } else if (getString(R.string.pref_sound_volume_key).equals(key)) {
            Intent i = new Intent(this, SettingsVolumeActivity.class);
            startActivityForResult(i, REQ_CODE_DEF_VOLUME);
        }
        else if (getString(R.string.pref_help_activity_key).equals(key)) {
            Intent i = new Intent(this, HelpActivity.class);
            startActivity(i);
        }
        return false;
    }

    private void setListener() {
        PreferenceScreen screen = (PreferenceScreen) findPreference(getString(R.string.pref_sheet_activity_key));
        screen.setOnPreferenceClickListener(this);

        screen = (PreferenceScreen) findPreference(getString(R.string.pref_button_activity_key));
        screen.setOnPreferenceClickListener(this);

        screen = (PreferenceScreen) findPreference(getString(R.string.pref_sound_volume_key));
        screen.setOnPreferenceClickListener(this);

        screen = (PreferenceScreen) findPreference(getString(R.string.pref_help_activity_key));
        screen.setOnPreferenceClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled volume screen, or one left with Back, saves nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQ_CODE_DEF_VOLUME:
                // The extra carries the seek bar progress from SettingsVolumeActivity. It is saved
                // before updateSoundVolume so the summary shows the new value.
                SettingsAccessor.setSoundVolume(this, data.getExtras().getInt(SettingsVolumeActivity.EXTRA_SOUND_VOLUME));
                updateSoundVolume();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing Back starts CalcBodyActivity before the event is passed on.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, CalcBodyActivity.class);
            startActivity(i);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The volume entry is enabled only while sound is on. Its summary is the summary string, a
     * space and the stored volume, for example ending in " 4" when no volume has been saved.
     */
    private void updateSoundVolume() {
        Preference p = findPreference(getString(R.string.pref_sound_volume_key));
        if (SettingsAccessor.isSoundEnabled(this)) {
            p.setEnabled(true);
        } else {
            p.setEnabled(false);
        }
        StringBuffer buf = new StringBuffer(32);
        buf.append(getString(R.string.pref_sound_volume_summary)).append(" ");
        buf.append(SettingsAccessor.getSoundVolume(this));
        p.setSummary(buf.toString());
    }

    /**
     * Sets the theme summary to the kawaii text when the stored theme equals THEME_KAWAII, and to
     * the normal text otherwise.
     */
    private void updateVisualTheme() {
        String summary;
        if (SettingsAccessor.getVisualTheme(this) == SettingsAccessor.THEME_KAWAII) {
            summary = getString(R.string.pref_visual_theme_kawaii);
        }
        else {
            summary = getString(R.string.pref_visual_theme_normal);
        }
        findPreference(getString(R.string.pref_visual_theme_key)).setSummary(summary);
    }
}
