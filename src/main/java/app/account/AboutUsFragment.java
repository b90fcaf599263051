/*
 * Shows an about screen made of a banner carousel and one blog post, both fetched from the server
 * when the view is created. onCreateView inflates the layout, and bindViews looks up the views and
 * then starts loadBanners and loadBlog. Two requests and two progress dialogs can therefore be
 * open at once, and each callback dismisses only the dialog its own call created. The banner
 * result fills an auto-cycling SliderView. The blog result fills a title, a text and an optional
 * image, and the blog block is hidden when that call fails.
 */
package app.account;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.selvenix.examfriend.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.data.model.ApiResponse;
import app.data.model.BlogPost;
import app.data.model.ImageInfo;
import app.ui.adapter.ImageSliderAdapter;
import app.util.DialogUtils;
import app.util.Messages;

import java.util.ArrayList;

public class AboutUsFragment extends Fragment {

    /**
     * Blog picture; Picasso fills it only when the post carries a non-empty image value.
     */
    ImageView iv_blo;
    TextView tv_title;
    TextView tv_daily_blog;
    LinearLayout ll_image_blog;
    /**
     * Container for the whole blog block; it is made visible on a successful blog response and
     * hidden on every failure path.
     */
    LinearLayout ll_daily_blog;
    private SliderView imageSlider;

    private void setupExtras() {

    }

    /**
     * Fetches the banner list and, if it is non-empty, copies each entry's id and URL into a new
     * list that backs the slider adapter. The progress dialog is dismissed on every path: filled
     * data, empty data, a non-success status, onError, and an exception thrown while building or
     * queuing the call.
     */
    private void loadBanners() {
        Dialog pd = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity()).getBanners().enqueue(new ApiCallback<ApiResponse<ArrayList<ImageInfo>>>() {
                @Override
                public void onResponse(ApiResponse<ArrayList<ImageInfo>> response) {
                    if (response.getStatus().equalsIgnoreCase("success")) {
                        ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                        if (response.getData().size() > 0) {
                            // Rebuilds each ImageInfo from only its id and URL; with three banners
                            // the loop runs for i = 0, 1 and 2 and adds three entries.
                            for (int i = 0; i < response.getData().size(); i++) {
                                int id = response.getData().get(i).getId();
                                String url = response.getData().get(i).getUrl();

                                imageInfoList.add(new ImageInfo(id, url));
                            }
                            DialogUtils.dismissProgress(pd);
                            final ImageSliderAdapter sliderAdapter = new ImageSliderAdapter(getActivity(), imageInfoList);
                            imageSlider.setSliderAdapter(sliderAdapter);
                            // Slider settings are applied only after the adapter is set, and auto
                            // cycling starts last, with a scroll time of 5 seconds.
                            imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM);
                            imageSlider.setSliderTransformAnimation(SliderAnimations.CUBEOUTROTATIONTRANSFORMATION);
                            imageSlider.setAutoCycleDirection(2);
                            imageSlider.setScrollTimeInSec(5);
                            imageSlider.startAutoCycle();
                        } else {
                            DialogUtils.dismissProgress(pd);
                        }
                    } else {
                        DialogUtils.dismissProgress(pd);
                    }
                }

                @Override
                public void onError(String message) {
                    DialogUtils.dismissProgress(pd);
                }
            });
        } catch (Exception E) {
            // Covers failures raised while getting the client or queuing the request, before
            // either callback can run.
            DialogUtils.dismissProgress(pd);
        }
    }

    /**
     * The views are looked up before the requests start because the callbacks write into these
     * fields; starting loadBanners or loadBlog earlier would leave them null.
     */
    private void bindViews(View view) {
        imageSlider = view.findViewById(R.id.imageSlider);
        tv_title = view.findViewById(R.id.tv_title);
        iv_blo = view.findViewById(R.id.iv_blo);
        ll_image_blog = view.findViewById(R.id.ll_image_blog);
        tv_daily_blog = view.findViewById(R.id.tv_daily_blog);
        ll_daily_blog = view.findViewById(R.id.ll_daily_blog);
        loadBanners();
        loadBlog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_us_fragment, container, false);
        // bindViews also starts both network loads, so they are already queued when the view is
        // returned.
        bindViews(view);
        setupExtras();
        return view;

    }

    /**
     * Fetches one blog post and shows its title and description. The image row is shown only for a
     * non-null, non-empty image value, which Picasso loads with a logo placeholder and an error
     * drawable.
     */
    public void loadBlog() {
        Dialog pd = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity()).getBlog().enqueue(new ApiCallback<ApiResponse<BlogPost>>() {
                @Override
                public void onResponse(ApiResponse<BlogPost> response) {
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS)) {
                        response.getData().getId();
                        String title = response.getData().getTitle();
                        String description = response.getData().getDescription();
                        String image = response.getData().getImage();
                        response.getData().getDate();
                        // The image value is appended to the API base URL to form the address
                        // Picasso loads; this URL is used only once the check below passes.
                        String imageUrl = ApiClient.getBaseUrl(getActivity()) + image;
                        ll_daily_blog.setVisibility(View.VISIBLE);
                        tv_title.setText(title);
                        tv_daily_blog.setText(description);
                        if (image != null && !image.equalsIgnoreCase("")) {
                            ll_image_blog.setVisibility(View.VISIBLE);
                            RequestCreator imageRequest = Picasso.get().load(imageUrl);
                            imageRequest.placeholder(R.drawable.logo_icon);
                            imageRequest.error(R.drawable.ic_error);
                            imageRequest.into(iv_blo);
                        } else {
                            ll_image_blog.setVisibility(View.GONE);
                        }
                        DialogUtils.dismissProgress(pd);
                    } else {
                        // A non-success status hides the whole blog block rather than leaving
                        // earlier text on screen.
                        DialogUtils.dismissProgress(pd);
                        ll_daily_blog.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String message) {
                    DialogUtils.dismissProgress(pd);
                    ll_daily_blog.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            DialogUtils.dismissProgress(pd);
            ll_daily_blog.setVisibility(View.GONE);
        }
    }

}
