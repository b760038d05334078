/*
 * Turns a list of ApplicationHashInfo into RecyclerView rows showing the label, package name, icon
 * and two hash states. onCreateViewHolder inflates a row and caches its child views in an
 * ApplicationViewHolder. onBindViewHolder then sets every per-row state on each bind, because rows
 * are recycled across positions. The list is stored by reference, so changes to it appear only
 * when the adapter is notified.
 */
package app.applications;

import android.content.pm.ApplicationInfo;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appdetail.ShareActionListener;
import app.maia.ApiConfig;
import app.report.ApplicationHashInfo;

import com.renvelia.android.R;

import java.util.List;
import java.util.Objects;

public class ApplicationsAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, so its size must
     * not change without notifying the adapter.
     */
    public final List<ApplicationHashInfo> items;
    public final ApplicationListFragment listener;

    /**
     * Looks up the row's child views once when the row is inflated, so binding never searches the
     * view tree again.
     */
    public static class ApplicationViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ApplicationListFragment listener;
        public final TextView nameView;
        public final ImageView iconView;
        public final ImageView detectedView;
        public final TextView packageView;

        public ApplicationViewHolder(View view, ApplicationListFragment applicationListFragment) {
            super(view);
            this.rootView = view;
            this.listener = applicationListFragment;
            this.nameView = view.findViewById(R.id.txtAppName);
            this.packageView = view.findViewById(R.id.txtPackage);
            this.iconView = view.findViewById(R.id.imageIcon);
            this.detectedView = view.findViewById(R.id.imageDetected);
        }
    }

    public ApplicationsAdapter(List<ApplicationHashInfo> list, ApplicationListFragment applicationListFragment) {
        this.items = list;
        this.listener = applicationListFragment;
    }

    /**
     * A null entry skips every setter, so a recycled row keeps whatever its previous position set
     * on it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ApplicationViewHolder applicationViewHolder = (ApplicationViewHolder) viewHolder;
        ApplicationHashInfo applicationHashInfo = this.items.get(position);
        Objects.requireNonNull(applicationViewHolder);
        if (applicationHashInfo != null) {
            applicationViewHolder.nameView.setText(applicationHashInfo.label);
            applicationViewHolder.packageView.setText(applicationHashInfo.applicationInfo.packageName);
            ImageView imageView = applicationViewHolder.iconView;
            ApplicationInfo applicationInfo = applicationHashInfo.applicationInfo;
            // ApiConfig.packageManager is read only after the context is set.
            ApiConfig.requireContext();
            imageView.setImageDrawable(applicationInfo.loadIcon(ApiConfig.packageManager));
            // Invisible keeps the icon's layout space.
            applicationViewHolder.detectedView.setVisibility(applicationHashInfo.hashLookupDone ? View.VISIBLE : View.INVISIBLE);
            TextView textView = applicationViewHolder.nameView;
            // The other branch clears only the strike-through bit. It must be cleared explicitly
            // because recycled views keep their old flags.
            textView.setPaintFlags(applicationHashInfo.hashResolved ? textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            // The listener is replaced on every bind, so a click acts on the item now shown rather
            // than on one the recycled row showed before.
            applicationViewHolder.rootView.setOnClickListener(new ShareActionListener(applicationViewHolder, applicationHashInfo, 1));
            // A resolved row is disabled as well as struck through, so it stops taking clicks; an
            // unresolved row is enabled again, which undoes the state left on a recycled row.
            applicationViewHolder.rootView.setEnabled(!applicationHashInfo.hashResolved);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row gets the right layout params.
        return new ApplicationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.application_list_item, viewGroup, false), this.listener);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
