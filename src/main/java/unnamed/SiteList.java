/*
 * Builds a new list of twelve default shortcut sites on every call, each with a start URL, a
 * display name and an R.mipmap icon id. Callers get their own copy and can change it without
 * affecting later calls.
 */
package unnamed;

import com.renrator.cast.xcast.R;

import java.util.ArrayList;

public class SiteList
{
    public static ArrayList<SiteItem> buildDefaultSites()
    {
        // List order follows the order of the add calls below.
        ArrayList<SiteItem> sites = new ArrayList<>();
        sites.add(new SiteItem("https://m.youtube.com", "Youtube",
            R.mipmap.img_youtube));
        sites.add(new SiteItem("https://vimeo.com", "Vimeo", R.mipmap.img_vimeo));
        sites.add(new SiteItem("https://www.buzzvideos.com", "Buzzvideo",
            R.mipmap.buzz_vid));
        sites.add(new SiteItem("https://www.google.com", "Google",
            R.mipmap.img_google));
        sites.add(new SiteItem("https://soundcloud.com", "SoundCloud",
            R.mipmap.sound_cloud));
        sites.add(new SiteItem("https://www.yahoo.com", "Yahoo",
            R.mipmap.img_web_yahoo));
        sites.add(new SiteItem("https://www.imdb.com", "IMDB", R.mipmap.img_imdb));
        sites.add(new SiteItem("https://www.twitch.tv/", "Twitch",
            R.mipmap.img_web_twitch));
        sites.add(new SiteItem("https://www.fox.com", "Fox", R.mipmap.img_web_fox));
        sites.add(new SiteItem("https://livestream.com/watch", "Livestream",
            R.mipmap.img_web_livestream));
        sites.add(new SiteItem("http://www.espn.com/", "ESPN",
            R.mipmap.img_web_espn));
        sites.add(new SiteItem("https://gaming.youtube.com", "YTB Game",
            R.mipmap.img_web_ytbgame));

        return sites;
    }

    /**
     * Public, mutable fields; iconRes holds a resource id. The no-argument constructor leaves url
     * and name null and iconRes 0.
     */
    public static class SiteItem
    {
        public String url;
        public String name;
        public int iconRes;

        public SiteItem(String url, String name, int res)
        {
            this.url = url;
            this.name = name;
            iconRes = res;
        }

        public SiteItem()
        {
        }
    }
}
