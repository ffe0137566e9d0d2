/*
 * A help panel that, when built from XML, inflates the add-on install layout into itself and binds
 * its play button, so a tap reaches onPlay. A host hands in a LincolnYouTubeVideoStarter through
 * lincoln_setYouTubeVideoStarter, and onPlay passes the fixed youtubeLink to it.
 */
package mcpe.minecraft.lincoln.lincolnviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import mcpe.minecraft.lincoln.R;
import mcpe.minecraft.lincoln.lincolninterfaces.LincolnYouTubeVideoStarter;

public class LincolnInstallAddonView extends LinearLayout {

    private static final String TAG = "LincolnInstallAddonView";
    String youtubeLink = "pmafkBPrHMI";
    LincolnYouTubeVideoStarter youTubeVideoStarter;

    public LincolnInstallAddonView(Context context) {
        super(context);
        init();
    }

    public LincolnInstallAddonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes this layout the parent and must come before
        // ButterKnife.bind, which looks for btn_play among the inflated children.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lincoln_help_install_addon, this, true);
        ButterKnife.bind(this);
        init();
    }

    public void init() {
    }

    public void lincoln_setYouTubeVideoStarter(LincolnYouTubeVideoStarter vs) {
        youTubeVideoStarter = vs;
    }

    @OnClick(R.id.btn_play)
    void onPlay() {
        // Until the host calls the setter the starter is null, and a tap is ignored.
        if (youTubeVideoStarter != null) {
            youTubeVideoStarter.showVideo(youtubeLink);
        }
    }
}
