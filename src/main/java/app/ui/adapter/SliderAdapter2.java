package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.selvenix.examfriend.R;
import app.network.ApiClient;

import app.data.model.ImageInfo;

import java.util.ArrayList;

/**
 * Feeds image-slider pages, loading each image with Glide.
 */
public class SliderAdapter2 extends SliderViewAdapter<SliderViewHolder> {
    private ArrayList<ImageInfo> sliderItems;

    public SliderAdapter2(Context context, ArrayList<ImageInfo> sliders ) {
       sliderItems = sliders;
    }

    @Override
    public int getCount() {
        return sliderItems.size();
    }

    @Override
    public void onBindViewHolder(SliderViewHolder holder, int position) {
        // The item's url is treated as a path relative to the API base, so it must not already
        // start with a scheme or host.
        String url = ApiClient.getBaseUrl(holder.itemView.getContext()) + sliderItems.get(position).getUrl();
        RequestBuilder<Drawable> rep = Glide.with(holder.rootView).load(url).fitCenter();
        rep.into(holder.imageView);
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so root layout params from the XML are not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_image, null);

        return new SliderViewHolder(inflate);
    }
}
