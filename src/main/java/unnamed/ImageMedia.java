package unnamed;

/**
 * Class representing an ImageMedia
 */
public class ImageMedia extends MediaItem
{
    private String fileName;

    public ImageMedia()
    {
        setType(2);
        setMimeType("image/jpeg");
    }

    public String getFileName()
    {
        return fileName;
    }

    @Override
    protected void setType(int type)
    {
        super.setType(type);
    }

    @Override
    public void setFilePath(String filePath)
    {
        super.setFilePath(filePath);
        // fileName is filled with StoragePaths.getFileExtension of the path, set again on every
        // path change.
        fileName = StoragePaths.getFileExtension(filePath);
    }

    @Override
    public int getMediaType()
    {
        return 3;
    }
}
