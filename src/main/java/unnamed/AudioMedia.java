/*
 * Audio kind of MediaItem. The constructor fixes the type code and MIME type, and setFilePath
 * keeps the extension in step with the path. getDuration returns a stored duration, and
 * getMediaType always returns 2.
 */
package unnamed;

public class AudioMedia extends MediaItem
{

    private String extension;
    private String artist;
    private int albumId;
    private long duration;

    public String getExtension()
    {
        return extension;
    }

    @Override
    public void setFilePath(String filePath)
    {
        super.setFilePath(filePath);
        // The extension is worked out when the path is set, not when it is read, so it stays null
        // until setFilePath is called.
        extension = StoragePaths.getFileExtension(filePath);
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getArtist()
    {
        return artist;
    }

    public void setAlbumId(int albumId)
    {
        this.albumId = albumId;
    }

    public AudioMedia()
    {
        setType(1);
        setMimeType("audio/x-mpg");
    }

    @Override
    protected void setType(int type)
    {
        super.setType(type);
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    @Override
    public long getDuration()
    {
        return duration;
    }

    @Override
    public int getMediaType()
    {
        return 2;
    }
}
