/*
 * Feeds a list of images to the auto image slider and loads each one with Glide from the API base
 * URL joined with the item's relative URL.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.selvenix.examfriend.R;
import app.network.ApiClient;

import app.data.model.ImageInfo;

import java.util.ArrayList;

public class ImageSliderAdapter extends SliderViewAdapter<SliderViewHolder> {
    private ArrayList<ImageInfo> sliderItems;

    public ImageSliderAdapter(Context context, ArrayList<ImageInfo> sliders ) {
       sliderItems = sliders;
    }

    @Override
    public int getCount() {
        return sliderItems.size();
    }

    @Override
    public void onBindViewHolder(SliderViewHolder holder, int position) {
        // The base URL is fetched from the holder's context on each bind and joined by plain
        // concatenation, so any separator between the two parts must already be in one of them.
        String url = ApiClient.getBaseUrl(holder.itemView.getContext()) + sliderItems.get(position).getUrl();
        Glide.with(holder.rootView).load(url).fitCenter().into(holder.imageView);
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_image, null);

        return new SliderViewHolder(view);
    }
}
