/*
 * Serializable, mutable description of one media stream, exposed through the MediaItem interface.
 * The URL doubles as the item's id, the name as its title and the mime string as its mime type,
 * while description, icon, subtitle info and duration return fixed values. Selection and height
 * are plain fields set and read by callers.
 */
package unnamed;

import com.renrator.cast.core.core.SubtitleInfo;
import com.renrator.cast.xcast.player.MediaItem;

import java.io.Serializable;

public class WebMediaItem implements MediaItem, Serializable
{
    private String url;
    /**
     * Title used until setName is called.
     */
    private String name = "Media";
    private String mime;
    private String resolution;
    private boolean isImage;
    private String subtitleUrl;
    private int height;
    private boolean selected;
    final long priority = 3;


    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }


    @Override
    public String getUrl()
    {
        return url;
    }

    @Override
    public String getId()
    {
        // Two items with the same URL report the same id.
        return getUrl();
    }

    @Override
    public String getMimeType()
    {
        return getMime();
    }

    @Override
    public String getTitle()
    {
        return getName();
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getMime()
    {
        return mime;
    }

    public void setMime(String mime)
    {
        this.mime = mime;
    }

    public String getResolution()
    {
        return resolution;
    }

    public void setResolution(String resolution)
    {
        this.resolution = resolution;
    }

    @Override
    public String toString()
    {
        // isImage and subtitleUrl have no setters here, so they print as false and null.
        return "" + "[" + "name:" + name + "," + "url:" + url + "," + "mime:" + mime + "," + "resolution:" + resolution + "," + "isImage:" + isImage + "," + "subtitleUrl:" + subtitleUrl + "," + "height:" +height+"]";
    }

    @Override
    public int getMediaType()
    {
        // Same fixed media type code for every item of this class.
        return 4;
    }

    @Override
    public String getDescription() {
        return "Cast from XCast";
    }

    @Override
    public String getIcon() {
        // No icon, subtitle info or known duration is offered; duration is reported as -1.
        return null;
    }

    @Override
    public SubtitleInfo getSubtitleInfo() {
        return null;
    }

    @Override
    public long getDuration() {
        return -1;
    }
}
