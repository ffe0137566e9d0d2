/*
 * Connects a LincolnInstallAddonView to its btn_play child. The constructor finds the required
 * view in source, keeps it, and installs a DebouncingOnClickListener that calls the view's onPlay.
 * unbind undoes this once by clearing the listener and both references, so the view and button can
 * be released.
 */
package mcpe.minecraft.lincoln.lincolnviews;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mcpe.minecraft.lincoln.R;

public class LincolnInstallAddonView_ViewBinding implements Unbinder {
    private LincolnInstallAddonView target;

    private View btnPlay;

    public LincolnInstallAddonView_ViewBinding(LincolnInstallAddonView target) {
        this(target, target);
    }

    public LincolnInstallAddonView_ViewBinding(final LincolnInstallAddonView target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_play, "method 'onPlay'");
        btnPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlay();
            }
        });
    }

    @Override
    public void unbind() {
        LincolnInstallAddonView target = this.target;
        // A second unbind finds target already null and fails instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        btnPlay.setOnClickListener(null);
        btnPlay = null;
    }
}
