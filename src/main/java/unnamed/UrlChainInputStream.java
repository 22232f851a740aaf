/*
 * Reads several URLs one after another as a single InputStream. The constructor copies the URL
 * list and opens the first one. Reads pass through to the current stream; when it ends, openNext
 * closes it and opens the next URL. When the URLs run out, currentStream becomes null, and read
 * reports that as end of stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class UrlChainInputStream extends InputStream
{
    private final Vector<String> urlQueue = new Vector<String>();
    private Enumeration<String> urlEnumeration;
    private InputStream currentStream;

    public UrlChainInputStream(ArrayList<String> urls) throws IOException
    {
        urlQueue.addAll(urls);
        // The enumeration walks the private copy, so later changes to the caller's list do not
        // change the sequence.
        urlEnumeration = urlQueue.elements();
        // An error opening the first URL reaches the caller, as an error opening a later one
        // reaches read().
        openNext();
    }

    public void openNext() throws IOException
    {
        // Closing before moving on means at most one URL stream is open at a time.
        if (currentStream != null)
        {
            currentStream.close();
        }

        if (urlEnumeration.hasMoreElements())
        {
            URL url = new URL(urlEnumeration.nextElement());
            currentStream = url.openStream();
            if (currentStream == null)
            {
                throw new NullPointerException("Cannot unit a null inputStream !");
            }
        }
        else
        {
            // Null marks the chain as used up; each read method checks it first.
            currentStream = null;
        }
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException
    {
        if (currentStream == null)
        {
            return -1;
        }

        if (buffer == null)
        {
            throw new NullPointerException();
        }
        else if (off < 0 || len < 0 || len > buffer.length - off)
        {
            throw new IndexOutOfBoundsException();
        }
        else if (len == 0)
        {
            return 0;
        }

        int result = currentStream.read(buffer, off, len);
        // Zero or a negative result is taken as the end of this URL: the next one is opened and
        // the read is retried by recursion, one stack frame per stream that ends.
        if (result > 0)
        {
            return result;
        }
        else
        {
            openNext();
            return read(buffer, off, len);
        }
    }

    @Override
    public int read() throws IOException
    {
        if (currentStream == null)
        {
            return -1;
        }

        int result = currentStream.read();
        if (result != -1)
        {
            return result;
        }
        else
        {
            openNext();
            // Same move-on-and-retry as the array read, for a single byte.
            return read();
        }
    }

    @Override
    public int available() throws IOException
    {
        if (currentStream == null)
        {
            return 0;
        }

        // Counts only what the current stream has ready, not what the remaining URLs hold.
        return currentStream.available();
    }

    @Override
    public void close() throws IOException
    {
        do
        {
            openNext();
        } while (currentStream != null);
    }
}
