/*
 * Turns typed text into a URL. Input starting with a known scheme or prefix is kept with that
 * prefix lowercased, and a bare web address gets a guessed scheme. Anything else becomes a search
 * URL when asked for, or "".
 */
package unnamed;

import android.util.Patterns;
import android.webkit.URLUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解决URL中的空格问题
 */
public class UrlFixer {

    public static String searchFormat = "%s";

    /**
     * Case-insensitive; group 1 is the matched prefix and group 2 everything after it.
     */
    private static Pattern urlPattern = Pattern.compile("(?i)" + "((?:http|https|file)://" + "|(?:inline|data|about|javascript):" + "|(?:.*:.*@)" + ")(.*)");

    public static String fixUrl(String userInput, Boolean searchIfNotUrl, String searchEngine) {
        userInput = userInput.trim();
        final boolean hasSpace = userInput.contains(" ");
        Matcher matcher = urlPattern.matcher(userInput);
        if (matcher.matches()) {
            String scheme = matcher.group(1);
            String lcScheme = scheme.toLowerCase();
            if (!lcScheme.equals(scheme)) {
                userInput = lcScheme + matcher.group(2);
            }
            if (hasSpace && Patterns.WEB_URL.matcher(userInput).matches()) {
                // Spaces become %20 only when the whole string still passes Patterns.WEB_URL.
                userInput = userInput.replace(" ", "%20");
            }
            return userInput;
        }
        // Input with a space is never guessed as a web address, so "foo bar" goes on to the search
        // case.
        if (!hasSpace && Patterns.WEB_URL.matcher(userInput).matches()) {
            return URLUtil.guessUrl(userInput);
        }
        if (searchIfNotUrl) {
            return URLUtil.composeSearchUrl(userInput, searchEngine, searchFormat);
        }
        return "";
    }

}
