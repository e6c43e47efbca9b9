/*
 * Shows help text built from three string resources, with a version button and a back button. The
 * version button calls showDialog(0), which has the framework call onCreateDialog. That builds an
 * About dialog titled with the app name and the installed version of the paid or free package,
 * chosen by CalzoApplication.isPaidVersion, and its message lists the credits.
 */
package jp.zalrevan.calculator.calzo.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.zalrevan.calculator.calzo.R;
import jp.zalrevan.calculator.calzo.application.CalzoApplication;

public class HelpActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_activity);

        StringBuffer s = new StringBuffer(1024);
        s.append(getString(R.string.help_message_1));
        s.append(getString(R.string.help_message_2));
        s.append(getString(R.string.help_message_3));
        ((TextView) findViewById(R.id.help_text)).setText(s.toString());

        Button btn = (Button) findViewById(R.id.version_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(0);
            }
        });

        btn = (Button) findViewById(R.id.help_back_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The id is not checked, because showDialog(0) is the only request this activity makes.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        StringBuffer s = new StringBuffer(32);
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;

        StringBuffer buf = new StringBuffer(128);
        buf.append("Programmer : ").append(getString(R.string.programmer_name) + "\n\n");
        buf.append("Sound Effect : ").append(getString(R.string.sound_effect) + "\n\n");
        buf.append("Designer : ").append(getString(R.string.designer_name));

        try {
            // If the chosen package is not installed, the exception is only printed and pi stays
            // null.
            String packageName = CalzoApplication.isPaidVersion() ? getString(R.string.package_name_calzo) : getString(R.string.package_name_calzofree);
            pi = pm.getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When pi is null the title is the app name followed by a newline and an empty version.
        adb.setTitle(s.append(getString(R.string.app_name) + "\n").append(pi != null ? pi.versionName : "").toString());
        adb.setMessage(buf.toString());
        adb.setIcon(R.drawable.icon);
        // A null listener means the OK button only dismisses the dialog.
        adb.setPositiveButton("OK", null);
        return adb.create();
    }

}
