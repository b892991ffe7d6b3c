/*
 * Plays the app's audio from asset files through one shared static state, and also drives the
 * vibrator. Looping background music goes through one MediaPlayer, a one-shot sound through a
 * second, and playIdxSoundNoLoop through a third, so the one-shot and no-loop sounds do not cut
 * off the music or each other. Short effects go through a SoundPool whose load IDs are keyed by
 * sound number. Index-based methods do nothing until makeSoundList has stored the asset names.
 * Every player uses nVolume, which stays 0 until setVolume or initSFXSounds sets it.
 */
package com.dorvovio.newlinedrawing.gptouchplus;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;

import java.util.HashMap;

public class GpTouchSound {
	@SuppressWarnings("unused")
	private static final String TAG = "GpTouchSound";
	private static boolean isSoundON = true;
	private static boolean isVibrationON = true;
	private static float nVolume;
	/**
	 * Starts equal to MAX_VOLUME and is replaced by the device's music-stream maximum once
	 * getMaxVolume runs.
	 */
	private static float nMaxVolume = 80;
	private static String[] szSoundList;
	private static int nSoundMax;
	private static boolean bInitSoundList;
	public final static int MAX_VOLUME = 80;

	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static SoundPool mSfxSoundPool;
	/**
	 * Holds only the most recent SoundPool stream, so stopSfxSound can stop that one effect and no
	 * earlier ones.
	 */
	private static int nSfxStreamID;
	private static MediaPlayer mBgmPlayer = null;
	private static MediaPlayer mPlayer = null;
	private static MediaPlayer mPlayer2 = null;

	/**
	 * Resets and releases every player and the pool, but keeps the sound list and the volume.
	 */
	public static void releaseAll() {
		if (mSfxSoundPool != null) {
			mSfxSoundPool.release();
			mSfxSoundPool = null;
		}

		if (mSoundPoolMap != null) {
			mSoundPoolMap.clear();
			mSoundPoolMap = null;
		}

		if (mBgmPlayer != null) {
			mBgmPlayer.reset();
			mBgmPlayer.release();
			mBgmPlayer = null;
		}
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		if (mPlayer2 != null) {
			mPlayer2.reset();
			mPlayer2.release();
			mPlayer2 = null;
		}
	}

	/**
	 * Copies the first nMax names, so strList must hold at least nMax entries. With nMax 0 the
	 * list counts as set up, yet every index check fails.
	 */
	public static void makeSoundList(String strList[], int nMax) {
		szSoundList = new String[nMax];

		for (int i = 0; i < nMax; ++i) {
			szSoundList[i] = strList[i];
		}
		nSoundMax = nMax;
		bInitSoundList = true;
	}

	/**
	 * bLoop picks the player: true replaces the background player, false replaces the one-shot
	 * player. Any failure to open or prepare the asset is logged and returns false.
	 */
	public static boolean loadSound(String fileName, boolean bLoop) {
		if (bLoop) {
			stopBGMSound();

			try {
				mBgmPlayer = new MediaPlayer();
				AssetFileDescriptor afd = GpTouchActivity.myActivity.getAssets().openFd(fileName);
				mBgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mBgmPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			stopSound();

			try {
				mPlayer = new MediaPlayer();
				AssetFileDescriptor afd = GpTouchActivity.myActivity.getAssets().openFd(fileName);
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * For effects, this creates a 5-stream pool and the ID map if they are absent, then stores the
	 * load under the list index itself. SoundPool loads in the background, so true means an ID was
	 * stored, not that decoding has finished.
	 */
	public static boolean loadSoundEx(int sndID, boolean bLoop) {
		if (bInitSoundList && (sndID >= 0 && sndID < nSoundMax)) {
			if (bLoop) {
				String fileName = szSoundList[sndID];
				stopBGMSound();
				try {
					mBgmPlayer = new MediaPlayer();
					AssetFileDescriptor afd = GpTouchActivity.myActivity.getAssets().openFd(fileName);
					mBgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					mBgmPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else {

				if (mSfxSoundPool == null) {
					mSfxSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					System.out.println("loadSoundEx ============= sndID:" + sndID + "mSfxSoundPool is null new SoundPool!!!");
				}
				if (mSoundPoolMap == null) {
					mSoundPoolMap = new HashMap<Integer, Integer>();
					System.out.println("loadSoundEx ============= sndID:" + sndID + "mSoundPoolMap is null new HashMap!!!");
				}
				addSFXSound(sndID, sndID);
				if (!mSoundPoolMap.containsKey(sndID)) return false;

			}
			return true;
		}
		return false;
	}

	public static void playPathSound(String fileName, boolean bLoop) {
		// Checked before loading, so with sound off no asset is opened.
		if( !isSoundON ) return;
		
		if( loadSound(fileName, bLoop) == false ) return;

		if (bLoop) {
			mBgmPlayer.setLooping(bLoop);
			mBgmPlayer.setVolume(nVolume, nVolume);
			mBgmPlayer.start();
		} else {
			mPlayer.setLooping(bLoop);
			mPlayer.setVolume(nVolume, nVolume);
			mPlayer.start();
		}
	}
	
	public static void playIdxSound(int index, boolean bLoop) {
		if (bInitSoundList && (index >= 0 && index < nSoundMax)) {
			String fileName = szSoundList[index];
			if( !isSoundON ) return;
			
			if( loadSound(fileName, bLoop) == false ) return;

			if (bLoop) {
				mBgmPlayer.setLooping(bLoop);
				mBgmPlayer.setVolume(nVolume, nVolume);
				mBgmPlayer.start();
			} else {
				mPlayer.setLooping(bLoop);
				mPlayer.setVolume(nVolume, nVolume);
				mPlayer.start();
			}
		}
	}

	/**
	 * Replaces only mPlayer2, so the BGM and mPlayer keep playing. Errors are logged and ignored.
	 */
	public static void playIdxSoundNoLoop(int sndID) {
		if (bInitSoundList && (sndID >= 0 && sndID < nSoundMax)) {
			String fileName = szSoundList[sndID];
			System.out.println("===== playIdxSoundNoLoop(0) sndID:" + sndID + " path:" + fileName);
			if( !isSoundON ) return;
			if (mPlayer2 != null) {
				mPlayer2.stop();
				mPlayer2.reset();
				mPlayer2.release();
				mPlayer2 = null;
			}
			try {
				mPlayer2 = new MediaPlayer();
				AssetFileDescriptor afd = GpTouchActivity.myActivity.getAssets().openFd(fileName);
				mPlayer2.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
				mPlayer2.prepare();

				mPlayer2.setLooping(false);
				mPlayer2.setVolume(nVolume, nVolume);
				mPlayer2.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void playIdxSoundSfx(int index) {
		if (bInitSoundList && (index >= 0 && index < nSoundMax)) {
			if( !isSoundON ) return;
			// The list index is used directly as the map key, which matches the keys that
			// loadSoundEx stores.
			playSFXSound(index);
		}
	}
	
	
	public static void initSFXSounds(int streamCount) {
		// releaseAll also stops music and the one-shot players. This method resets the volume to
		// full, overriding any earlier setVolume.
		releaseAll();
		mSfxSoundPool = new SoundPool(streamCount, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		nVolume = 1.0f;
	}
	public static void addSFXSound(int sndID, int fileIndex) {
		// The map and pool are created and released together, so a non-null map implies a usable
		// pool. A repeated sndID replaces its earlier mapping.
		if( mSoundPoolMap == null ) return;
		
		if (bInitSoundList && (fileIndex >= 0 && fileIndex < nSoundMax)) {
			try {
				String fileName = szSoundList[fileIndex];
				AssetFileDescriptor afd = GpTouchActivity.myActivity
				.getAssets().openFd(fileName);
				mSoundPoolMap.put(sndID, mSfxSoundPool.load(afd, 1));
				afd.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void playSFXSound(int sndID) {
		if( !isSoundON ) return;
		
		if( mSfxSoundPool == null ) return;
		Integer soundID = mSoundPoolMap.get(sndID);
		if( soundID == null ) return;
		// Priority 1, loop 0 (play once), rate 1.0.
		nSfxStreamID = mSfxSoundPool.play(soundID, nVolume, nVolume, 1, 0, 1.0F);
	}
	/**
	 * Frees only the effect pool. addSFXSound then does nothing until initSFXSounds or loadSoundEx
	 * rebuilds it.
	 */
	public static void releaseSFXSound() {
		if( mSfxSoundPool != null ) {
			mSfxSoundPool.release(); 
			mSfxSoundPool = null;
		}
		if( mSoundPoolMap != null ) {
			mSoundPoolMap.clear();
			mSoundPoolMap = null;
		}
	}
	
	/**
	 * Reports only the one-shot player, not mPlayer2 or pool effects.
	 */
	public static boolean isPlaying() {
		if (mPlayer == null)  
			return false;
		return mPlayer.isPlaying();  
	}
	
	public static boolean isBGMPlaying() {
		if (mBgmPlayer == null)  
			return false;
		return mBgmPlayer.isPlaying();  
	}
	
	public static void stopSfxSound() {
		if( mSfxSoundPool != null ) {
			mSfxSoundPool.stop(nSfxStreamID);
		}
	}
	
	/**
	 * Stop, reset and release come before nulling, so the next load builds a fresh player rather
	 * than reusing a released one.
	 */
	public static synchronized void stopBGMSound() {
		if (mBgmPlayer != null) {
			mBgmPlayer.stop();
			mBgmPlayer.reset();
			mBgmPlayer.release();
			mBgmPlayer = null;
		}
	}
	
	public static synchronized void stopSound() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	/**
	 * The pool stays loaded, and only the last effect stream is stopped.
	 */
	public static void stopAllSound() {
		stopSfxSound();
		stopBGMSound();
		stopSound();
		if (mPlayer2 != null) {
			mPlayer2.stop();
			mPlayer2.reset();
			mPlayer2.release();
			mPlayer2 = null;
		}
	}

	public static void setVolume(int vol) {
		Log.i("#JAVA", "#### setVolume vol=" + vol);
		// Input is divided by 10, so
		// vol 55 becomes 5 and vol 9 becomes 0, which also turns sound off.
		int volume = vol / 10;
		
		// This overrides setSoundON, so a vol below 10 turns sound off. With the default cap of
		// 80, setVolume(400) gives 40 / 80 = 0.5.
		isSoundON = volume > 0;
		if (volume < 0)
			volume = 0;

		// The cap is whatever getMaxVolume last stored. With a stream maximum of 15, getMaxVolume
		// returns 150 and setVolume(150) gives level 15, stored as the players' 1.0.
		nVolume = (volume > nMaxVolume ? (int) nMaxVolume : volume) / nMaxVolume;
	}
	
	public static float getVolume() {
		return nVolume;
	}
	
	public static void setSoundON(boolean bSoundON) {
		isSoundON = bSoundON;
	}
	
	public static boolean isSoundON() {
		return isSoundON;
	}

	public static void setIsVibtationON(boolean bVibrationON) {
		isVibrationON = bVibrationON;
	}
	
	public static boolean isVibrationON() {
		return isVibrationON;
	}
	
	/**
	 * Returns the stream maximum times 10, the same scale setVolume expects. The current stream
	 * volume is only logged.
	 */
	public static int getMaxVolume() {
		//Max volume
		nMaxVolume = MAX_VOLUME;

		AudioManager mgr = (AudioManager) GpTouchActivity.myActivity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		float cur = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float max = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Log.i("#JAVA", "#### getMaxVolume vol=" + (cur / max) + ", maxVol=" + max);

		nMaxVolume = max;
		return (int) (nMaxVolume * 10);
	}
	
	public static void Vibrator( int val )
	{
		// val is passed to vibrate as a duration in milliseconds.
		if( !isVibrationON ) return;
		Vibrator vibrator = (Vibrator) GpTouchActivity.myActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(val);
	}
}
