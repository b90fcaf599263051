/*
 * Lists slider images in a RecyclerView, each row with an edit/save toggle. Each bind labels the
 * row "SLIDE " plus the image id. Picasso then loads the image, showing the logo while loading and
 * an error icon on failure. Tapping edit hides edit, shows save and reports the image through
 * onEdit; tapping save swaps the buttons back and reports onSave.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.selvenix.examfriend.R;
import app.network.ApiClient;

import app.data.model.ImageInfo;

import java.util.ArrayList;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {
  SliderActionListener listener;
  ArrayList<ImageInfo> items;

  public SliderAdapter(ArrayList<ImageInfo> items, SliderActionListener listener) {
    this.items = items;
    this.listener = listener;
  }

  @Override public SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.slider_update_row, parent, false);
    return new SliderViewHolder(itemView);
  }

  @SuppressLint("SetTextI18n")
  @Override public void onBindViewHolder(SliderViewHolder holder, int position) {
    holder.slideName.setText("SLIDE " + items.get(position).getId());

    // The URL is ApiClient's base URL and getUrl joined with no separator added, so any slash
    // between them must come from one of the two strings.
    RequestCreator creator = Picasso.get().load(ApiClient.getBaseUrl(holder.itemView.getContext()) + items.get(position).getUrl());
    creator.placeholder(R.drawable.logo_icon);
    creator.error(R.drawable.ic_error);
    creator.into(holder.slideImage);

    // The toggle changes only this holder's button visibility, and binding never resets it, so a
    // rebound holder keeps whichever button was last shown.
    holder.editButton.setOnClickListener(view -> onEditClick(holder, position, view));
    holder.saveButton.setOnClickListener(view -> onSaveClick(holder, position, view));
  }

  /**
   * Returning the position gives every row its own view type, so a holder is only reused for the
   * same position.
   */
  @Override public int getItemViewType(int position) {
    return position;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  static class SliderViewHolder extends RecyclerView.ViewHolder {
    TextView slideName;
    ImageView slideImage, saveButton, editButton;

    SliderViewHolder(View itemView) {
      super(itemView);
      slideName = itemView.findViewById(R.id.slide_name);
      slideImage = itemView.findViewById(R.id.slide_image);
      saveButton = itemView.findViewById(R.id.save);
      editButton = itemView.findViewById(R.id.edit);
    }
  }

  /**
   * Implemented by the owner. Each method receives the ImageInfo at the tapped row's bind-time
   * position.
   */
  public interface SliderActionListener {
    void onSave(ImageInfo imageInfo);

    void onEdit(ImageInfo imageInfo);
  }

  private void onEditClick(SliderViewHolder holder, int position, View view) {
    holder.editButton.setVisibility(View.GONE);
    holder.saveButton.setVisibility(View.VISIBLE);
    listener.onEdit(items.get(position));
  }

  private void onSaveClick(SliderViewHolder holder, int position, View view) {
    holder.editButton.setVisibility(View.VISIBLE);
    holder.saveButton.setVisibility(View.GONE);
    listener.onSave(items.get(position));
  }
}
