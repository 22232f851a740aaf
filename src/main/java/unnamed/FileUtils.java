package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class FileUtils
{
    /**
     * Returns null when there is no dot; a leading dot gives "", as ".x" becomes "".
     */
    public static String getNameWithoutExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex >= 0) {
            return fileName.substring(0, dotIndex);
        }
        return null;
    }

    /**
     * 获取扩展名
     */
    public static String getExtension(String path) {
        if (path != null) {
            int dot = path.lastIndexOf(".");
            if ((dot > 0) && (dot < (path.length() - 1))) {
                return path.substring(dot + 1);
            }
        }
        return "";
    }

    /**
     * Fingerprint is file size plus the 64-bit little-endian sums of the first and last 64 KiB;
     * files of 64 KiB or less use the whole file for both. Returns null on I/O failure.
     */
    public static String computeQuickHash(File file) {
        String quickHash = null;
        long size = 0L;
        long head = 0L;
        long tail = 0L;
        long chunkSizeForFingerprint = 65536;
        FileInputStream fis = null;
        FileChannel fileChannel = null;
        try {
            long fileSize = file.length();
            long pos = 0;

            size = Math.min(chunkSizeForFingerprint, fileSize);
            fis = new FileInputStream(file);

            fileChannel = fis.getChannel();
            ByteBuffer captureHeader = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            head = sumLongs(captureHeader);

            // The tail buffer matches the head size, so the read loop stops when it fills or at
            // end of file.
            ByteBuffer captureTail = ByteBuffer.allocateDirect((int) size);
            pos = Math.max(fileSize - chunkSizeForFingerprint, 0);
            int read;
            while ((read = fileChannel.read(captureTail, pos)) > 0) {
                pos += read;
            }
            captureTail.flip();
            tail = sumLongs(captureTail);
            quickHash = String.format("%016x", fileSize + head + tail);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(fileChannel);
            CursorUtils.closeQuietly(fis);
        }
        return quickHash;
    }

    /**
     * Trailing bytes that do not fill a whole 8-byte long are ignored, and the sum wraps on
     * overflow.
     */
    private static long sumLongs(ByteBuffer buffer) {
        LongBuffer longs = buffer.order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
        long sum = 0L;
        while (longs.hasRemaining()) {
            sum += longs.get();
        }
        return sum;
    }

    /*
     * Names made from paths: a path turned into a name that is safe both as one URL path segment of
     * the stream server and as a file name, and the folder that holds converted subtitles.
     */

    /**
     * Keeps letters, digits, '.' and '-'; every other byte of the UTF-8 form (including '_' and
     * '/') becomes '_' and two hex digits, so two different paths never give the same name.
     */
    public static String encodePath(String path) {
        StringBuilder name = new StringBuilder();
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-') {
                name.append((char) c);
            } else {
                name.append('_').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 0xf, 16));
            }
        }
        return name.toString();
    }

    /** The same name as {@link #encodePath(String)}, used for cache files. */
    public static String toSafeFileName(String path) {
        return encodePath(path);
    }

    /** "subtitles" in the app's cache folder (external when there is one). */
    public static File getSubtitleCacheDir(Context context) {
        return new File(StoragePaths.getCachePath(context), "subtitles");
    }
}
