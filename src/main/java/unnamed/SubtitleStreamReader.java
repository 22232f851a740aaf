package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Opens a subtitle file as text in the charset its bytes show: a byte-order mark (UTF-8,
 * UTF-16), else UTF-8 when the bytes are valid UTF-8, else the declared charset, else
 * ISO-8859-1.
 */
public class SubtitleStreamReader {

    public Reader open(InputStream in, String declaredCharset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        byte[] bytes = out.toByteArray();

        if (startsWith(bytes, 0xEF, 0xBB, 0xBF)) {
            return reader(bytes, 3, StandardCharsets.UTF_8);
        }
        if (startsWith(bytes, 0xFE, 0xFF)) {
            return reader(bytes, 2, StandardCharsets.UTF_16BE);
        }
        if (startsWith(bytes, 0xFF, 0xFE)) {
            return reader(bytes, 2, StandardCharsets.UTF_16LE);
        }
        if (isUtf8(bytes)) {
            return reader(bytes, 0, StandardCharsets.UTF_8);
        }
        if (declaredCharset != null && Charset.isSupported(declaredCharset)) {
            return reader(bytes, 0, Charset.forName(declaredCharset));
        }
        return reader(bytes, 0, StandardCharsets.ISO_8859_1);
    }

    private static boolean startsWith(byte[] bytes, int... prefix) {
        if (bytes.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if ((bytes[i] & 0xFF) != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean isUtf8(byte[] bytes) {
        try {
            StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    private static Reader reader(byte[] bytes, int offset, Charset charset) {
        return new InputStreamReader(
                new ByteArrayInputStream(bytes, offset, bytes.length - offset), charset);
    }
}
