/*
 * A small panel that, built from XML, inflates the maps counter layout and binds its title and
 * count TextViews, which the two setters fill. setTitle shows a string resource, and setCount
 * shows the number as decimal text.
 */
package mcpe.minecraft.lincoln.lincolnviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import mcpe.minecraft.lincoln.R;

public class LincolnMapsCountView extends LinearLayout {

    private static final String TAG = "LincolnMapsCountView";

    @BindView(R.id.txt_title)
    TextView txtTitle;

    @BindView(R.id.txt_count)
    TextView txtCount;

    public LincolnMapsCountView(Context context) {
        super(context);
        init();
    }

    public LincolnMapsCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lincoln_maps_counter_view, this, true);
        ButterKnife.bind(this);
        init();
    }

    public void init() {

    }

    public void setTitle(int resId) {
        txtTitle.setText(resId);
    }

    /**
     * String.valueOf turns 12 into "12"; passing the int straight to setText would be taken as a
     * resource id.
     */
    public void setCount(int count) { txtCount.setText(String.valueOf(count)); }
}
