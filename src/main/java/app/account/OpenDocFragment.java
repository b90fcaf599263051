/*
 * Shows one document full-screen, choosing a web page, an image or a video player from the
 * document type passed in the fragment arguments. loadDocument runs once from onCreateView: it
 * reads the DocumentInfo and DocType, sets the toolbar title, makes one of the display areas
 * visible and starts loading. Each loading branch opens a progress dialog and dismisses it from
 * that loader's finish or failure callback. The toolbar back arrow pops the back stack down to and
 * including the entry named "TabFragment".
 */
package app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.selvenix.examfriend.R;
import app.network.ApiClient;

import java.util.Objects;

import app.data.model.DocType;
import app.data.model.DocumentInfo;
import app.util.DialogUtils;

/**
 * Holds no fields; every view reference and the loading state live in locals of loadDocument and
 * in the callbacks it registers.
 */
public class OpenDocFragment extends Fragment {
    @SuppressLint("SetJavaScriptEnabled")
    private void loadDocument(View v) {
        // Arguments must be set before the fragment is created, because this runs during
        // onCreateView; "documentObjects" must hold the document, since its title is read
        // unconditionally below.
        Bundle b = getArguments();
        assert b != null;
        DocumentInfo doc = (DocumentInfo) b.getSerializable("documentObjects");
        DocType docType = (DocType) b.getSerializable("documentTypeObject");
        String url="";
        TextView tvTitle = v.findViewById(R.id.tv_tool_bar);
        final ImageView ivBack =v.findViewById(R.id.iv_toolbar_back);
        ivBack.setVisibility(View.VISIBLE);
        WebView wvDoc = v.findViewById(R.id.wv_doc);
        final NestedScrollView svPhotoView = v.findViewById(R.id.sc_photo_view);
        final PhotoView pvFiles = v.findViewById(R.id.pv_files);
        final VideoView vvFiles = v.findViewById(R.id.vv_file);
        final RelativeLayout rlWebView = v.findViewById(R.id.rl_webview);
        final RelativeLayout rlVideo = v.findViewById(R.id.rl_video);
        final RelativeLayout rlPhotoView = v.findViewById(R.id.rl_photo_view);
        tvTitle.setText(doc.getTitle());
        // With no type, or an id outside 1 to 6, no area is made visible, no dialog opens and
        // nothing loads; only the title and back arrow are set up. Ids are compared as strings
        // ignoring case, so "05" or " 5" match no branch.
        if (docType != null) {

            // types 5, 2 and 3 are shown through the Google Docs viewer
            if (docType.getId().equalsIgnoreCase("5") || docType.getId().equalsIgnoreCase("2") || docType.getId().equalsIgnoreCase("3")) {

               // A one-element array lets the anonymous client and its callbacks reach the dialog
               // created here.
               final Dialog[] progress = {DialogUtils.showProgressDialog(getActivity())};
                rlWebView.setVisibility(View.VISIBLE);
                rlVideo.setVisibility(View.GONE);
                rlPhotoView.setVisibility(View.GONE);
                svPhotoView.setVisibility(View.GONE);
                // The server file path is appended to the base URL, and the whole address is
                // handed to the viewer as its url query parameter.
                url = "http://docs.google.com/gview?embedded=true&url=" + ApiClient.getBaseUrl(getActivity()) + doc.getFilePath();
                // Installing a client keeps link navigation inside this WebView instead of handing
                // it to a browser; its onPageFinished is where the progress dialog closes.
                WebViewClient webViewClient= new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        DialogUtils.dismissProgressDialog( progress[0]);
                    }
                };
                wvDoc.setWebViewClient(webViewClient);
                // Pages loaded in the web area can run scripts; the same setting is applied in the
                // link branch.
                wvDoc.getSettings().setJavaScriptEnabled(true);
                wvDoc.loadUrl(url);
            } else if (docType.getId().equalsIgnoreCase("4")) {
                // image
                final Dialog[] progress = {DialogUtils.showProgressDialog(getActivity())};
                rlWebView.setVisibility(View.GONE);
                rlVideo.setVisibility(View.GONE);
                rlPhotoView.setVisibility(View.VISIBLE);
                // Only the image branch shows the scroll container around the PhotoView; every
                // other branch hides it.
                svPhotoView.setVisibility(View.VISIBLE);
                url = ApiClient.getBaseUrl(getActivity()) + doc.getFilePath();
                // The logo is shown while the image downloads, and the error icon replaces it on
                // failure; both outcomes reach the callback, so the dialog closes either way.
                Picasso.get().load(url)
                        .placeholder(R.drawable.logo_icon)
                        .error(R.drawable.ic_error)
                        .into(pvFiles, new Callback() {
                            @Override
                            public void onSuccess() {
                                DialogUtils.dismissProgressDialog( progress[0]);
                            }

                            @Override
                            public void onError(Exception e) {
                                DialogUtils.dismissProgressDialog( progress[0]);
                            }
                        });
            } else if (docType.getId().equalsIgnoreCase("1")) {
                // video
                final Dialog[] progress = {DialogUtils.showProgressDialog(getActivity())};
                rlWebView.setVisibility(View.GONE);
                rlVideo.setVisibility(View.VISIBLE);
                rlPhotoView.setVisibility(View.GONE);
                svPhotoView.setVisibility(View.GONE);
                url = ApiClient.getBaseUrl(getActivity()) + doc.getFilePath();
                // The controller is anchored to the video view, so its playback controls appear
                // over the player.
                MediaController mediaController = new MediaController(getActivity());
                vvFiles.setVideoPath(url);
                mediaController.setAnchorView(vvFiles);
                vvFiles.setMediaController(mediaController);
                vvFiles.start();
                vvFiles.requestFocus();
                // Preparation is asynchronous, so a listener set just after start() is still
                // called once the stream is ready, closing the dialog.
                vvFiles.setOnPreparedListener(mp -> DialogUtils.dismissProgressDialog( progress[0]));
                // false lets the view show its own "can't play" message
                vvFiles.setOnErrorListener((mp, what, extra) -> {
                    DialogUtils.dismissProgressDialog( progress[0]);
                    return false;
                });

            } else if (docType.getId().equalsIgnoreCase("6")) {
                // the stored path is a complete link
                final Dialog[] progress = {DialogUtils.showProgressDialog(getActivity())};
                rlWebView.setVisibility(View.VISIBLE);
                rlVideo.setVisibility(View.GONE);
                rlPhotoView.setVisibility(View.GONE);
                svPhotoView.setVisibility(View.GONE);
                // Unlike the other branches, no base URL is prefixed here.
                url = doc.getFilePath();
                WebViewClient webViewClient= new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        DialogUtils.dismissProgressDialog( progress[0]);
                    }
                };
                wvDoc.setWebViewClient(webViewClient);
                wvDoc.getSettings().setJavaScriptEnabled(true);
                wvDoc.loadUrl(url);
            }

        }

        // Popping inclusively removes the "TabFragment" entry and every entry added after it in
        // one step.
        ivBack.setOnClickListener(this::openTabFragment);
    }

    private void openTabFragment(View v) {
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack("TabFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.open_doc_fragment,container,false);
        loadDocument(v);
        return v;
    }
}
