/*
 * Plays the same sound resources as SoundEffect through SoundPool, with one pool per sound, all
 * created in the constructor. playEffect maps a type to a single play call, and unlike SoundEffect
 * no effect holds back another. release frees all five pools.
 */
package jp.zalrevan.calculator.calzo.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import jp.zalrevan.calculator.calzo.R;

public class SoundEffect2 {
	
	public static final int SOUND_TYPE_NUM = 1;
	public static final int SOUND_TYPE_OPE = 2;
	public static final int SOUND_TYPE_OPE_HOOK = 3;
	public static final int SOUND_TYPE_CLEAR = 4;
	public static final int SOUND_TYPE_DELETE = 5;
		
	private Context mContext;

	private SoundPool mpTate;
	private SoundPool mpBinta;
	private SoundPool mpKinzo;
	private SoundPool mpPa;
	private SoundPool mpYumi;
	
	/**
	 * Sound IDs returned by load; each is valid only with the pool that loaded it.
	 */
	private int soundTate;
	private int soundBinta;
	private int soundKinzo;
	private int soundPa;
	private int soundYumi;

	public SoundEffect2(Context context) {
		mContext = context.getApplicationContext();
		initSoundObject();
	}
	
	private void initSoundObject(){
		// Each pool allows two simultaneous streams on the music stream; the last argument is the
		// sample-rate converter quality, where 0 is the default.
		mpYumi = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mpTate = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mpPa = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mpBinta = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mpKinzo = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		// load returns an ID at once and decodes asynchronously, so a play right after
		// construction may be silent.
		soundYumi = mpYumi.load(mContext, R.raw.s_yumi, 1);
		soundTate = mpTate.load(mContext, R.raw.s_tatedehajiku, 1);
		soundPa = mpPa.load(mContext, R.raw.s2_pa, 1);
		soundBinta = mpBinta.load(mContext, R.raw.s2_binta, 1);
		soundKinzo = mpKinzo.load(mContext, R.raw.s2_kinzoku, 1);
		
	}

	public void playEffect(int sound_type) {
         switch(sound_type){
         case SOUND_TYPE_NUM:
         	playEffNum();
         	break;
         case SOUND_TYPE_OPE:
        	 playEffOpe();
         	break;
         case SOUND_TYPE_OPE_HOOK:
        	 playEffOpeHook();
          	break;
         case SOUND_TYPE_CLEAR:
        	 playEffClear();
         	break;
         case SOUND_TYPE_DELETE:
        	 playEffDelete();
         	break;
         default:
         	break;
         }
	}
	
	private void playEffNum() {
		if(mpTate == null) return;
		// Arguments: full left and right volume, priority 1, no loop, normal rate.
		mpTate.play(soundTate, 1, 1, 1, 0, 1);
	}
	
	private void playEffOpe() {
		if(mpPa == null) return;
		mpPa.play(soundPa, 1, 1, 1, 0, 1);
	}
	
	private void playEffOpeHook() {
		if(mpKinzo == null) return;
		mpKinzo.play(soundKinzo, 1, 1, 1, 0, 1);
	}
	
	private void playEffClear() {
		if(mpBinta == null) return;
		mpBinta.play(soundBinta, 1, 1, 1, 0, 1);
	}
	
	private void playEffDelete() {
		if(mpYumi == null) return;
		mpYumi.play(soundYumi, 1, 1, 1, 0, 1);
	}

	public void release() {
		// The pools are built in the constructor, so they exist here; they must not be played
		// after this.
		mpYumi.release();
		mpTate.release();
		mpPa.release();
		mpBinta.release();
		mpKinzo.release();
	}
}
