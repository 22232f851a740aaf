/*
 * Base media record that also implements the player's MediaItem interface and is Serializable.
 * Setters fill the fields, and the interface getters read from them. getUrl and getId both return
 * the file path. getSubtitleInfo builds a new SubtitleInfo from subtitleUrl on every call.
 * Description, icon and duration return fixed values. Subclasses set the type code and MIME type
 * in their constructors and override duration and media type.
 */
package unnamed;

import com.renrator.cast.core.core.SubtitleInfo;

import java.io.Serializable;

public class MediaItem implements com.renrator.cast.xcast.player.MediaItem, Serializable
{

    private String title;
    private String filePath;
    private long fileSize;
    private int type;
    private String mimeType;
    /**
     * The file's MediaStore _id; -1 when the item did not come from a MediaStore query.
     */
    private int mediaStoreId = -1;
    private long lastModified;
    private String subtitleUrl;
    /**
     * Items start enabled; only setEnabled changes this.
     */
    private boolean enabled = true;
    /**
     * Returned by getMediaType; it starts at -1, and AudioMedia and ImageMedia override that
     * getter.
     */
    private int kind = -1;

    public void setSubtitleUrl(String subtitleUrl)
    {
        this.subtitleUrl = subtitleUrl;
    }

    public void setEnabled(boolean isEnable) {
        enabled = isEnable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Protected, so only subclasses and this package can set the type code, as the subclass
     * constructors do.
     */
    protected void setType(int type)
    {
        this.type = type;
    }

    public void setMimeType(String mime)
    {
        mimeType = mime;
    }

    @Override
    public String getUrl()
    {
        return getFilePath();
    }

    @Override
    public String getId()
    {
        // Same value as getUrl, so two items with the same path have the same id.
        return filePath;
    }

    @Override
    public String getMimeType()
    {
        return mimeType;
    }

    @Override
    public SubtitleInfo getSubtitleInfo()
    {
        SubtitleInfo.Builder builder = new SubtitleInfo.Builder(subtitleUrl);
        return builder.build();
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getDescription()
    {
        return "Cast from XCast";
    }

    @Override
    public String getIcon()
    {
        return null;
    }

    @Override
    public long getDuration()
    {
        return -1;
    }

    @Override
    public int getMediaType()
    {
        return kind;
    }

    public void setMediaStoreId(int id)
    {
        mediaStoreId = id;
    }

    public int getMediaStoreId()
    {
        return mediaStoreId;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
