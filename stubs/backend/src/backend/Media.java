// Backend stand-in: placeholder bytes for the media names its seed data hands out (solid PNG, short WAV tone, one-note MIDI, text).
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class Media {

    private Media() {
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
                return wav();
            case "video":
                return mp4();
            default:
                if (name.toLowerCase().endsWith(".mid")) {
                    return midi();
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

    /** One second of a 440 Hz tone, 16-bit mono PCM at 16 kHz. */
    private static byte[] wav() {
        int rate = 16000, n = rate;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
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

    /** A one-track MIDI at 120 bpm: A3 (220 Hz) held from 0 to 0.8 s, inside the 1 s tone the beat is. */
    private static byte[] midi() {
        ByteBuffer b = ByteBuffer.allocate(14 + 8 + 20).order(ByteOrder.BIG_ENDIAN);
        b.put("MThd".getBytes(StandardCharsets.US_ASCII)).putInt(6).putShort((short) 0).putShort((short) 1).putShort((short) 480);
        b.put("MTrk".getBytes(StandardCharsets.US_ASCII)).putInt(20);
        b.put(new byte[]{0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, // tempo 500000 us a beat
                0, (byte) 0x90, 57, 100, // note on
                (byte) 0x86, 0x00, (byte) 0x80, 57, 0, // 768 ticks (0.8 s) later, note off
                0, (byte) 0xFF, 0x2F, 0}); // end of track
        return b.array();
    }
}
