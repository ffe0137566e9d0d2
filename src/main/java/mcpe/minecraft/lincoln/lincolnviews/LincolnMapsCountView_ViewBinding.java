/*
 * Fills the txtTitle and txtCount fields of a LincolnMapsCountView by looking up the required
 * TextViews in source, failing if either is absent or of another type. unbind sets the fields back
 * to null.
 */
package mcpe.minecraft.lincoln.lincolnviews;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mcpe.minecraft.lincoln.R;

public class LincolnMapsCountView_ViewBinding implements Unbinder {
    private LincolnMapsCountView target;

    public LincolnMapsCountView_ViewBinding(LincolnMapsCountView target) {
        this(target, target);
    }

    public LincolnMapsCountView_ViewBinding(LincolnMapsCountView target, View source) {
        this.target = target;

        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
        target.txtCount = Utils.findRequiredViewAsType(source, R.id.txt_count, "field 'txtCount'", TextView.class);
    }

    @Override
    public void unbind() {
        LincolnMapsCountView target = this.target;
        // The first unbind nulls target, so a second call throws before touching the view's
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtTitle = null;
        target.txtCount = null;
    }
}
