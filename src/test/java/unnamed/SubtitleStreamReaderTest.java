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
public class SubtitleStreamReaderTest {

    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nCafé déjà vu\n";
    private static final String VTT = "WEBVTT\n\n1\n00:00:01.000 --> 00:00:02.000\nCafé déjà vu\n";

    @Test
    public void srtIsConvertedFromTheCharsetItsBytesShow() throws IOException {
        byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        assertEquals(VTT, convert("latin1.srt", SRT.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(VTT, convert("utf8.srt", SRT.getBytes(StandardCharsets.UTF_8)));
        assertEquals(VTT, convert("bom.srt", concat(bom, SRT.getBytes(StandardCharsets.UTF_8))));
        byte[] utf16 = ("\uFEFF" + SRT).getBytes(StandardCharsets.UTF_16LE);
        assertEquals(VTT, convert("utf16.srt", utf16));
    }

    private static String convert(String name, byte[] content) throws IOException {
        File srt = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(srt)) {
            out.write(content);
        }
        String vtt = MediaTitleHelper.convertSrtToVtt(srt.getAbsolutePath());
        return new String(Files.readAllBytes(new File(vtt).toPath()), StandardCharsets.UTF_8)
                .replace(System.lineSeparator(), "\n");
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
