package unnamed;

/**
 * Media item for a single file, carrying a path, a track number and a sort order alongside the
 * base item fields.
 */
public class MediaFile extends MediaItem {
    private long fileSize2;
    private String path;
    private int trackNumber;
    private int sortOrder;
    private String displayName;

    /**
     * Every file path change also recomputes the display name, so the two never drift apart.
     */
    @Override
    public void setFilePath(String filePath) {
        super.setFilePath(filePath);
        this.displayName = StoragePaths.getFileExtension(filePath);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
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

    public void setFileSize2(long size) {
        this.fileSize2 = size;
    }

    @Override
    public long getDuration() {
        return fileSize2;
    }
}
