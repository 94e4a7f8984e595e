/*
 * Drives the audio engines as the app does, with microphone input generated by the mic helpers:
 * each helper writes a 16-bit mono WAV of sine and silence segments and names it in the system
 * property welrelia.mic.wav. MIDI inputs are built with javax.sound.midi and written to temporary
 * files. Engine results come back through callbacks that count down latches, and each wait fails
 * after 20 seconds. Device levels in TSAEConfig are static, so device() resets them before every
 * test, and the mute-check test restores them in finally.
 */
package com.welrelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * The engines as the app drives them, with the native stand-in hearing a WAV the test makes
 * (system property welrelia.mic.wav). All run in one Robolectric sandbox, as the library can be
 * loaded by one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEnginesTest {

    /**
     * JUnit creates a fresh temporary folder for each test and deletes it afterwards, so output
     * files never collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** No headset; the mute check found a quiet room (-50 dB of full scale), whatever an earlier test left. */
    @Before
    public void device() {
        // These are static settings, so a value left by one test would carry into the next without
        // this reset.
        TSAEConfig.setAudioEngineIsMic(false);
        TSAEConfig.setDeviceMuteDB(-50, false);
    }

    /** Segments of {frequency Hz (0 = silence), amplitude 0..1, seconds}, 44.1 kHz mono. */
    private File mic(double[]... segments) throws IOException {
        return mic(tmp.newFile(), segments);
    }

    /** Writes the segments to f as a WAV and names it the microphone. */
    public static File mic(File f, double[]... segments) throws IOException {
        return mic(f, 44100, segments);
    }

    /** The same at that sampling rate. */
    public static File mic(File f, int rate, double[]... segments) throws IOException {
        // Each segment gives seconds × rate samples; 0.45 s at 44100 Hz is 19845 samples.
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (double[] s : segments) {
            for (int i = 0; i < (int) (s[2] * rate); i++) {
                // The amplitude is scaled to the 16-bit range; a frequency of 0 makes sin(0) = 0
                // at every sample, which is how silence segments are written.
                short v = (short) (s[1] * 32767 * Math.sin(2 * Math.PI * s[0] * i / rate));
                // WAV samples are little-endian, so the low byte is written first.
                pcm.write(v & 0xFF);
                pcm.write(v >> 8 & 0xFF);
            }
        }
        // This is the standard 44-byte PCM header: RIFF size 36 + data, a 16-byte fmt chunk,
        // format 1 (PCM), one channel, the rate, byte rate rate × 2 and block align 2 for 16-bit
        // mono, then the data chunk's size.
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.size()).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.size());
        FileOutputStream out = new FileOutputStream(f);
        out.write(h.array());
        pcm.writeTo(out);
        out.close();
        // The property names the file that the engines read as microphone input, so each mic call
        // replaces the input of the previous one.
        System.setProperty("welrelia.mic.wav", f.getPath());
        return f;
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        // The timeout turns a callback that never comes into a failed test instead of a hang.
        assertTrue("engine callback", latch.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void pitchEngineReadsTheMidiAndScoresTheSungNotes() throws Exception {
        // 120 bpm, 480 ticks a beat: A4 (69) for a beat, ended by a note off, then C5 (72) for a
        // beat, ended by a note on of velocity 0
        Sequence seq = new Sequence(Sequence.PPQ, 480);
        Track t = seq.createTrack();
        // 0x51 is the MIDI set-tempo meta event; it carries the 120 bpm from the comment above.
        t.add(new MidiEvent(new MetaMessage(0x51, new byte[]{0x07, (byte) 0xA1, 0x20}, 3), 0));
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 69, 90), 0));
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 69, 0), 480));
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 72, 90), 480));
        // A note on with velocity 0 is a note off in MIDI, so the reader must end the note here.
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 72, 0), 960));
        File midi = tmp.newFile("song.mid");
        MidiSystem.write(seq, 0, midi);

        PitchEngine engine = new PitchEngine();
        engine.resetMidiFile(midi.getPath());
        // Two notes are parsed; the second starts at 480 ticks, one beat, which is 0.5 s at 120
        // bpm and lasts another 0.5 s; the lowest note is 69.
        assertEquals(2, engine.pitchInfos.size());
        assertEquals(72, engine.pitchInfos.get(1).getNote());
        assertEquals(0.5f, engine.pitchInfos.get(1).timestamp, 1e-4);
        assertEquals(0.5f, engine.pitchInfos.get(1).duration, 1e-4);
        assertEquals(69, engine.minMidiNote);

        // the singer holds A4 through the first note and is silent in the second
        mic(new double[]{440, 0.5, 0.45}, new double[]{0, 0, 0.55});
        final List<Integer> results = new ArrayList<Integer>();
        final float[] end = new float[1];
        final CountDownLatch done = new CountDownLatch(1);
        engine.setTsPitchUtilsDidDoneNote(new PitchEngine.TsPitchUtilsDidDoneNote() {
            public void pitchUtilsDidDoneNote(TSPitchInfo aInfo, float aScore, float aTotalScore) {
                results.add(aInfo.noteResult);
            }
        });
        engine.setTsPitchUtilsDidEndAll(new PitchEngine.TsPitchUtilsDidEndAll() {
            public void pitchUtilsDidEndAll(float aScore, float aTotalScore) {
                end[0] = aScore;
                done.countDown();
            }
        });
        File sung = new File(tmp.getRoot(), "sung.m4a");
        engine.startPitch(new File(tmp.getRoot(), "beat.m4a").getPath(), sung.getPath());
        await(done);
        // noteResult 0 is expected for the perfect note and 4 for the missed one.
        assertEquals("perfect, then missed", "[0, 4]", results.toString());
        // One note of two sung well gives an overall score of about 50.
        assertEquals(50, end[0], 5);
        // 44 + 2 × 44100 bytes is a header plus one second of 16-bit mono at 44.1 kHz, so the sung
        // file must hold more than that.
        assertTrue(sung.length() > 44 + 2 * 44100);
        engine.release();
    }

    @Test
    public void pitchEngineTakesTheDefaultTempoAndLeavesABreathOutOfAHeldNote() throws Exception {
        // no tempo event, so 120 bpm: A4 for three beats, 1.5 s
        Sequence seq = new Sequence(Sequence.PPQ, 480);
        Track t = seq.createTrack();
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 69, 90), 0));
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 69, 0), 1440));
        File midi = tmp.newFile("held.mid");
        MidiSystem.write(seq, 0, midi);
        PitchEngine engine = new PitchEngine();
        engine.resetMidiFile(midi.getPath());
        assertEquals(1.5f, engine.pitchInfos.get(0).duration, 1e-4);

        // held in tune with a short breath in the middle
        mic(new double[]{440, 0.5, 0.7}, new double[]{0, 0, 0.15}, new double[]{440, 0.5, 0.65}, new double[]{0, 0, 0.1});
        final float[] score = new float[1];
        final CountDownLatch done = new CountDownLatch(1);
        engine.setTsPitchUtilsDidDoneNote(new PitchEngine.TsPitchUtilsDidDoneNote() {
            public void pitchUtilsDidDoneNote(TSPitchInfo aInfo, float aScore, float aTotalScore) {
                score[0] = aScore;
                done.countDown();
            }
        });
        engine.startPitch(new File(tmp.getRoot(), "beat.m4a").getPath(), new File(tmp.getRoot(), "held.m4a").getPath());
        await(done);
        // A short breath inside a held note should cost only a few points, so the score stays near
        // 92.
        assertEquals(92, score[0], 4);
        engine.release();
    }

    @Test
    public void pitchCheckPassesOnlyTheNoteSungInTune() throws Exception {
        mic(new double[]{440, 0.5, 2});
        final PitchCheckEngine engine = new PitchCheckEngine();
        engine.setTsPitchCheckEngineBeatNoteFileCallback(new PitchCheckEngine.PitchCheckEngineBeatNoteFileCallback() {
            // The beat-note callback returns an empty ResRawFile for every note.
            public ResRawFile filePathWithNote(int aNote) {
                return new ResRawFile();
            }
        });
        final List<TSPitchInfo> notes = new ArrayList<TSPitchInfo>();
        final CountDownLatch done = new CountDownLatch(1);
        engine.setTsPitchCheckEngineDoneNoteCallback(new PitchCheckEngine.PitchCheckEngineDoneNoteCallback() {
            public void pitchCheckDoneNote(TSPitchInfo aTSPitchInfo) {
                notes.add(aTSPitchInfo);
            }
        });
        engine.setTsPitchCheckEngineDoneAllCallback(new PitchCheckEngine.PitchCheckEngineDoneAllCallback() {
            public void pitchCheckDonallCallback() {
                done.countDown();
            }
        });
        // A4 and A#4 in random order, 0.5 s apart, each checked for 0.45 s; 1.5 s in all
        engine.buildPitchCheckNoteWithNoteFrom(69, 70, 2, 0, 1, 0.25f, 2, 0, 0, 0.45f);
        engine.startWithPath(new ResRawFile(), new File(tmp.getRoot(), "merge.m4a").getPath());
        await(done);
        // When the done-all callback has fired, the engine must no longer report itself as
        // started.
        assertFalse(engine.isStart);
        assertEquals(2, notes.size());
        for (TSPitchInfo note : notes) {
            // The microphone sings 440 Hz throughout, so only note 69 (A4) may pass and A#4 (70)
            // must fail.
            assertEquals(note.getNote() == 69, note.isPast);
        }
        engine.release();
    }

    @Test
    public void stabilityFollowsTheLevelAndSilenceEndsTheVoice() throws Exception {
        // a quiet tone, the same tone 8 times louder (+18 dB), then silence
        mic(new double[]{300, 0.05, 0.4}, new double[]{300, 0.4, 0.4}, new double[]{0, 0, 1});
        final StabilityEngine engine = new StabilityEngine();
        final CountDownLatch silent = new CountDownLatch(1);
        engine.setTsStabilityDataCallback(new StabilityEngine.TSStabilityDataCallback() {
            public void stabilityDidGenData(TSStabilityPoint aPoint) {
                // Points come in time order, so the first one past 0.9 s means the tone has ended
                // and silence is being reported.
                if (aPoint.time > 0.9f) {
                    silent.countDown();
                }
            }
        });
        engine.startWithPath(new File(tmp.getRoot(), "stability.mp3").getPath());
        await(silent);
        engine.stop();
        float jump = 0, steady = 0;
        // The loop runs over a copy of the engine's point list.
        for (TSStabilityPoint p : new ArrayList<TSStabilityPoint>(engine.convertedPoints)) {
            // Volume must be positive only while there is sound, which ends at 0.8 s, with a
            // little slack up to 0.82 s.
            assertEquals(p.time < 0.82f, p.volume > 0);
            jump = Math.max(jump, p.fluctuation);
            // The steady windows leave out the step at 0.4 s and the fade at the end, so only the
            // jump falls outside them.
            if (p.time < 0.4f || p.time > 0.65f && p.time < 0.79f) {
                steady = Math.max(steady, Math.abs(p.fluctuation));
            }
        }
        assertTrue("jump " + jump, jump > 10);
        assertTrue("steady " + steady, steady < 1);
    }

    @Test
    public void mainFrequencyGivesTheSungNoteOrMute() throws Exception {
        // 220 Hz is A3, note 57 by 69 + 12·log2(220/440), followed by one second of silence.
        mic(new double[]{220, 0.5, 0.5}, new double[]{0, 0, 1});
        final List<Float> notes = new ArrayList<Float>();
        final float[] muteNote = new float[1];
        final CountDownLatch mute = new CountDownLatch(1);
        TSMainFreEngine engine = new TSMainFreEngine();
        engine.setTsMainFreDataCallback(new TSMainFreEngine.TSMainFreDataCallback() {
            public void mainFreDidGenData(float aTime, float aMainNote, Boolean aIsMute) {
                if (aIsMute) {
                    muteNote[0] = aMainNote;
                    mute.countDown();
                } else if (aTime > 0.1f) {
                    notes.add(aMainNote);
                }
            }
        });
        engine.startJni();
        await(mute);
        engine.stopJni();
        // A frame judged mute reports negative infinity as its note.
        assertEquals(Float.NEGATIVE_INFINITY, muteNote[0], 0);
        assertTrue(notes.size() > 10);
        for (float note : notes) {
            assertEquals(57, note, 0.1);
        }
    }

    @Test
    public void breathEngineMeasuresTheHeldSound() throws Exception {
        // 0.3 s of silence, 1.2 s of a 200 Hz tone at 0.3 of full scale, then 2 s of silence, so
        // the held sound has a known start and length.
        mic(new double[]{0, 0, 0.3}, new double[]{200, 0.3, 1.2}, new double[]{0, 0, 2});
        final float[] result = new float[4];
        final float[] voiceStart = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        AudioEngine engine = new AudioEngine();
        engine.setOnAudioEngineTimerCallback(new AudioEngine.OnAudioEngineTimerCallback() {
            public void engineTimerCallback(float aCurTime, float aTotalTime, float aValidTime) {
                voiceStart[0] = aValidTime;
            }
        });
        engine.setOnAudioFrameResultCallback(new AudioEngine.OnAudioFrameResultCallback() {
            public void frameResultCallback(float aDuration, float aStability, float aStrength, int aGroups) {
                result[0] = aDuration;
                result[1] = aStability;
                result[2] = aStrength;
                result[3] = aGroups;
                done.countDown();
            }
        });
        File out = new File(tmp.getRoot(), "breath.m4a");
        engine.start(out.getPath(), 10, 0.03f);
        await(done);
        // The measured duration should match the 1.2 s tone to within 0.04 s.
        assertEquals(1.2f, result[0], 0.04f);
        assertTrue(result[1] > 0.95f);
        // 0.3 of full scale is 76.8 dB, -13.5 dBFS: 36.5 above -50 dBFS
        assertEquals(36.5f, result[2], 0.5f);
        assertEquals(40, result[3], 1);
        // The start of valid sound should be the 0.3 s of leading silence, within 0.031 s.
        assertEquals(0.3f, voiceStart[0], 0.031f);
        // 44 + 2 × 44100 × 1.5 bytes is a header plus 1.5 s of 16-bit mono, so the recording must
        // have kept more than the tone itself.
        assertTrue(out.length() > 44 + 2 * 44100 * 1.5);
        engine.release();
    }

    @Test
    public void recorderKeepsWhatItHeardAndSpacesItsVolumePoints() throws Exception {
        // The bytes of the generated WAV are kept so the recording can be compared with them byte
        // for byte.
        byte[] heard = Files.readAllBytes(mic(new double[]{330, 0.5, 1.5}).toPath());
        final List<Float> points = new ArrayList<Float>();
        final CountDownLatch complete = new CountDownLatch(1);
        TSRecorder recorder = new TSRecorder();
        recorder.setOnVolPoint(new TSRecorder.OnVolPoint() {
            public void recordVolPointCallback(float aCurTime, float aDbPercent) {
                points.add(aCurTime);
            }
        });
        recorder.setOnRecordComplete(new TSRecorder.OnRecordComplete() {
            public void recordCompleteCallback() {
                complete.countDown();
            }
        });
        File out = new File(tmp.getRoot(), "answer.aac");
        recorder.recoderWithPath(out.getPath(), 1.0f);
        await(complete);
        // one point at the start, the next only after 0.7 s
        assertEquals(2, points.size());
        assertTrue(points.get(1) - points.get(0) > 0.7f);
        byte[] kept = Files.readAllBytes(out.toPath());
        assertTrue(kept.length >= 44 + 2 * 44100);
        // The first second of samples after the 44-byte header must come through unchanged: 88200
        // bytes.
        for (int i = 44; i < 44 + 2 * 44100; i++) {
            assertEquals(heard[i], kept[i]);
        }
    }

    @Test
    public void skillEngineReportsTheLevel() throws Exception {
        mic(new double[]{330, 0.5, 1});
        final List<Float> levels = new ArrayList<Float>();
        // Waiting for five level reports makes sure the third one exists before it is read.
        final CountDownLatch some = new CountDownLatch(5);
        SkillEngine engine = new SkillEngine();
        engine.setOnSkillApplyGenData(new SkillEngine.OnSkillApplyGenData() {
            public void skillApplyGenData(float db) {
                levels.add(db);
                some.countDown();
            }
        });
        engine.startWithTarget(new File(tmp.getRoot(), "skill.m4a").getPath());
        await(some);
        engine.stop();
        // RMS of a 0.5 sine: 11585 → 81.3 dB
        assertEquals(81.3f, levels.get(2), 0.2f);
    }

    @Test
    public void muteCheckSetsTheLevelTheEnginesTakeForSilence() throws Exception {
        // a room humming at -43 dB of full scale (0.01 of it), above the level taken before any check
        mic(new double[]{100, 0.01, 4});
        final float[] check = new float[2];
        final CountDownLatch done = new CountDownLatch(1);
        TSAEConfig config = new TSAEConfig();
        config.setOnCheckMuteTimerCallback(new TSAEConfig.OnCheckMuteTimerCallback() {
            public void checkTimerCallback(float aCurTime, float aTotalTime) {
                check[1] = aTotalTime;
            }
        });
        config.setOnCheckResultCallback(new TSAEConfig.OnCheckResultCallback() {
            public void checkResultCallback(float aMuteDB, boolean aIsMic) {
                check[0] = aIsMic ? aMuteDB : -1;
                // The measured level is applied at once, so the engine started next judges silence
                // against it.
                TSAEConfig.setDeviceMuteDB(aMuteDB, aIsMic);
                done.countDown();
            }
        });
        // Mute checking is done in microphone mode; finally switches it back off.
        TSAEConfig.setAudioEngineIsMic(true);
        try {
            config.startCheckMuteDB(true);
            await(done);
            // The check should report a total length of 3 s.
            assertEquals(3, check[1], 0);
            // A sine peaking at 0.01 of full scale is -40 dBFS at its peak and about -43 dBFS as
            // RMS, since 0.01/√2 gives 20·log10 ≈ -43.
            assertEquals(-43.0f, check[0], 0.5f);
            // the same hum is silence now
            final List<Boolean> mutes = new ArrayList<Boolean>();
            final CountDownLatch heard = new CountDownLatch(3);
            TSMainFreEngine engine = new TSMainFreEngine();
            engine.setTsMainFreDataCallback(new TSMainFreEngine.TSMainFreDataCallback() {
                public void mainFreDidGenData(float aTime, float aMainNote, Boolean aIsMute) {
                    mutes.add(aIsMute);
                    heard.countDown();
                }
            });
            engine.startJni();
            await(heard);
            engine.stopJni();
            // With the measured level set, the same hum is now below the threshold, so the first
            // three frames must all be mute.
            assertEquals("[true, true, true]", mutes.subList(0, 3).toString());
        } finally {
            // Puts back the level and mode that device() sets, so later tests do not hear this
            // room as silence.
            TSAEConfig.setDeviceMuteDB(-50, true);
            TSAEConfig.setAudioEngineIsMic(false);
            config.release();
        }
    }

    @Test
    public void aRecordingReportsOneStopWithItsFile() throws Exception {
        final List<String> stopped = new ArrayList<String>();
        // MediaManager is a shared singleton, so the listener set here stays in place until
        // release in finally.
        MediaManager._ins().setListener(new MediaManager.MediaListener() {
            @Override
            protected void onAction(MediaActionEnum actionEnum) {
            }

            @Override
            protected void onComplete(String path) {
                stopped.add(path);
            }
        });
        try {
            // Starting a recording must not report completion yet.
            MediaManager._ins().record(false);
            assertTrue(stopped.isEmpty());
            // Stopping must report exactly one completion, with the path of a file that exists.
            MediaManager._ins().stopRecord();
            assertEquals(1, stopped.size());
            assertTrue(new File(stopped.get(0)).exists());
        } finally {
            // Releasing the singleton even when an assertion fails stops this test's recording and
            // listener from reaching later tests.
            MediaManager._ins().release();
        }
    }
}
