package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names cache files after a text: the MD5 of the text as 32 lower-case hex digits.
 */
public class HashUtils {

    public String hash(String text) {
        try {
            // A null text throws NullPointerException. Every Java platform must provide MD5, so
            // the catch should not be reached.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A byte formats as two unsigned hex digits, e.g. -1 becomes "ff", so 16 bytes
                // give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
