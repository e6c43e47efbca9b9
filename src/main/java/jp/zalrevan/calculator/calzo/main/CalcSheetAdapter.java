/*
 * Supplies the calculator's sheet pages to a ViewPager and forwards calls from the calculator
 * screen to the CalcSheetLayout of one sheet. Each page is built when the pager instantiates its
 * position and is kept in mPageMap under that position, which is also the sheetId the forwarding
 * methods take. Pages are saved with saveCalculate when the pager destroys them, and through
 * saveRestPages for each page still listed in mExistedPages.
 */
package jp.zalrevan.calculator.calzo.main;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.zalrevan.calculator.calzo.R;
import jp.zalrevan.calculator.calzo.application.CalzoApplication;
import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;

public class CalcSheetAdapter extends PagerAdapter {
	private LayoutInflater mInflater;
	/**
	 * Holds the live sheet layouts keyed by page position. An entry exists only between
	 * instantiateItem and destroyItem.
	 */
	private HashMap<Integer, CalcSheetLayout> mPageMap;
	/**
	 * Holds the positions that have been instantiated and not yet destroyed or saved by
	 * saveRestPages.
	 */
	private HashSet<Integer> mExistedPages = new HashSet<Integer>();

	private IPipeToBody mAnswerPipe;
	private Context mContext;
	private int mSheetCount;
	private boolean mGridShown;
	
	/**
	 * The page count comes from settings only when CalzoApplication reports the paid version;
	 * otherwise there is one sheet. The grid setting is read once here, so only a new adapter
	 * picks up a change to it.
	 */
	public CalcSheetAdapter(Context context, IPipeToBody answerPipe) {
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPageMap = new HashMap<Integer, CalcSheetLayout>();
		mAnswerPipe = answerPipe;
		if (CalzoApplication.isPaidVersion()) {
			mSheetCount = SettingsAccessor.getSheetCount(context);
		} else {
			mSheetCount = 1;
		}
		mGridShown = SettingsAccessor.isGridShown(context);
	}
	
	@Override
	public int getCount() {
		return mSheetCount;
	}

	@Override
	public Object instantiateItem(View pager, int position) {
		ViewPager viewPager =((ViewPager)pager);
		mExistedPages.add(position);
		
		View newPage = mInflater.inflate(R.layout.scroll_sheet, null);
		ScrollView newScroll = (ScrollView) newPage.findViewById(R.id.scrollViewId);
		LinearLayout backgroundLayout = (LinearLayout) newPage.findViewById(R.id.background_sub_layout_id);
		CalcSheetLayout newSheet = new CalcSheetLayout(mContext, position, newScroll, mAnswerPipe);
		mPageMap.put(position, newSheet);
		
		if (SettingsAccessor.getVisualTheme(mContext) == SettingsAccessor.THEME_KAWAII) {
			newScroll.setBackgroundResource(R.drawable.white_boad);
		} else {
			int colorId = SettingsAccessor.getBackgroundColorId(mContext, (position + 1));
			int colorDrawId = SettingsAccessor.getBackgroundResourceId(mContext, colorId);
			newScroll.setBackgroundResource(colorDrawId);		
			if (mGridShown) {
				BitmapDrawable bd = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.repeat_grid_large);
				bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				backgroundLayout.setBackgroundDrawable(bd);
			}
		}
		
		newScroll.addView(newSheet);
		viewPager.addView(newPage);		
		return newPage;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Input with no number value passes 0.0.
	 */
	public void passInput(int valueId, int sheetId) {
		passInput(valueId, sheetId, 0.0);
	}

	/**
	 * sheetId must be the position of a live page. This method and the other forwarding methods
	 * without a null check fail for a page that is not instantiated, while showAnswer and
	 * dismissPopup do nothing for one.
	 */
	public void passInput(int valueId, int sheetId, double value) {
		mPageMap.get(sheetId).input(valueId, value);
	}
	
	public void showAnswer(int sheetId) {
		CalcSheetLayout currentLayout = mPageMap.get(sheetId);
		if (currentLayout != null) {
			currentLayout.showAnswer();
		}		
	}
	
	/**
	 * Saves each page still in mExistedPages and then clears the set. A page destroyed later is
	 * saved again by destroyItem.
	 */
	public void saveRestPages() {
		for (int pos : mExistedPages) {
			// Left in the map: the pager may still destroy or use these pages, and saves them again.
			CalcSheetLayout saveLayout = mPageMap.get(pos);
			saveLayout.saveCalculate();
		}
		mExistedPages.clear();
	}
	
	@Override
	public void destroyItem(View view, int position, Object object ) {
		// Saves the sheet before its view is removed. The position must be in mPageMap, where
		// instantiateItem put it.
		CalcSheetLayout currentLayout = mPageMap.remove(position);
		currentLayout.saveCalculate();
		((ViewPager)view).removeView((View)object);
		mExistedPages.remove(position);
	}

	public void dismissPopup(int sheetId) {
		CalcSheetLayout currentLayout = mPageMap.get(sheetId);
		if (currentLayout != null) {
			currentLayout.dismissPopupWrap();
		}
	}

	public boolean isShownPopup(int sheetId) {
		return mPageMap.get(sheetId).isShownPopup();
	}

	@Override
	public void startUpdate(View view) {}

	@Override
	public void finishUpdate(View view) {}
	/**
	 * The adapter keeps no pager state of its own: saveState returns null and restoreState ignores
	 * its input.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}
	@Override
	public Parcelable saveState() { return null; }

	public void changeTargetState(int sheetId, boolean isOn) {
		mPageMap.get(sheetId).changeTargetState(isOn);
	}

	public double copyButtonEvent(int sheetId) {
		return mPageMap.get(sheetId).getCopyValue();
	}
	
	public String copyButtonEventString(int sheetId) {
		return mPageMap.get(sheetId).getCopyString();
	}

	public List<CalcSheetLayout.CalcDataPack> getCalcList(int sheetId) {
		return mPageMap.get(sheetId).getCalcList();
	}	
}
