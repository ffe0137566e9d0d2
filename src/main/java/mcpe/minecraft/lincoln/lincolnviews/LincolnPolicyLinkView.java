/*
 * A help panel with a policy button that, built from XML, inflates its layout and binds the button
 * so a tap calls onPrivacyClick. goToUrl turns an address into an ACTION_VIEW intent. It starts
 * that intent only when the view still has a context, has not been detached, and GeneralUtil
 * reports an activity that can handle it.
 */
package mcpe.minecraft.lincoln.lincolnviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import mcpe.minecraft.lincoln.R;
import mcpe.minecraft.lincoln.lincolnutils.GeneralUtil;

public class LincolnPolicyLinkView extends LinearLayout {

    private static final String TAG = "LincolnPolicyLinkView";

    boolean isDetached = false;

    public LincolnPolicyLinkView(Context context) {
        super(context);
        init();
    }

    public LincolnPolicyLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lincoln_help_link_policy, this, true);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before the superclass call and never set back to false in this class, so after
        // detaching goToUrl stops launching anything.
        isDetached = true;
        super.onDetachedFromWindow();
    }

    public void init() {

    }

    @OnClick(R.id.btn_lincoln_link_policy)
    void onPrivacyClick() {
        goToUrl("https://privacy-policy.example/app");
    }

    void goToUrl(String url) {
        // Leaving early here keeps a tap that arrives after the view left the window from starting
        // an activity.
        if (getContext() == null || isDetached) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Any exception while checking or starting the activity is printed and swallowed, so a
        // failed launch leaves the tap without effect instead of ending the app.
        try {
            if (GeneralUtil.INSTANCE.isIntentAvailable(getContext(), intent)) {
                getContext().startActivity(intent);
            } else {
                Log.d(TAG, "No Intent available to handle action");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
