package unnamed;

/**
 * Audio media: type 1, media type 2 and a stored duration.
 */
public class AudioMedia extends MediaItem
{

    private String fileName;
    private String artist;
    private int bitrate;
    private long duration;

    public String getFileName()
    {
        return fileName;
    }

    @Override
    public void setFilePath(String filePath)
    {
        super.setFilePath(filePath);
        // fileName is filled with StoragePaths.getFileExtension of the path.
        fileName = StoragePaths.getFileExtension(filePath);
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getArtist()
    {
        return artist;
    }

    public void setBitrate(int bitRate)
    {
        bitrate = bitRate;
    }

    public AudioMedia()
    {
        setType(1);
        // The default MIME type may be replaced through setMimeType.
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
