// Backend stand-in: placeholder bytes for the media names its seed data hands out (solid PNG, short WAV tone, one-note MIDI, text;
// a course step's sound and MIDI hold the notes the step names).
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

final class Media {

    /** A step's notes: this lead-in, then each note for NOTE seconds, then TAIL seconds, at 120 bpm (480 ticks a beat). */
    private static final float LEAD = 3, NOTE = 1, TAIL = 0.5f;
    private static final List<String> SOLFEGE = Arrays.asList("do", "re", "mi", "fa", "sol", "la", "si");
    private static final int[] SCALE = {60, 62, 64, 65, 67, 69, 71};
    /** The names of the seed courses' step sounds and MIDIs -> the MIDI notes the step names. */
    private static Map<String, int[]> stepNotes;

    private Media() {
    }

    /**
     * The notes of the course step whose sound or MIDI has this name, else null. A step names its
     * notes in its lyrics, in solfège from middle C ("do re mi fa sol").
     */
    private static synchronized int[] stepNotes(Store s, String name) throws IOException {
        if (stepNotes == null) {
            stepNotes = new HashMap<>();
            for (JSONObject t : Json.list(Json.read(new File(s.data, "trains.json")).optJSONArray("trains"))) {
                JSONObject info = t.optJSONObject("trainInfo");
                for (JSONObject step : Json.list(info == null ? null : info.optJSONArray("step"))) {
                    for (JSONObject a : Json.list(step.optJSONArray("action"))) {
                        String lyrics = a.optString("lyrics").trim().toLowerCase();
                        if (a.optString("mid").isEmpty() || lyrics.isEmpty()) {
                            continue;
                        }
                        String[] words = lyrics.split("\\s+");
                        int[] notes = new int[words.length];
                        int known = 0;
                        for (String w : words) {
                            if (SOLFEGE.contains(w)) {
                                notes[known++] = SCALE[SOLFEGE.indexOf(w)];
                            }
                        }
                        if (known < words.length) {
                            continue;
                        }
                        stepNotes.put(a.optString("mid"), notes);
                        for (int i = 0; i < a.optJSONArray("audio").length(); i++) {
                            stepNotes.put(a.optJSONArray("audio").optString(i), notes);
                        }
                    }
                }
            }
        }
        return stepNotes.get(name);
    }

    /** "image", "audio", "video" or "text" for a media file name, else null. */
    static String kind(String name) {
        String n = name.toLowerCase();
        if (n.contains(" ") || n.contains("\n")) {
            return null;
        }
        if (n.matches(".*\\.(png|jpg|jpeg|webp|gif)")) {
            return "image";
        }
        if (n.matches(".*\\.(mp3|m4a|aac|wav|amr)")) {
            return "audio";
        }
        if (n.matches(".*\\.(mp4|3gp)")) {
            return "video";
        }
        return n.matches(".*\\.(lrc|txt|mid)") ? "text" : null;
    }

    static byte[] placeholder(Store s, String name) throws IOException {
        String kind = kind(name);
        if (kind == null || !s.seedMedia.contains(name)) {
            return null;
        }
        switch (kind) {
            case "image":
                return png(name);
            case "audio":
                return wav(stepNotes(s, name));
            case "video":
                return mp4();
            default:
                if (name.toLowerCase().endsWith(".mid")) {
                    return midi(stepNotes(s, name));
                }
                return ("placeholder " + name + "\n").getBytes(StandardCharsets.UTF_8);
        }
    }

    /** A 64x64 image in one colour taken from the name, so different names look different. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * The notes' sound (silence for the lead-in, each note's tone for its time, silence for the
     * tail), 16-bit mono PCM at 16 kHz; with no notes, one second of a 440 Hz tone.
     */
    private static byte[] wav(int[] notes) {
        int rate = 16000, n = notes == null ? rate : (int) ((LEAD + notes.length * NOTE + TAIL) * rate);
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            int k = notes == null ? -1 : (int) Math.floor(((float) i / rate - LEAD) / NOTE);
            double hz = notes == null ? 440 : k >= 0 && k < notes.length ? 440 * Math.pow(2, (notes[k] - 69) / 12.0) : 0;
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return b.array();
    }

    /** An MP4 container with its file-type box and an empty movie header (no frames). */
    private static byte[] mp4() {
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108).order(ByteOrder.BIG_ENDIAN);
        b.putInt(24).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII))
                .putInt(512).put("isom".getBytes(StandardCharsets.US_ASCII)).put("mp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(1000).putInt(0x00010000).putShort((short) 0x0100).putShort((short) 0)
                .putInt(0).putInt(0);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix) {
            b.putInt(v);
        }
        for (int i = 0; i < 6; i++) {
            b.putInt(0);
        }
        b.putInt(2);
        return b.array();
    }

    /**
     * A one-track MIDI at 120 bpm (960 ticks a second): the notes after the lead-in, each held for
     * its time; with no notes, A3 (220 Hz) held from 0 to 0.8 s, inside the 1 s tone the beat is.
     */
    private static byte[] midi(int[] notes) {
        int lead = notes == null ? 0 : (int) (LEAD * 960), length = notes == null ? 768 : (int) (NOTE * 960);
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        t.write(new byte[]{0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20}, 0, 7); // tempo 500000 us a beat
        for (int note : notes == null ? new int[]{57} : notes) {
            delta(t, lead);
            t.write(new byte[]{(byte) 0x90, (byte) note, 100}, 0, 3); // note on
            delta(t, length);
            t.write(new byte[]{(byte) 0x80, (byte) note, 0}, 0, 3); // note off
            lead = 0;
        }
        t.write(new byte[]{0, (byte) 0xFF, 0x2F, 0}, 0, 4); // end of track
        ByteBuffer b = ByteBuffer.allocate(14 + 8 + t.size()).order(ByteOrder.BIG_ENDIAN);
        b.put("MThd".getBytes(StandardCharsets.US_ASCII)).putInt(6).putShort((short) 0).putShort((short) 1).putShort((short) 480);
        b.put("MTrk".getBytes(StandardCharsets.US_ASCII)).putInt(t.size()).put(t.toByteArray());
        return b.array();
    }

    /** A delta time as MIDI writes it: seven bits a byte, the high bit set on all but the last. */
    private static void delta(ByteArrayOutputStream t, int ticks) {
        for (int shift = 21; shift > 0; shift -= 7) {
            if (ticks >> shift != 0) {
                t.write(ticks >> shift & 0x7F | 0x80);
            }
        }
        t.write(ticks & 0x7F);
    }
}
