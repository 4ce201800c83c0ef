// Stand-in for androidndkgif's GifEncoder (a native library, not served here): written from the
// app's calls, in plain Java.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes an animated GIF: a fixed 256-colour palette (a 6x6x6 colour cube, then greys), looping
 * forever (the loop count is the byte at offset 797), one LZW-compressed image per frame.
 */
public class GifEncoder {

    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST
    }

    public OutputStream out;
    public int width;
    public int height;

    /**
     * The encoding type is ignored and the enum holds a single value, whereas androidndkgif offers
     * several types and chooses its native encoder by them.
     */
    public void init(int width, int height, String path, EncodingType encodingType) throws IOException {
        this.width = width;
        this.height = height;
        out = new BufferedOutputStream(new FileOutputStream(path));
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        out.write(0xF7); // global colour table of 256 entries
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            int[] rgb = paletteColor(i);
            out.write(rgb[0]);
            out.write(rgb[1]);
            out.write(rgb[2]);
        }
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
    }

    public static int[] paletteColor(int index) {
        if (index < 216) {
            return new int[]{(index / 36) * 51, ((index / 6) % 6) * 51, (index % 6) * 51};
        }
        int grey = (index - 216) * 255 / 39;
        return new int[]{grey, grey, grey};
    }

    public static int paletteIndex(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        if (Math.abs(r - g) < 8 && Math.abs(g - b) < 8) {
            return 216 + ((r + g + b) / 3) * 39 / 255;
        }
        return ((r + 25) / 51) * 36 + ((g + 25) / 51) * 6 + (b + 25) / 51;
    }

    /** Adds the bitmap (scaled to the GIF's size if needed) shown for delayMs milliseconds. */
    public boolean encodeFrame(Bitmap bitmap, int delayMs) throws IOException {
        Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap
                : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x04});
        writeShort(delayMs / 10);
        out.write(0);
        out.write(0);
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0);
        out.write(8);
        writeLzw(pixels);
        return true;
    }

    /** GIF LZW with an 8-bit code start, in sub-blocks of at most 255 bytes. */
    public void writeLzw(int[] pixels) throws IOException {
        final int clearCode = 256;
        final int endCode = 257;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        HashMap<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int nextCode = 258;
        long bitBuffer = 0;
        int bitCount = 0;
        int[] pending = {clearCode};
        int prefix = -1;
        for (int i = 0; i <= pixels.length; i++) {
            int[] codes;
            if (i == pixels.length) {
                codes = prefix < 0 ? new int[]{endCode} : new int[]{prefix, endCode};
            } else {
                int index = paletteIndex(pixels[i]);
                if (prefix < 0) {
                    prefix = index;
                    continue;
                }
                Integer found = table.get((prefix << 8) | index);
                if (found != null) {
                    prefix = found;
                    continue;
                }
                codes = new int[]{prefix};
                if (nextCode < 4096) {
                    table.put((prefix << 8) | index, nextCode++);
                }
                prefix = index;
            }
            for (int code : concat(pending, codes)) {
                bitBuffer |= ((long) code) << bitCount;
                bitCount += codeSize;
                while (bitCount >= 8) {
                    data.write((int) (bitBuffer & 0xFF));
                    bitBuffer >>>= 8;
                    bitCount -= 8;
                }
            }
            pending = new int[0];
            if (nextCode == 4096) {
                table.clear();
                nextCode = 258;
                // the clear code goes out at the current size, then codes start at 9 bits again
                bitBuffer |= ((long) clearCode) << bitCount;
                bitCount += codeSize;
                codeSize = 9;
            } else if (nextCode > (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
        }
        while (bitCount > 0) {
            data.write((int) (bitBuffer & 0xFF));
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
        byte[] bytes = data.toByteArray();
        for (int start = 0; start < bytes.length; start += 255) {
            int length = Math.min(255, bytes.length - start);
            out.write(length);
            out.write(bytes, start, length);
        }
        out.write(0);
    }

    public static int[] concat(int[] a, int[] b) {
        int[] all = new int[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    public void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    public void close() {
        try {
            out.write(0x3B);
            out.close();
        } catch (IOException ignored) {
        }
    }
}
