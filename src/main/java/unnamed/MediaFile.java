package unnamed;

/**
 * Media item for a single video file, carrying its duration, resolution, width and height
 * alongside the base item fields.
 */
public class MediaFile extends MediaItem {
    private long duration;
    private String resolution;
    private int width;
    private int height;
    private String extension;

    /**
     * Every file path change also recomputes the extension, so the two never drift apart.
     */
    @Override
    public void setFilePath(String filePath) {
        super.setFilePath(filePath);
        this.extension = StoragePaths.getFileExtension(filePath);
    }

    public String getExtension() {
        return extension;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getResolution() {
        return resolution;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * This type always reports media type 1, whatever the type value set in the constructor.
     */
    @Override
    public int getMediaType() {
        return 1;
    }

    public MediaFile() {
        setType(0);
        setMimeType("video/mp4");
    }

    @Override
    protected void setType(int type) {
        super.setType(type);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
