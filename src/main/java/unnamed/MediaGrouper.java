/*
 * Splits a flat list of media items into MediaFolder groups, keyed by each file's parent directory
 * path. groupByFolder walks the items in order. addToGroup compares the item's parent path with
 * the folders made so far and falls back to createGroup, which makes a new folder and appends it.
 * Folders appear in the order their first item was met.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Groups media items by folder
 */
public class MediaGrouper
{

    public static ArrayList<MediaFolder> groupByFolder(ArrayList<MediaItem> items)
    {

        if (items == null || items.isEmpty())
        {
            // Null or empty input returns null rather than an empty list.
            return null;
        }

        ArrayList<MediaFolder> resultMediaFolder = new ArrayList<>();

        for (int i = 0; i < items.size(); i++)
        {
            MediaItem mediaItem = items.get(i);
            // While no folder exists yet, there is nothing to search, so the item goes straight to
            // createGroup; this holds for more than the first item if earlier items were skipped.
            if (resultMediaFolder.size() == 0)
            {
                createGroup(resultMediaFolder, mediaItem);
            }
            else
            {
                addToGroup(resultMediaFolder, mediaItem);
            }
        }

        return resultMediaFolder;
    }


    private static void addToGroup(ArrayList<MediaFolder> resultMediaFolder, MediaItem mediaItem)
    {
        boolean folderFound = false;
        for (int j = 0; j < resultMediaFolder.size(); j++)
        {
            MediaFolder mediaFolder = resultMediaFolder.get(j);
            String parentPath = DirUtils.getParentDirPath(mediaItem.getFilePath());
            if (mediaFolder.getFolderPath().equals(parentPath))
            {
                mediaFolder.addMedia(mediaItem);
                folderFound = true;
                break;
            }
        }

        if (!folderFound)
        {
            createGroup(resultMediaFolder, mediaItem);
        }
    }

    private static void createGroup(ArrayList<MediaFolder> resultMediaFolder, MediaItem mediaItem)
    {
        String parentPath = DirUtils.getParentDirPath(mediaItem.getFilePath());
        // An item with no parent path is skipped and belongs to no group.
        if (parentPath == null)
        {
            return;
        }
        MediaFolder mediaFolder = MediaFolder.create();
        mediaFolder.setFolderPath(parentPath);
        mediaFolder.addMedia(mediaItem);
        resultMediaFolder.add(mediaFolder);
    }
}
