/*
 * Holds the slider row's image view, which Glide loads into, and the row's root view, which
 * ImageSliderAdapter passes to Glide.with.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;
import com.selvenix.examfriend.R;

public class SliderViewHolder extends SliderViewAdapter.ViewHolder {
    ImageView imageView;
    View rootView;

    SliderViewHolder(View itemView) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.imageView);
        this.rootView = itemView;
    }
}
