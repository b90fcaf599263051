package app.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.model.DocumentInfo;

/**
 * Click handler that holds the views and request of one form row and hands them all to the
 * fragment when the save control is tapped, so the fragment needs no per-row state of its own.
 */
public final class FormClickListener implements View.OnClickListener {
    public final DocumentTabFragment controller;
    public final EditText input;
    public final DocumentInfo request;
    public final ImageView image1;
    public final ImageView image2;
    public final TextView label;
    public final LinearLayout layout;

    public FormClickListener(DocumentTabFragment controller, final EditText input, DocumentInfo request,
            final ImageView image1, final ImageView image2, final TextView label, LinearLayout layout) {
        this.controller = controller;
        this.input = input;
        this.request = request;
        this.image1 = image1;
        this.image2 = image2;
        this.label = label;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed last, so the fragment can tell which control fired when one
        // listener serves several.
        controller.saveLinkClicked(input, request, image1, image2, label, layout, view);
    }

}
