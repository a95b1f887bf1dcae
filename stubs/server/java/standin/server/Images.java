// Stand-in for the airline's server, used by the tests and the start. Not the real service.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * PNG pictures drawn pixel by pixel and encoded with java.util.zip, so no fonts or display are
 * needed: the promotion banner (a colour from the id, with the id written in it) and the boarding
 * pass barcode (the bits of its text as a square of dots).
 */
final class Images {

    /** Digits 0-9 in a 3x5 pixel font, row by row. */
    private static final String[] DIGITS = {
        "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private Images() {
    }

    static byte[] promotion(int id) {
        String text = Long.toString(Math.abs((long) id));
        int w = 240, h = 120, scale = Math.min(8, (w - 16) / (text.length() * 4 - 1));
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0x202020 | (id * 0x9E3779B1 & 0x7F7F7F));
        int x = (w - (text.length() * 4 - 1) * scale) / 2, y = (h - 5 * scale) / 2;
        for (char c : text.toCharArray()) {
            String glyph = DIGITS[c - '0'];
            for (int i = 0; i < 15; i++) {
                if (glyph.charAt(i) == '1') {
                    fill(px, w, x + (i % 3) * scale, y + (i / 3) * scale, scale, 0xFFFFFF);
                }
            }
            x += 4 * scale;
        }
        return png(w, h, px);
    }

    /** A square code of the text's bits, framed by a solid border. */
    static byte[] barcode(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int bits = data.length * 8, side = (int) Math.ceil(Math.sqrt(bits)), module = 6;
        int size = (side + 6) * module;
        int[] px = new int[size * size];
        java.util.Arrays.fill(px, 0xFFFFFF);
        for (int i = 0; i < side + 4; i++) {
            for (int[] at : new int[][] {{i, 0}, {i, side + 3}, {0, i}, {side + 3, i}}) {
                fill(px, size, (at[0] + 1) * module, (at[1] + 1) * module, module, 0);
            }
        }
        for (int i = 0; i < bits; i++) {
            if ((data[i / 8] >> (7 - i % 8) & 1) == 1) {
                fill(px, size, (i % side + 3) * module, (i / side + 3) * module, module, 0);
            }
        }
        return png(size, size, px);
    }

    private static void fill(int[] px, int width, int x, int y, int side, int rgb) {
        for (int dy = 0; dy < side; dy++) {
            for (int dx = 0; dx < side; dx++) {
                px[(y + dy) * width + x + dx] = rgb;
            }
        }
    }

    /** 8-bit RGB PNG, no filtering. */
    static byte[] png(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = rgb[y * w + x];
                        z.write(c >> 16 & 0xFF);
                        z.write(c >> 8 & 0xFF);
                        z.write(c & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(file);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(header);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return file.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
