/*
 * Plays one MIDI music track and one sound effect through two MIDP Players, each remembering its
 * last name and loop count so a repeated request reuses the existing player. A player's level is
 * the master volume times its channel setting over 100. A master of 0 stops both players but keeps
 * the names, so raising it again restarts the remembered music. Effect data is cached by name.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
	private static Player musicPlayer;
	private static String musicName;
	private static int musicLoops, musicVolume = 100;
	private static ResourceCache soundCache = new ResourceCache();
	private static Player effectPlayer;
	private static String effectName;
	private static int effectLoops, effectVolume = 100;

	private static int masterVolume = 100;
	
	private static void setPlayerVolume(Player player, int volume) {
		// e.g. master 80 and music setting 50 give level 40; a changed channel setting applies
		// only at the next master change or new player.
		int setting = (player == musicPlayer ? musicVolume : effectVolume);
		setLevel(player, volume * setting / 100);
	}

	/** A player may have no VolumeControl (MicroEmulator's sampled audio has none): it keeps its level. */
	private static void setLevel(Player player, int level) {
		VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
		if (control != null) {
			control.setLevel(level);
		}
	}

	public static void setMasterVolume(int volume) {
		if (musicPlayer != null) {
			setPlayerVolume(musicPlayer, volume);
		}
		if (effectPlayer != null) {
			setPlayerVolume(effectPlayer, volume);
		}
		
		
		// Muting closes both players but leaves musicName, which the check below uses to restart
		// the track.
		if (volume <= 0) {
			stopMusic();
			stopEffect();
		}
		int oldVolume = masterVolume;
		masterVolume = volume;
		
		// Only a change from exactly 0 restarts music; e.g. 50 to 80 just rescales the level
		// above.
		if (oldVolume == 0 && volume > 0 && musicName != null) {
			playMusic(musicName, musicLoops);
		}
	}
	
	public static void setMusicVolume(int volume) {
		musicVolume = volume;
	}
	
	public static void setEffectVolume(int volume) {
		effectVolume = volume;
	}
	
	public static int getMasterVolume() {
		return masterVolume;
	}
	
	public static void playMusic(String name, int loops) {
		// The same track and loop count restarts the existing player without reloading; a
		// different loop count builds a new one.
		if (name.equals(musicName) && musicPlayer != null && loops == musicLoops) {
			startMusic();
			return;
		}
		musicName = name;
		musicLoops = loops;
		
		// The name is stored before this return, so a muted request can still play once the master
		// volume rises.
		if (masterVolume == 0) {
			return;
		}
		
		if (musicPlayer != null) {
			musicPlayer.close();
		}
		
		try {
			musicPlayer = Manager.createPlayer(Util.openResource(name), "audio/midi");
			musicPlayer.realize();
			setPlayerVolume(musicPlayer, masterVolume);
			musicPlayer.setLoopCount(loops);
			startMusic();
		} catch (Exception e) {
			// Clearing the name makes the next request rebuild the player and keeps unmuting from
			// retrying it.
			musicName = null;
		}
	}
	
	private static void startMusic() {
		if (musicPlayer != null && musicPlayer.getState() != Player.STARTED) {
			try {
				musicPlayer.start();
			} catch (MediaException e) {}
		}
	}

	public static void stopMusic() {
		if (musicPlayer != null) {
			musicPlayer.close();
		}
		
		musicPlayer = null;
		System.gc();
	}

	public static void playEffect(String name, int loops) {
		// With MixSE false, an effect is dropped while a music player exists and is not closed.
		if (!Variables.getBool("MixSE") && musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
			return;
		}
		if (name.equals(effectName) && effectPlayer != null && loops == effectLoops
			&& effectPlayer.getState() != Player.CLOSED) {
			try {
				// Rewinds and replays the existing player; a closed one, or one that throws on
				// rewinding, falls through and a new player is built.
				effectPlayer.setMediaTime(0);
				startEffect();
				return;
			} catch (Exception e) {}
		}
		effectName = name;
		effectLoops = loops;
		
		if (masterVolume == 0) {
			return;
		}
		
		if (effectPlayer != null) {
			effectPlayer.close();
		}
		
		try {
			// Any name not ending in .wav or .mp3 is played as AMR.
			String type = "audio/amr";
			if (name.endsWith(".wav")) {
				type = "audio/x-wav";
			}
			if (name.endsWith(".mp3")) {
				type = "audio/mpeg";
			}
			
			MediaSource source = (MediaSource)soundCache.get(name);
			if (source == null) {
				source = new MediaSource(name);
				soundCache.put(source);
			}
			// The cached source is shared across plays, so its stream is reset before a new player
			// reads it.
			source.stream.reset();
			effectPlayer = Manager.createPlayer(source.stream, type);
			effectPlayer.realize();
			setPlayerVolume(effectPlayer, masterVolume);
			effectPlayer.setLoopCount(loops);
			startEffect();
		} catch (Exception e) {
			effectName = null;
		}
	}
	
	private static void startEffect() {
		if (effectPlayer != null && effectPlayer.getState() != Player.STARTED) {
			try {
				effectPlayer.start();
			} catch (MediaException e) {}
		}
	}

	public static void stopEffect() {
		if (effectPlayer != null) {
			effectPlayer.close();
		}
		
		effectPlayer = null;
		System.gc();
	}
}
