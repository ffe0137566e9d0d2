package mcpe.minecraft.lincoln.lincolninterfaces;

/**
 * Plays the help video with the given id; the install help panels call it from their play button.
 */
public interface LincolnYouTubeVideoStarter {
    void showVideo(String videoId);
}
