/*
 * Lists documents and turns taps on each row into calls on a DocumentListener, passing the row's
 * DocumentInfo. The stored user profile's category id is read once at construction. For id "3",
 * rows show delete and edit buttons, plus approve/reject for documents with status "0". When the
 * download mode passed in is "1" and the document has a file name, each bind checks the device
 * Download folder for that file and shows either a download button or a location button. The
 * listener does the actual work, and on download it receives both buttons so it can swap them when
 * done.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvenix.examfriend.R;

import app.data.model.DocumentInfo;
import app.data.model.UserProfile;
import app.util.PrefKeys;
import app.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    private ArrayList<DocumentInfo> documents;
    private DocumentListener listener;
    /**
     * Stays null when no profile is stored.
     */
    private String userRole;
    /**
     * Compared with "1" in onBindViewHolder to turn the download and location buttons on.
     */
    String  downloadMode;

    public DocumentAdapter(Context context, ArrayList<DocumentInfo> documents, DocumentListener listener, String download_mode)
    {
        this.documents = documents;
        this.listener = listener;
        downloadMode = download_mode;

        UserProfile userProfile = PreferenceStore.getInstance(context, PrefKeys.PREF_NAME, Context.MODE_PRIVATE).getObject(PrefKeys.USER_PROFILE_KEY, UserProfile.class);

        if (userProfile!=null){
            userRole = userProfile.getCategoryId();
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position is the view type, so holders are pooled per position and only reused for
        // the same row.
        return position;
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        holder.documentName.setText(documents.get(position).getName());

        // Each click lambda captures the position given to this bind and looks the document up in
        // the list only when tapped.
        holder.openButton.setOnClickListener(v -> onOpenClicked(position, v));

        // Category id "3" shows the delete and edit buttons; any other id hides approve/reject and
        // delete.
        if (userRole.equalsIgnoreCase("3")){
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);

            // Approve/reject shows only for documents whose status is "0"; any other status hides
            // it.
            if (documents.get(position).getStatus().equalsIgnoreCase("0")){
                holder.approveRejectButton.setVisibility(View.VISIBLE);
                // The approve/reject button calls onApproveClicked, and the delete button below
                // calls onDeleteClicked.
                holder.approveRejectButton.setOnClickListener(v -> onApproveClicked(position, v));
            } else {
                holder.approveRejectButton.setVisibility(View.GONE);
            }

            holder.deleteButton.setOnClickListener(v -> onDeleteClicked(position, v));
            holder.editButton.setOnClickListener(v -> onEditClicked(position, v));

        } else {
            holder.approveRejectButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Both conditions must hold. For example, mode "1" with file name "a.pdf" checks
        // /storage/emulated/0/Download/a.pdf, while an empty file name hides both buttons.
        if (downloadMode.equalsIgnoreCase("1") && !documents.get(position).getFileName().equalsIgnoreCase("")){

            String path = "/storage/emulated/0/Download/" + documents.get(position).getFileName();
            File file = new File(path);

            // The check runs on each bind, so a file saved since the last bind flips the row to
            // the location button.
            if (file.exists()){
                holder.downloadButton.setVisibility(View.GONE);
                holder.locationButton.setVisibility(View.VISIBLE);
            }
            else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.locationButton.setVisibility(View.GONE);
                holder.downloadButton.setOnClickListener(v -> onDownloadClicked(position, holder, v));
            }

            // Set whichever button is visible, so a tap on the location button carries the path
            // built for this row.
            holder.locationButton.setOnClickListener(v -> showFileExistsMessage(holder, path, v));

        } else {
            holder.downloadButton.setVisibility(View.GONE);
            holder.locationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_type_row, parent, false);

        return new DocumentViewHolder(view);
    }

    private void onEditClicked(int position, View view) {
        listener.onEdit(documents.get(position));
    }

    private void onDownloadClicked(int position, DocumentViewHolder holder, View view) {
        // Passes both buttons so the listener can hide download and show location once the file is
        // saved.
        listener.onDownload(documents.get(position), holder.locationButton, holder.downloadButton);
    }

    private void showFileExistsMessage(DocumentViewHolder holder, String path, View view) {
        // Hides the download button before handing the message, with the full path, to the
        // listener to display.
        holder.downloadButton.setVisibility(View.GONE);
        String message = "This File is Already Downloaded. \n\n * Check on this path (Its a Download Folder Of your device): \n\n" +
                path + "\n\n* If file is not downloaded properly please delete it from this location and re-download.";

        listener.onFileExists(message);
    }

    private void onOpenClicked(int position, View view) {
        listener.onOpen(documents.get(position));
    }

    private void onDeleteClicked(int position, View view) {
        listener.onDelete(documents.get(position));//delete function
    }

    private void onApproveClicked(int position, View view) {
        listener.onApprove(documents.get(position));
    }

    public interface DocumentListener {
        void onOpen(DocumentInfo documentInfo);

        void onFileExists(String message);

        void onDelete(DocumentInfo documentInfo);

        void onDownload(DocumentInfo documentInfo, TextView locationButton, TextView downloadButton);

        void onEdit(DocumentInfo documentInfo);

        void onApprove(DocumentInfo documentInfo);
    }

    /**
     * This view type provides reference to all widgets for each item in the adapter.
     * Holds the UI elements (widgets) for the item.
     */
    static class DocumentViewHolder extends RecyclerView.ViewHolder {
        TextView openButton;
        TextView documentName;
        TextView downloadButton;
        TextView deleteButton;
        TextView locationButton;
        TextView approveRejectButton;
        TextView editButton;

        DocumentViewHolder(View view) {
            super(view);

            documentName = view.findViewById(R.id.document_name);
            openButton = view.findViewById(R.id.tv_open);
            downloadButton = view.findViewById(R.id.tv_download);
            deleteButton = view.findViewById(R.id.tv_delete);
            locationButton = view.findViewById(R.id.tv_location);
            approveRejectButton = view.findViewById(R.id.tv_approve_reject);
            editButton = view.findViewById(R.id.tv_edit);
        }
    }
}
