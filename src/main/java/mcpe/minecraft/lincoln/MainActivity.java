/*
 * Builds the launcher screen and acts as the video starter for its three install help panels.
 * onCreate hands the activity to each panel, and a panel's play button calls back into showVideo
 * with a video id. showVideo turns the id into a YouTube watch address and starts it only when an
 * installed activity can open it.
 */
package mcpe.minecraft.lincoln;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import mcpe.minecraft.lincoln.lincolninterfaces.LincolnYouTubeVideoStarter;
import mcpe.minecraft.lincoln.lincolnutils.GeneralUtil;
import mcpe.minecraft.lincoln.lincolnviews.LincolnInstallAddonView;
import mcpe.minecraft.lincoln.lincolnviews.LincolnInstallMapView;
import mcpe.minecraft.lincoln.lincolnviews.LincolnInstallModeView;

/**
 * Launcher screen: shows the help panels and plays their videos in whatever app opens the
 * video's web page.
 */
public class MainActivity extends Activity implements LincolnYouTubeVideoStarter {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((LincolnInstallAddonView) findViewById(R.id.view_install_addon)).lincoln_setYouTubeVideoStarter(this);
        ((LincolnInstallMapView) findViewById(R.id.view_install_map)).lincoln_setYouTubeVideoStarter(this);
        ((LincolnInstallModeView) findViewById(R.id.view_install_mode)).lincoln_setYouTubeVideoStarter(this);
    }

    @Override
    public void showVideo(String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
        // Without this check, startActivity would throw when nothing handles the intent. With no
        // handler the press does nothing, which the tests see as no started activity.
        if (GeneralUtil.INSTANCE.isIntentAvailable(this, intent)) {
            startActivity(intent);
        }
    }
}
