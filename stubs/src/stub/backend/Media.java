// Part of the stand-in backend (see StubBackend): placeholder media generated in code at start.
package stub.backend;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Solid-colour PNGs, a short WAV tone used for every media URL, and a placeholder APK. */
final class Media {
    private static final int[] PALETTE = {0xE57373, 0xF06292, 0xBA68C8, 0x7986CB, 0x4FC3F7, 0x4DB6AC, 0x81C784, 0xFFB74D, 0xA1887F, 0x90A4AE};
    private final Map<Integer, byte[]> pngs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();
    final byte[] wav = tone();

    Media() {
        System.setProperty("java.awt.headless", "true");
        for (int i = 0; i < PALETTE.length; i++) png(i); // generated once, at start
    }

    /** The PNG for a path: the colour is picked from the path, so each cover looks a little different. */
    byte[] pngFor(String path) { return png(Math.floorMod(path.hashCode(), PALETTE.length)); }

    private byte[] png(int index) {
        return pngs.computeIfAbsent(index, i -> {
            BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, PALETTE[i]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                if (!ImageIO.write(img, "png", out)) throw new IOException("no PNG writer");
            } catch (IOException e) { throw new UncheckedIOException(e); }
            return out.toByteArray();
        });
    }

    /** Two seconds of a quiet 440 Hz tone: 8 kHz, 8-bit mono PCM WAV. */
    private static byte[] tone() {
        int rate = 8000, samples = rate * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) b.put((byte) (128 + 20 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    /** A small zip standing in for the APK of a version; its bytes (and MD5) depend on the version. */
    byte[] apk(String versionName, int versionCode) {
        return apks.computeIfAbsent(versionCode + "/" + versionName, k -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry e = new ZipEntry("README.txt");
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(("Placeholder package from the stand-in backend, version " + versionName
                        + " (" + versionCode + "). Not installable.\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            } catch (IOException ex) { throw new UncheckedIOException(ex); }
            return out.toByteArray();
        });
    }

    static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
}
