/*
 * Picks a handler for a media URL and, for YouTube watch and Vimeo links, rewrites the URL before
 * handing it off. resolve() stores the source's url and title, classifies the URL and records
 * which handler to use; deliver() then passes the stored URL to that handler with a
 * caller-supplied callback. All state lives in one lazily created shared instance, so resolve must
 * come before deliver, and a later resolve overwrites the earlier URL, title and handler. cancel()
 * clears each of the three handlers.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class VideoUrlResolver {

	private final static String logTag = "aex";

	private static VideoUrlResolver instance;
	private YoutubeParser youtubeResolver;
	private VimeoParser vimeoResolver;
	private DirectUrlParser directResolver;
	/**
	 * Handler chosen by the last resolve; null until one is chosen, which makes deliver return
	 * without doing anything.
	 */
	private ResolveCallback resolver;

	private String url,title;

	public static VideoUrlResolver getInstance() {
		if (instance == null) {
			instance = new VideoUrlResolver();
		}
		return instance;
	}

	private VideoUrlResolver() {
		initResolvers();
	}

	public VideoUrlResolver resolve(Source source) {
		// A null source or empty URL leaves the previous URL, title and handler untouched.
		if(source==null|| TextUtils.isEmpty(source.url)){
			return this;
		}
		this.url=source.url;
		this.title=source.title;

		Log.d(logTag,"url == "+url);
		if (isYoutubeUrl(url)) {
			resolveYoutube(url);
		} else if(isVimeoUrl(url)){
			resolveVimeo(url);
		} else {
			resolver = directResolver;
			// The title is handed to the direct handler as its referer.
			directResolver.setReferer(title);
		}
		return this;
	}

	private void initResolvers() {
		if (youtubeResolver == null)
			youtubeResolver = new YoutubeParser();
		if (vimeoResolver == null) {
            vimeoResolver = new VimeoParser();
        }

		if (directResolver == null)
			directResolver = new DirectUrlParser();
	}

	private void resolveYoutube(String url) {
		if (isYoutubeWatchUrl(url)) {
			List<String> vids = Uri.parse(url).getQueryParameters("v");
			if (vids != null && vids.size() > 0) {
				this.url = "https://m.youtube.com/watch?v=" + vids.get(0);
			}

			// Only watch URLs select the YouTube handler; other YouTube or googlevideo URLs leave
			// the handler as it was.
			resolver = youtubeResolver;
		}
	}

	private void resolveVimeo(String url) {
		try
		{
			String path = new URL(url).getPath();

			if(path != null)
			{
				StringBuffer stringBuffer = new StringBuffer();

				// keep only the digits of the path, which form the video id
				for(int i =0; i<path.length(); i++)
				{
					char c = path.charAt(i);

					if(c >= '0' && c <= '9')
					{
						stringBuffer.append(c);
					}
				}

				Log.i("vimeovideoid=",stringBuffer.toString());

				this.url = "https://vimeo.com/" + stringBuffer.toString();
			}

		}

		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		// Set even when the URL cannot be parsed, in which case the URL stays as given.
		resolver = vimeoResolver;
	}

	private boolean isYoutubeUrl(String url) {
		return url != null && url.contains("youtube.com/") || url.contains("googlevideo.com");
	}

	private boolean isYoutubeWatchUrl(String url) {
		// googlevideo.com URLs never count as watch URLs, even with a watch query.
		return url != null && url.contains("youtube.com/watch?") && !url.contains("googlevideo.com");
	}

	private boolean isVimeoUrl(String url){
		return url != null && (url.startsWith("https://player.vimeo.com/video/")||url.startsWith("https://player.vimeo.com/"));
	}

	public void deliver(SearchCallback callback) {
		if (resolver == null)
		    return;
		resolver.onResolved(url, callback);
	}

	public void cancel() {

		if (youtubeResolver != null)
			youtubeResolver.clear();
		if (vimeoResolver != null)
			vimeoResolver.clear();
		if (directResolver != null)
			directResolver.clear();

	}
	public static class Source{
		public Source(String url, String title) {
			this.url = url;
			this.title = title;
		}
		public Source(){

		}
		public String url,title;
	}
}
