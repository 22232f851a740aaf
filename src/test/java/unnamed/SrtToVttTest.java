/*
 * Checks that subtitle conversion yields the same UTF-8 WebVTT text whether the source SRT bytes
 * are Latin-1 or UTF-8: each encoding is written to a file in the app's files directory,
 * converted, read back as UTF-8 and compared with one expected string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** SRT files come in many charsets; the VTT made from them is UTF-8 either way. */
@RunWith(RobolectricTestRunner.class)
public class SrtToVttTest {

    /**
     * The accented letters encode to different bytes in Latin-1 and UTF-8, so only a charset taken
     * from the bytes gives matching output.
     */
    private static final String CUES = "\n00:00:01,000 --> 00:00:04,000\nLe café était déjà fermé quand nous sommes arrivés.\n\n"
            + "2\n00:00:05,000 --> 00:00:08,000\nÀ côté, une crêperie très animée nous a accueillis.\n";
    private static final String SRT = "1" + CUES;
    /**
     * "00:00:04,000" becomes "00:00:04.000"; the cue text holds no ",0", so it stays unchanged.
     */
    private static final String VTT = "WEBVTT\n\n1" + CUES.replace(",0", ".0");

    @Test
    public void srtIsConvertedFromTheCharsetItsBytesShow() throws IOException {
        assertEquals(VTT, convert("latin1.srt", SRT.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(VTT, convert("utf8.srt", SRT.getBytes(StandardCharsets.UTF_8)));
    }

    private static String convert(String name, byte[] content) throws IOException {
        File srt = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(srt)) {
            out.write(content);
        }
        String vtt = MediaTitleHelper.convertSrtToVtt(srt.getAbsolutePath());
        // Line separators are normalised so the "\n" in the expected text matches on any platform.
        return new String(Files.readAllBytes(new File(vtt).toPath()), StandardCharsets.UTF_8)
                .replace(System.lineSeparator(), "\n");
    }
}
