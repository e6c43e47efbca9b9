/*
 * Builds a plain list dialog for the calculator menu, whose labels depend on state passed in
 * beforehand through setStatus.
 */
package jp.zalrevan.calculator.calzo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.zalrevan.calculator.calzo.R;
import jp.zalrevan.calculator.calzo.application.CalzoApplication;

public class MenuDialogFragment extends DialogFragment {
    private boolean mBtnShown;
    DialogInterface.OnClickListener mMenuClickListener;

    /**
     * Must be called before the dialog is created, since onCreateDialog reads both fields; the
     * listener receives the position of the clicked item.
     */
    public void setStatus(boolean btnShown,
            DialogInterface.OnClickListener listener) {

        mBtnShown = btnShown;
        mMenuClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> itemList = new ArrayList<String>();

        // The first label switches between hide and show according to mBtnShown; positions are 0
        // for this item, 1 for build text, 2 for settings and 3 for upgrade, which is added only
        // when isPaidVersion returns false.
        itemList.add(mBtnShown ? getString(R.string.menu_hide_button)
                : getString(R.string.menu_show_button));
        itemList.add(getString(R.string.menu_build_text));
        itemList.add(getString(R.string.menu_setting));
        if (!CalzoApplication.isPaidVersion()) {
            itemList.add(getString(R.string.menu_upgrade));
        }

        String[] items = itemList.toArray(new String[0]);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, mMenuClickListener);

        return builder.create();
    }
}
