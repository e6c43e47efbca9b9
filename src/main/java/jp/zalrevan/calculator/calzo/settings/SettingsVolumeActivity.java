/*
 * Dialog-style screen with a seek bar for the sound volume, which starts at the stored value. OK
 * returns the bar's progress under EXTRA_SOUND_VOLUME with RESULT_OK, and Cancel returns
 * RESULT_CANCELED. It never writes the preference itself; the caller's onActivityResult saves it.
 */
package jp.zalrevan.calculator.calzo.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import jp.zalrevan.calculator.calzo.R;

public class SettingsVolumeActivity extends Activity {

    /**
     * Extra key that SettingsActivity.onActivityResult reads back.
     */
    public static final String EXTRA_SOUND_VOLUME = "EXTRA_SOUND_VOLUME";

    private SeekBar mSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_volume_activity);

        mSeekBar = (SeekBar) findViewById(R.id.sound_volume_seekbar);

        Button btn;

        btn = (Button) findViewById(R.id.setting_volume_ok);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent returnData = new Intent();
                returnData.putExtra(EXTRA_SOUND_VOLUME, mSeekBar.getProgress());
                setResult(RESULT_OK, returnData);
                finish();
            }

        });

        btn = (Button) findViewById(R.id.setting_volume_cancel);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }

        });

        updateVolumeValue();
    }

    /**
     * A stored value outside 0 to 15 is shown as 3. For example, a stored 20 starts the bar at 3,
     * while the default 4 starts it at 4.
     */
    private void updateVolumeValue() {
        int val = SettingsAccessor.getSoundVolume(this);
        if (val < 0 || val > 15) {
            mSeekBar.setProgress(3);
        }
        else {
            mSeekBar.setProgress(val);
        }
    }

}
