/*
 * Wires the btn_lincoln_link_policy child of a LincolnPolicyLinkView to its onPrivacyClick through
 * a DebouncingOnClickListener. It keeps the button so that unbind can detach the listener later.
 * After unbind both references are null and the binding cannot be used again.
 */
package mcpe.minecraft.lincoln.lincolnviews;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mcpe.minecraft.lincoln.R;

public class LincolnPolicyLinkView_ViewBinding implements Unbinder {
    private LincolnPolicyLinkView target;

    private View btnLinkPolicy;

    public LincolnPolicyLinkView_ViewBinding(LincolnPolicyLinkView target) {
        this(target, target);
    }

    public LincolnPolicyLinkView_ViewBinding(final LincolnPolicyLinkView target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_lincoln_link_policy, "method 'onPrivacyClick'");
        btnLinkPolicy = view;
        // The debouncing listener drops clicks that follow in quick succession, so a double tap
        // does not open the page twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrivacyClick();
            }
        });
    }

    @Override
    public void unbind() {
        LincolnPolicyLinkView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind throw at the check above.
        this.target = null;


        btnLinkPolicy.setOnClickListener(null);
        btnLinkPolicy = null;
    }
}
