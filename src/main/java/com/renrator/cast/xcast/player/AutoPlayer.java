/*
 * Starts the next queue item on the connected device once the current one has ended. playNext
 * picks the item from PlaylistQueue according to the loop mode and records local files in the
 * recents store. It then wraps the item in MediaItemProxy, so the device loads it through the
 * local stream proxy, and asks MediaPlayerManager to play it. A successful launch bumps the rating
 * counter, marks the player PLAYING and re-arms finish handling.
 */
package com.renrator.cast.xcast.player;

import com.renrator.cast.core.service.command.ServiceCommandError;

import unnamed.DefaultPrefs;
import unnamed.MediaFile;
import unnamed.MediaItem;
import unnamed.PlaylistQueue;
import unnamed.RecentStore;

public class AutoPlayer {
    public void playNext() {
        // Does nothing unless a device is connected and the queue holds at least one item.
        if (MediaPlayerManager.getInstance().isConnected() &&
                !PlaylistQueue.getInstance().isEmpty()

        ) {
            MediaItem media = null;
            // LOOP_ONE replays the current item, SHUFFLE picks one at random, and LOOP_ALL or any
            // other mode advances to the next.
            switch (MediaPlayerManager.getInstance().getLoopMode()) {
                case SHUFFLE:
                    media = PlaylistQueue.getInstance().randomItem();
                    break;
                case LOOP_ONE:
                    media = PlaylistQueue.getInstance().getCurrent();
                    break;
                case LOOP_ALL:
                default:
                    media = PlaylistQueue.getInstance().next();
                    break;
            }
            // A null pick ends here, before the history or the player state is touched.
            if (media == null) {
                return;
            }
            addToHistory(media);
            MediaPlayerManager.getInstance().setMedia(new MediaItemProxy(media));
            MediaPlayerManager.getInstance().play(new PlayCallback() {
                @Override
                public void onSuccess() {
                    incrementRateCount();
                    MediaPlayerManager.getInstance().setState(PlayerState.PLAYING);
                    // Clearing the flag lets BackgroundPlayerListener.onFinish act on the next end
                    // of media, so playNext can chain again.
                    MediaPlayerManager.getInstance().getStreamServer().setFinishIgnored(false);
                }
                // Launch failures are not handled here; LaunchHandler only logs them after passing
                // them on.
                @Override
                public void onError(ServiceCommandError error) {
                }
            });
        }
    }

    private void incrementRateCount() {
        // counts casts while the app has not been rated
        if (!DefaultPrefs.loadBoolean("hasRated", false)) {
            // For example, a stored count of 4 is saved as 5.
            int count = DefaultPrefs.loadInt("RateCastCount", 0);
            DefaultPrefs.saveInt("RateCastCount", count + 1);
        }
    }
    private void addToHistory(MediaItem mediaItem){
        if(mediaItem instanceof MediaFile){
            RecentStore recentStore=new RecentStore();
            RecentStore.RecentItem recentItem=new RecentStore.RecentItem();
            recentItem.time = System.currentTimeMillis();
            recentItem.resolution = ((MediaFile)mediaItem).getResolution();
            recentItem.path = mediaItem.getFilePath();
            recentItem.duration = ((MediaFile)mediaItem).getDuration();
            recentItem.mime = mediaItem.getMimeType();
            recentItem.title = mediaItem.getTitle();
            // An entry with the same path is updated instead of added again, so replaying a file
            // keeps a single recents entry with the new time.
            RecentStore.RecentItem exist = recentStore.findByPath(mediaItem.getFilePath());
            if (exist != null) {
                recentStore.updateRecent(exist, recentItem);
            } else {
                recentStore.addRecent(recentItem);
            }
        }
    }
}
