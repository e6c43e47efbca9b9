/*
 * Lets the user choose which two of four optional calculator keys are active and saves the choice
 * as one bit mask. onCreate binds the four key buttons plus OK and Cancel, then recoveryState
 * fills mSelectedList from the stored mask, or with plus-minus and root when nothing is stored,
 * and repaints the buttons. Pressing a key that is not selected drops the oldest entry and appends
 * the new one, so the list works as a fixed-size queue. OK ORs the first two codes into the stored
 * preference, while Cancel closes without writing.
 */
package jp.zalrevan.calculator.calzo.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import jp.zalrevan.calculator.calzo.R;

public class ButtonSelectActivity extends Activity implements View.OnClickListener {

    private Button mPlusMinusBtn;
    private Button mRootBtn;
    private Button mPercentBtn;
    private Button mDoubleZeroBtn;

    /**
     * Selected key codes in the order they were chosen, oldest first: pressedButton evicts index 0
     * and the OK handler reads indexes 0 and 1.
     */
    private List<Integer> mSelectedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.button_select_activity);

        initView();
        // The list has to exist before recoveryState adds to it.
        mSelectedList = new ArrayList<Integer>();
        recoveryState();
    }

    private void initView() {
        mPlusMinusBtn = (Button) findViewById(R.id.button_plus_minus);
        mRootBtn = (Button) findViewById(R.id.button_root);
        mPercentBtn = (Button) findViewById(R.id.button_percent);
        mDoubleZeroBtn = (Button) findViewById(R.id.button_00);

        mPlusMinusBtn.setOnClickListener(this);
        mRootBtn.setOnClickListener(this);
        mPercentBtn.setOnClickListener(this);
        mDoubleZeroBtn.setOnClickListener(this);

        findViewById(R.id.setting_button_ok).setOnClickListener(this);
        findViewById(R.id.setting_button_cancel).setOnClickListener(this);
    }

    private void recoveryState() {
        int val = SettingsAccessor.getCustomButtons(this);
        // 0 is the getCustomButtons default when nothing has been saved, so on first use
        // plus-minus and root show as selected.
        if (val == 0) {
            mSelectedList.add(SettingsAccessor.CUSTOM_BTN_PLUS_MINUS);
            mSelectedList.add(SettingsAccessor.CUSTOM_BTN_ROOT);
        } else {
            // Tests bits 0 to 3, which match the codes 0x1 to 0x8. For example, a stored 0x6 (root
            // | percent) gives the list [2, 4] in ascending bit order.
            for (int i = 0; i < 4; i++) {
                int add = 1 << i;
                if ((val & add) != 0) {
                    mSelectedList.add(add);
                }
            }
        }

        updateButtonState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.button_plus_minus) {
            pressedButton(SettingsAccessor.CUSTOM_BTN_PLUS_MINUS);
        } else if (id == R.id.button_root) {
            pressedButton(SettingsAccessor.CUSTOM_BTN_ROOT);
        } else if (id == R.id.button_percent) {
            pressedButton(SettingsAccessor.CUSTOM_BTN_PERCENT);
        } else if (id == R.id.button_00) {
            pressedButton(SettingsAccessor.CUSTOM_BTN_DOUBLE_ZERO);
        } else if (id == R.id.setting_button_ok) {
            // The two codes are single bits, so OR packs them into one int. For example, root 0x2
            // and double zero 0x8 store 0xA.
            SettingsAccessor.setCustomButtons(this, mSelectedList.get(0)
                    | mSelectedList.get(1));
            finish();
        } else if (id == R.id.setting_button_cancel) {
            finish();
        }
    }

    /**
     * Pressing a code that is already selected does nothing. Otherwise the oldest code is
     * replaced. For example, [1, 2] plus a percent press gives [2, 4].
     */
    private void pressedButton(int code) {
        for (Integer val : mSelectedList) {
            if (code == val) {
                return;
            }
        }

        // Removing before adding keeps the list length unchanged.
        mSelectedList.remove(0);
        mSelectedList.add(code);
        updateButtonState();
    }

    /**
     * uncheckedAll must run first so a key that was just deselected loses its highlighted
     * drawable; then each selected code gets its highlighted background, and unknown codes are
     * skipped.
     */
    private void updateButtonState() {
        uncheckedAll();
        for (int code : mSelectedList) {
            switch (code) {
                case SettingsAccessor.CUSTOM_BTN_PLUS_MINUS:
                    mPlusMinusBtn.setBackgroundResource(R.drawable.p_pm_btn);
                    break;
                case SettingsAccessor.CUSTOM_BTN_ROOT:
                    mRootBtn.setBackgroundResource(R.drawable.p_root_btn);
                    break;
                case SettingsAccessor.CUSTOM_BTN_PERCENT:
                    mPercentBtn.setBackgroundResource(R.drawable.p_percent_btn);
                    break;
                case SettingsAccessor.CUSTOM_BTN_DOUBLE_ZERO:
                    mDoubleZeroBtn.setBackgroundResource(R.drawable.p_00_btn);
                    break;
                default:
                    break;
            }
        }
    }

    private void uncheckedAll() {
        mPlusMinusBtn.setBackgroundResource(R.drawable.n_pm_btn);
        mRootBtn.setBackgroundResource(R.drawable.n_root_btn);
        mPercentBtn.setBackgroundResource(R.drawable.n_percent_btn);
        mDoubleZeroBtn.setBackgroundResource(R.drawable.n_00_btn);
    }

}
