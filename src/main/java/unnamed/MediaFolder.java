/*
 * Collects the media items of one directory. create() makes an empty folder. setFolderPath stores
 * the path and its last name segment. addMedia keeps only items whose files exist.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

public class MediaFolder
{

    private ArrayList<MediaItem> media;

    private String folderName;
    private String folderPath;

    private MediaFolder()
    {
        media = new ArrayList<MediaItem>();
    }

    public static MediaFolder create()
    {
        return new MediaFolder();
    }

    public void addMedia(MediaItem mediaItem)
    {
        // An item whose file is missing on disk is dropped without notice, so a folder can hold
        // fewer items than were added.
        if (!DirUtils.fileExists(mediaItem.getFilePath()))
        {
            return;
        }

        media.add(mediaItem);
    }

    public ArrayList<MediaItem> getMedia()
    {
        ArrayList<MediaItem> resultMedia;
        if (media.size() == 0)
        {
            // Returns null, not an empty list, when the folder holds no items; otherwise it
            // returns a new list, so changing it leaves this folder's items as they are.
            return null;
        }
        else
        {
            resultMedia = new ArrayList<>(media.size());
            resultMedia.addAll(media);
        }

        return resultMedia;
    }

    public void setFolderPath(String folderPath)
    {
        this.folderPath = folderPath;
        File folder = new File(folderPath);
        folderName = folder.getName();
    }

    public String getFolderName()
    {
        return folderName;
    }


    public String getFolderPath()
    {
        return folderPath;
    }
}
