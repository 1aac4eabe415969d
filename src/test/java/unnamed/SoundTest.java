/*
 * Drives a script through eight numbered steps of music and sound-effect calls and checks
 * SoundManager's players after each step. The script stores its step number in the global at and
 * then spins until the test writes the same number to go. await polls for at, the assertions
 * inspect players through reflection on private fields, and go releases the next step. Sound plays
 * into an ALSA null device from a generated MIDI file and a silent WAV written as resources.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.media.Player;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.junit.Test;

public class SoundTest {
    /**
     * Hash codes of the sound built-ins the script calls, named after what the test expects of
     * each one.
     */
    static final int MUSIC1 = -1905666138, MUSIC2 = -1905666137, STOP_MUSIC = 1601973143, EFFECT1 = 1878694584,
        EFFECT2 = 1878694585, STOP_EFFECT = 1714749573, MASTER = 119550670, MUSIC_VOL = 1562633074,
        EFFECT_VOL = 1681701536, GET_MASTER = 208130497;

    /** Sets the global "at" to n, then waits for the test to set "go" to n. */
    static void step(ScriptFile.Fn f, int n) {
        f.key("at").num(n).storeGlobal();
        // Counting codes from top: the call takes two, its pop one, loading go three, num(n) one
        // and the conditional jump one, then a pop and the jump back. So top + 10 is the first
        // code after the loop.
        int top = f.here();
        f.call(1252859529, 0).op(9, 0).loadGlobal("go").num(n).jump(17, top + 10).op(9, 0).jump(16, top);
    }

    static Object get(Object owner, String name) throws Exception {
        // A Class reads a static field, anything else an instance field; getDeclaredField sees
        // only fields declared on that exact class.
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static Player await(int n, String player) throws Exception {
        // Waits up to about five seconds for the script to reach step n, fails if it does not, and
        // returns the named static player field.
        for (int i = 0; i < 500 && Variables.getInt("at") != n; i++) Thread.sleep(10);
        assertEquals(n, Variables.getInt("at"));
        return (Player) get(SoundManager.class, player);
    }

    static void go(int n) {
        // The global is written while holding the lock from Clock.getLock().
        synchronized (Clock.getLock()) {
            ScriptInstance.setGlobal("go", new ScriptValue(n));
        }
    }

    static void assertPlaying(Player music, int loops) throws Exception {
        assertEquals(Player.STARTED, music.getState());
        assertTrue(((Sequencer) get(music, "sequencer")).isRunning());
        // sequencer and iLoopCount are MicroEmulator's private fields; -1 is the MIDP loop count
        // for endless looping.
        assertEquals(loops, get(music, "iLoopCount"));
    }

    /** MicroEmulator closes a clip (its position back to 0) when it stops at its end. */
    static void assertPlayed(Player effect) throws Exception {
        Clip clip = (Clip) get(effect, "clip");
        for (int i = 0; i < 500 && clip.isOpen(); i++) Thread.sleep(10);
        // 16000 frames because the silent WAV holds 16000 one-byte mono samples, two seconds at
        // 8000 Hz.
        assertTrue(!clip.isOpen() && clip.getFrameLength() == 16000);
    }

    @Test
    public void musicAndEffectsPlayIntoTheNullDevice() throws Exception {
        File rc = new File(System.getenv("HOME"), ".asoundrc");
        // Points ALSA's default PCM at the null device so sound can play without hardware; an
        // existing .asoundrc is left as it is.
        if (!rc.exists()) Files.write(rc.toPath(), "pcm.!default { type null }\nctl.!default { type hw card 0 }\n".getBytes());
        Sequence midi = new Sequence(Sequence.PPQ, 24);
        // One note held from tick 0 to tick 960, which is 40 quarter notes at 24 ticks each.
        midi.createTrack().add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 64), 0));
        midi.getTracks()[0].add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 960));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MidiSystem.write(midi, 0, out);
        ScriptFile.writeResource("/m.mid", out.toByteArray());
        out.reset();
        byte[] pcm = new byte[16000];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false), pcm.length), AudioFileFormat.Type.WAVE, out);
        ScriptFile.writeResource("/e.wav", out.toByteArray());

        ScriptFile main = new ScriptFile();
        main.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().key("MixSE").bool(false).storeGlobal().ret();
        ScriptFile.Fn f = main.function("Main_0");
        // With MixSE false while the first music plays, this first effect call is expected to
        // leave no effect player.
        f.str("/m.mid").call(MUSIC1, 1).op(9, 0).str("/e.wav").call(EFFECT1, 1).op(9, 0);
        step(f, 1);
        f.key("MixSE").bool(true).storeGlobal().str("/e.wav").num(2).call(EFFECT2, 2).op(9, 0);
        step(f, 2);
        f.num(50).call(MUSIC_VOL, 1).op(9, 0).num(40).call(EFFECT_VOL, 1).op(9, 0).num(80).call(MASTER, 1).op(9, 0);
        f.key("v1").call(GET_MASTER, 0).storeGlobal().str("/m.mid").num(3).call(MUSIC2, 2).op(9, 0);
        step(f, 3);
        f.num(0).call(MASTER, 1).op(9, 0).str("/e.wav").call(EFFECT1, 1).op(9, 0);
        step(f, 4);
        f.num(60).call(MASTER, 1).op(9, 0).key("v2").call(GET_MASTER, 0).storeGlobal();
        step(f, 5);
        f.call(STOP_MUSIC, 0).op(9, 0).key("MixSE").bool(false).storeGlobal().str("/e.wav").call(EFFECT1, 1).op(9, 0);
        step(f, 6);
        f.str("/e.wav").call(EFFECT1, 1).op(9, 0);
        step(f, 7);
        f.call(STOP_EFFECT, 0).op(9, 0);
        step(f, 8);
        Game.start(main);

        Player music = await(1, "musicPlayer");
        assertPlaying(music, -1);
        assertNull(get(SoundManager.class, "effectPlayer"));
        go(1);
        Player effect = await(2, "effectPlayer");
        assertPlayed(effect);
        // out was reset before the WAV was written, so its size is the WAV's byte count, which the
        // cache entry must report.
        assertEquals(out.size(), ((ResourceCache) get(SoundManager.class, "soundCache")).get("/e.wav").getMemorySize());
        go(2);
        Player music3 = await(3, "musicPlayer");
        assertEquals(80, Variables.getInt("v1"));
        assertEquals(Player.CLOSED, music.getState());
        assertPlaying(music3, 3);
        go(3);
        // Master volume 0 from step 3 is expected to close the looping music and to play no
        // effect.
        assertNull(await(4, "musicPlayer"));
        assertEquals(Player.CLOSED, music3.getState());
        assertNull(get(SoundManager.class, "effectPlayer"));
        go(4);
        Player resumed = await(5, "musicPlayer");
        assertEquals(60, Variables.getInt("v2"));
        // Raising master volume to 60 restarts the music in a new player that keeps the loop count
        // of 3.
        assertNotSame(music3, resumed);
        assertPlaying(resumed, 3);
        assertNull(get(SoundManager.class, "effectPlayer"));
        go(5);
        assertNull(await(6, "musicPlayer"));
        assertEquals(Player.CLOSED, resumed.getState());
        Player first = (Player) get(SoundManager.class, "effectPlayer");
        assertPlayed(first);
        go(6);
        Player again = await(7, "effectPlayer");
        assertNotSame(first, again);
        assertPlayed(again);
        go(7);
        assertNull(await(8, "effectPlayer"));
        // After STOP_EFFECT, no player is left in MicroEmulator's list.
        assertTrue(((List<?>) get(org.microemu.MIDletBridge.class, "players")).isEmpty());
    }
}
