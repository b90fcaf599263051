package app.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.model.DocumentInfo;

/**
 * Click handler that holds the views and document of one form row and hands them all to the
 * fragment when the save control is tapped, so the fragment needs no per-row state of its own.
 */
public final class FormClickListener implements View.OnClickListener {
    public final DocumentTabFragment controller;
    public final EditText input;
    public final DocumentInfo document;
    public final ImageView editIcon;
    public final ImageView saveIcon;
    public final TextView label;
    public final LinearLayout layout;

    public FormClickListener(DocumentTabFragment controller, final EditText input, DocumentInfo document,
            final ImageView editIcon, final ImageView saveIcon, final TextView label, LinearLayout layout) {
        this.controller = controller;
        this.input = input;
        this.document = document;
        this.editIcon = editIcon;
        this.saveIcon = saveIcon;
        this.label = label;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed last, so the fragment can tell which control fired when one
        // listener serves several.
        controller.saveNameClicked(input, document, editIcon, saveIcon, label, layout, view);
    }

}
