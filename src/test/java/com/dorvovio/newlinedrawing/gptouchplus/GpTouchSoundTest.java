/*
 * Robolectric tests drive the static sound helper through the activity built in setUp. They watch
 * media players through a creation listener and the effects pool through reflection. setUp resets
 * the shared static state: it releases everything, restores full volume and turns sound on, then
 * clears the captured players so each test counts from zero. The tests cover music against
 * one-shot players, index bounds, the reach of each stop and release call, volume scaling and the
 * vibration switch.
 */
package com.dorvovio.newlinedrawing.gptouchplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GpTouchSoundTest {
	/**
	 * Three names, so any index from 3 up falls outside the list that makeSoundList builds.
	 */
	private static final String[] NAMES = { "bgm.wav", "jump.wav", "coin.wav" };
	/**
	 * The listener fills this in creation order, so index n is the n-th player made since setUp
	 * cleared the list.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// Every source reports a 1000 ms duration with no preparation delay, so players can be
		// created and started without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Building the activity sets myActivity, which streamMax and the vibration test use to
		// reach system services.
		Robolectric.buildActivity(GpTouchActivity.class).setup();
		GpTouchSound.releaseAll();
		GpTouchSound.setVolume(GpTouchSound.getMaxVolume());
		GpTouchSound.setSoundON(true);
		// Cleared after the reset calls so the indexes count only players created inside the test.
		players.clear();
	}

	/** Plays of the effects pool; SoundPool.load of a file descriptor is native, so each sound ID is 0 here. */
	private static List<ShadowSoundPool.Playback> sfxPlays() {
		SoundPool pool = ReflectionHelpers.getStaticField(GpTouchSound.class, "mSfxSoundPool");
		// playedSounds is the shadow's private record of each play call, including its volumes.
		return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
	}

	/**
	 * Gives the music stream's maximum index, the base the helper's volume scale is checked
	 * against.
	 */
	private static int streamMax() {
		AudioManager mgr = (AudioManager) GpTouchActivity.myActivity.getSystemService(Context.AUDIO_SERVICE);
		return mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void startMakesTheActivityMyActivity() {
		GpTouchActivity activity = Robolectric.buildActivity(GpTouchActivity.class).setup().get();
		// Each new activity replaces the one built in setUp.
		assertSame(activity, GpTouchActivity.myActivity);
	}

	@Test
	public void musicAndOneShotPlayOnTheirOwnPlayers() {
		GpTouchSound.playPathSound("bgm.wav", true);
		GpTouchSound.playPathSound("jump.wav", false);
		assertTrue(GpTouchSound.isBGMPlaying());
		assertTrue(GpTouchSound.isPlaying());
		// One player for the looping music and a separate one for the one-shot sound.
		assertEquals(2, players.size());

		// A failed load returns false and leaves no one-shot sound playing, while the music player
		// is untouched.
		assertFalse(GpTouchSound.loadSound("missing.wav", false));
		assertFalse(GpTouchSound.isPlaying());
		assertTrue(GpTouchSound.isBGMPlaying());
	}

	@Test
	public void noLoopSoundKeepsMusicAndOneShot() {
		GpTouchSound.makeSoundList(NAMES, 3);
		GpTouchSound.playPathSound("bgm.wav", true);
		GpTouchSound.playPathSound("jump.wav", false);
		GpTouchSound.playIdxSoundNoLoop(2);
		// Index 2 is a third player, made after bgm and jump, so the no-loop play does not reuse
		// either of them.
		assertTrue(players.get(2).isReallyPlaying());
		assertTrue(GpTouchSound.isBGMPlaying());
		assertTrue(GpTouchSound.isPlaying());
	}

	@Test
	public void soundEffectsPlayFromThePool() {
		GpTouchSound.makeSoundList(NAMES, 3);
		GpTouchSound.playPathSound("bgm.wav", true);
		GpTouchSound.setVolume(50);
		GpTouchSound.initSFXSounds(4);
		// Setting up the pool stops the music and puts volume back at 1.0, even though 50 was set
		// just before.
		assertFalse(GpTouchSound.isBGMPlaying());
		assertEquals(1.0f, GpTouchSound.getVolume(), 0);

		// Registers list entry 1 under key 5, so key 6, never registered, adds no playback.
		GpTouchSound.addSFXSound(5, 1);
		GpTouchSound.playSFXSound(5);
		assertEquals(1, sfxPlays().size());
		assertEquals(1.0f, sfxPlays().get(0).leftVolume, 0);
		GpTouchSound.playSFXSound(6);
		assertEquals(1, sfxPlays().size());

		// There is no assertion after the release: playing again only has to return without
		// throwing.
		GpTouchSound.releaseSFXSound();
		GpTouchSound.playSFXSound(5);
	}

	@Test
	public void stopsEndWhatTheyName() {
		GpTouchSound.makeSoundList(NAMES, 3);
		GpTouchSound.playPathSound("bgm.wav", true);
		GpTouchSound.playPathSound("jump.wav", false);
		GpTouchSound.stopSound();
		assertFalse(GpTouchSound.isPlaying());
		assertTrue(GpTouchSound.isBGMPlaying());
		GpTouchSound.stopBGMSound();
		assertFalse(GpTouchSound.isBGMPlaying());

		GpTouchSound.playPathSound("bgm.wav", true);
		GpTouchSound.playPathSound("jump.wav", false);
		GpTouchSound.playIdxSoundNoLoop(2);
		GpTouchSound.stopAllSound();
		assertFalse(GpTouchSound.isBGMPlaying());
		assertFalse(GpTouchSound.isPlaying());
		// Second round: bgm is 2, jump is 3 and no-loop is 4, and stopAllSound leaves player 4
		// released, not just stopped.
		assertEquals(ShadowMediaPlayer.State.END, players.get(4).getState());

		GpTouchSound.playPathSound("bgm.wav", true);
		GpTouchSound.playPathSound("jump.wav", false);
		GpTouchSound.releaseAll();
		assertFalse(GpTouchSound.isBGMPlaying());
		assertFalse(GpTouchSound.isPlaying());
	}

	@Test
	public void soundSwitchSilencesPlays() {
		// The volume scale has ten levels per stream step.
		assertEquals(streamMax() * 10, GpTouchSound.getMaxVolume());

		// A level of 9 turns the sound switch off, so the play that follows starts nothing.
		GpTouchSound.setVolume(9);
		assertFalse(GpTouchSound.isSoundON());
		GpTouchSound.playPathSound("jump.wav", false);
		assertFalse(GpTouchSound.isPlaying());

		GpTouchSound.setVolume(GpTouchSound.getMaxVolume());
		GpTouchSound.setSoundON(false);
		GpTouchSound.playPathSound("bgm.wav", true);
		// With the switch off, no player is created at all.
		assertTrue(players.isEmpty());
	}

	@Test
	public void soundsByIndexStayInsideTheList() {
		GpTouchSound.makeSoundList(NAMES, 3);
		GpTouchSound.playIdxSound(0, true);
		GpTouchSound.playIdxSound(1, false);
		assertTrue(GpTouchSound.isBGMPlaying());
		assertTrue(GpTouchSound.isPlaying());
		// Reloading index 0 as music succeeds but leaves the music not playing.
		assertTrue(GpTouchSound.loadSoundEx(0, true));
		assertFalse(GpTouchSound.isBGMPlaying());
		assertTrue(GpTouchSound.loadSoundEx(2, false));
		GpTouchSound.playIdxSoundSfx(2);
		assertEquals(1, sfxPlays().size());

		// Index 3 equals the list length, so 3, 7 and 9 are all rejected: the earlier one-shot
		// keeps playing and the pool gains no playback.
		assertFalse(GpTouchSound.loadSoundEx(3, true));
		GpTouchSound.playIdxSound(3, false);
		GpTouchSound.playIdxSoundNoLoop(7);
		GpTouchSound.playIdxSoundSfx(9);
		assertTrue(GpTouchSound.isPlaying());
		assertEquals(1, sfxPlays().size());
	}

	@Test
	public void volumeIsTheLevelsFractionOfTheMaximum() {
		GpTouchSound.playPathSound("jump.wav", false);
		assertEquals(1.0f, players.get(0).getLeftVolume(), 0);
		GpTouchSound.setVolume(75);
		GpTouchSound.playPathSound("jump.wav", false);
		// Level 75 on the ten-per-step scale comes out as 7 stream steps, so the expected gain is
		// 7 / streamMax.
		assertEquals(7f / streamMax(), players.get(1).getLeftVolume(), 1e-6);
	}

	@Test
	public void vibratesOnlyWhenSwitchedOn() {
		ShadowVibrator vibrator = shadowOf((Vibrator) GpTouchActivity.myActivity.getSystemService(Context.VIBRATOR_SERVICE));
		GpTouchSound.setIsVibtationON(true);
		GpTouchSound.Vibrator(300);
		assertTrue(vibrator.isVibrating());
		assertEquals(300, vibrator.getMilliseconds());

		GpTouchSound.setIsVibtationON(false);
		GpTouchSound.Vibrator(500);
		// Still 300 because the switched-off call started no new vibration.
		assertEquals(300, vibrator.getMilliseconds());
	}
}
