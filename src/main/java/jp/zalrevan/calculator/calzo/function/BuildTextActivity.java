/*
 * Shows the two calculation texts on two tabs, each in an editable field, and lets the user share
 * the visible tab's text or return to the calculator. onCreate reads both strings from the
 * launching intent and adds the 'normal' tab and then the 'math' tab. shareText relies on that
 * order, treating tab index 0 as the normal text. The back button and the Back key both start
 * CalcBodyActivity and finish this activity.
 */
package jp.zalrevan.calculator.calzo.function;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import jp.zalrevan.calculator.calzo.R;
import jp.zalrevan.calculator.calzo.main.CalcBodyActivity;

/**
 * 計算の経過文字列を表示するActivity
 *
 */
public class BuildTextActivity extends TabActivity implements View.OnClickListener {
	/**
	 * These are the intent extra keys a caller must use for the listing text and the math
	 * expression.
	 */
	public static String INTENT_TEXT_NORMAL = "text_normal";
	public static String INTENT_TEXT_MATH = "text_math";
	
	private TabHost mTabHost;
	private EditText mNormalEdit;
	private EditText mMathEdit;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.build_text_activity);
        
        Resources r = getResources();
        Intent intent = getIntent();
        String normalText = intent.getStringExtra(INTENT_TEXT_NORMAL);
        String mathText = intent.getStringExtra(INTENT_TEXT_MATH);
        
        mTabHost = getTabHost();
        mTabHost.setCurrentTabByTag("First"); 

        TabHost.TabSpec tabSpec;
        tabSpec = mTabHost.newTabSpec("normal");
        tabSpec.setContent(R.id.content1);
        tabSpec.setIndicator(r.getString(R.string.build_text_normal),
        		r.getDrawable(android.R.drawable.ic_menu_set_as));
        mTabHost.addTab(tabSpec);
        
        mNormalEdit = (EditText)findViewById(R.id.normal_text);
        mNormalEdit.setText(normalText);
        
        tabSpec = mTabHost.newTabSpec("math");
        tabSpec.setContent(R.id.content2);
        tabSpec.setIndicator(r.getString(R.string.build_text_math),
        		r.getDrawable(android.R.drawable.ic_menu_agenda));
        mTabHost.addTab(tabSpec);
        mMathEdit = (EditText)findViewById(R.id.math_text);
        mMathEdit.setText(mathText);
        
        // Selects the normal tab once both tabs exist.
        mTabHost.setCurrentTab( 0 ); 
        
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
	}
	
	

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.share_btn) {
    		shareText();
        } else if (id == R.id.back_btn) {
        	backCalcActivity();
        }
    }
    
    /**
     * Starts the calculator screen and finishes this one, so this screen does not stay behind it.
     */
    private void backCalcActivity() {    	
    	Intent calcIntent = new Intent(this, CalcBodyActivity.class);
		startActivity(calcIntent);
		this.finish();
    }
    
    /**
     * Reads the field at click time, so any edits the user made are shared. The text is sent with
     * a plain-text ACTION_SEND.
     */
    private void shareText() {
    	String addData = "";
    	if (mTabHost.getCurrentTab() == 0) {
    		addData = mNormalEdit.getText().toString();
    	} else {
    		addData = mMathEdit.getText().toString();
    	}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_TEXT, addData);
		i.setType("text/plain");
		startActivity(i);
    }
    
    /** バックキーを使用した場合、計算画面のActivityに切り替える */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back switches screens and returns false; every other key goes to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		backCalcActivity();
    		return false;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }

}
