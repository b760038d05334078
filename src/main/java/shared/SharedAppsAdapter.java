/*
 * Shows a list of AppSummary items, one row each, using the applications list's row layout. The
 * adapter passes its fragment to each holder, and every bind attaches a ShareActionListener with
 * that row's summary.
 */
package shared;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateFormatter;
import appdetail.ShareActionListener;

import com.renvelia.android.R;

import java.util.List;

import uploads.AppSummary;

/** Rows of the uploads list: file name and upload time; a tap opens the upload's page. */
public class SharedAppsAdapter extends RecyclerView.Adapter<SharedAppsAdapter.ShareViewHolder> {
    public final List<AppSummary> items;
    public final Fragment fragment;

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public final Fragment fragment;
        public final TextView nameView;
        public final TextView dateView;

        public ShareViewHolder(View view, Fragment fragment) {
            super(view);
            this.fragment = fragment;
            this.nameView = view.findViewById(R.id.txtAppName);
            // The row layout's package text view holds the formatted upload date here.
            this.dateView = view.findViewById(R.id.txtPackage);
        }
    }

    public SharedAppsAdapter(List<AppSummary> items, Fragment fragment) {
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.application_list_item, parent, false), fragment);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        AppSummary summary = items.get(position);
        holder.nameView.setText(summary.filename);
        holder.dateView.setText(DateFormatter.format(summary.date));
        // The listener is set on every bind because holders are recycled, so it must point at the
        // summary now shown. Kind 2 selects ShareActionListener's action.
        holder.itemView.setOnClickListener(new ShareActionListener(holder, summary, 2));
    }

    @Override
    public int getItemCount() {
        // The list is used as given, so changes to it are only seen on the next bind or after
        // notify calls.
        return items.size();
    }
}
