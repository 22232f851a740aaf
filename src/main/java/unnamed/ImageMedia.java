/*
 * Image kind of MediaItem. The constructor sets type code 2 and MIME type image/jpeg, setFilePath
 * derives the extension from the path, and getMediaType returns 3.
 */
package unnamed;

/**
 * Class representing an ImageMedia
 */
public class ImageMedia extends MediaItem
{
    private String extension;

    public ImageMedia()
    {
        setType(2);
        setMimeType("image/jpeg");
    }

    /**
     * Null until setFilePath has been called.
     */
    public String getExtension()
    {
        return extension;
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
        // Set again on every path change.
        extension = StoragePaths.getFileExtension(filePath);
    }

    @Override
    public int getMediaType()
    {
        return 3;
    }
}
