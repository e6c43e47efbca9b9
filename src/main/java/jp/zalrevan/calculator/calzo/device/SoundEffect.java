/*
 * Plays short key-press sounds through MediaPlayer objects that a background thread builds at
 * construction. The digit, operator and delete sounds each have three players so that rapid
 * presses can overlap, while the clear sound and the waiting-operator sound have one player each.
 * playEffect maps a sound type to its player, and release frees every player that exists. Nothing
 * rebuilds a player once it is released, so release belongs at the end of the owner's use.
 */
package jp.zalrevan.calculator.calzo.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import jp.zalrevan.calculator.calzo.R;

public class SoundEffect {
	
	public static final int SOUND_TYPE_NUM = 1;
	public static final int SOUND_TYPE_OPE = 2;
	public static final int SOUND_TYPE_OPE_HOOK = 3;
	public static final int SOUND_TYPE_CLEAR = 4;
	public static final int SOUND_TYPE_DELETE = 5;
	
	/**
	 * Players per pooled sound; a fourth rapid press while all three are playing makes no sound.
	 */
	private static final int MAX_SOUND_NUM = 3;

	private MediaPlayer[] mpTate;
	private MediaPlayer mpBinta;
	private MediaPlayer mpKinzo;
	private MediaPlayer[] mpPa;

	private MediaPlayer[] mpYumi;
	
	private Context mContext;

	public SoundEffect(Context context) {
		mContext = context.getApplicationContext();
		initSoundObject();
	}
	
	private void initSoundObject(){
		// Players are created off the main thread. Until this finishes the fields are null, which
		// is why the play methods check the array and each element.
		Thread threadSound = new Thread(new Runnable() {
			@Override
			public void run() {
				// The arrays are assigned before they are filled, so the play methods also test
				// element 0 to cover the window in between.
				mpYumi = new MediaPlayer[MAX_SOUND_NUM];
				mpTate = new MediaPlayer[MAX_SOUND_NUM];
				mpPa = new MediaPlayer[MAX_SOUND_NUM];
				// create returns null when the resource cannot be prepared, so every player is
				// checked before use.
				mpBinta = MediaPlayer.create(mContext, R.raw.s2_binta);
				mpKinzo = MediaPlayer.create(mContext, R.raw.s2_kinzoku);
				for(int i=0; i<MAX_SOUND_NUM; i++) {
					mpTate[i] = MediaPlayer.create(mContext, R.raw.s_tatedehajiku);
					mpYumi[i] = MediaPlayer.create(mContext, R.raw.s_yumi);
					mpPa[i] = MediaPlayer.create(mContext, R.raw.s2_pa);
				}
				
				if(mpBinta != null) {
					mpBinta.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
				
				if(mpKinzo != null) {
					mpKinzo.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
				
				for(int i=0; i<MAX_SOUND_NUM; i++) {
					if(mpTate[i] != null) {
						mpTate[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
					}
					if(mpYumi[i] != null) {
						mpYumi[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
					}
					if(mpPa[i] != null) {
						mpPa[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
					}
				}
			}
		});
		threadSound.start();
	}

	public void playEffect(int sound_type) {
		// While the clear or waiting-operator sound is playing, every request is dropped, so no
		// other effect starts until that sound finishes.
		if ((mpBinta != null && mpBinta.isPlaying())  || (mpKinzo != null && mpKinzo.isPlaying())){
			return;
		}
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
		if(mpTate[0] == null) return;

		// Picks the first idle player and restarts it from the beginning; busy or null players are
		// skipped.
		for(int i=0; i<MAX_SOUND_NUM; i++) {
			if (mpTate[i] == null || mpTate[i].isPlaying()) {
			continue;
			}
			mpTate[i].seekTo(0);
			mpTate[i].start();
			break;
		}
	}
	
	private void playEffOpe() {
		if(mpPa == null) return;
		if(mpPa[0] == null) return;
		if (mpKinzo != null && mpKinzo.isPlaying()) {
			return;
		}
		for(int i=0; i<MAX_SOUND_NUM; i++) {
			if (mpPa[i] == null || mpPa[i].isPlaying()) {
				continue;
			}
			mpPa[i].seekTo(0);
			mpPa[i].start();
			break;
		}
	}
	
	private void playEffOpeHook() {
		if(mpKinzo == null) return;
		// There is a single player: a press while it is still sounding is ignored rather than
		// restarted.
		if (mpKinzo.isPlaying() == false) {
			mpKinzo.seekTo(0);
			mpKinzo.start();
		}
	}
	
	private void playEffClear() {
		if(mpBinta == null) return;

		if (mpBinta.isPlaying() == false) {
			mpBinta.seekTo(0);
			mpBinta.start();
		}
	}
	
	private void playEffDelete() {
		if(mpYumi == null) return;
		if(mpYumi[0] == null) return;
		
		for(int i=0; i<MAX_SOUND_NUM; i++) {
			if (mpYumi[i] == null || mpYumi[i].isPlaying()) {
				continue;
			}
			mpYumi[i].seekTo(0);
			mpYumi[i].start();
			break;
		}
	}

	public void release() {
		// The arrays are checked as well, since release can run before the loading thread has set
		// them.
		if(mpBinta != null) mpBinta.release();
		if(mpKinzo != null) mpKinzo.release();
		for(int i=0; i<MAX_SOUND_NUM; i++) {
			if(mpTate != null && mpTate[i] != null) mpTate[i].release();
			if(mpYumi != null && mpYumi[i] != null) mpYumi[i].release();
			if(mpPa != null && mpPa[i] != null) mpPa[i].release();
		}
	}
}
