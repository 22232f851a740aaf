package unnamed;

/**
 * One media track (audio, video, subtitle) of a MediaPlayer2, as returned by getTrackInfo().
 */
public interface TrackInfo {
}
