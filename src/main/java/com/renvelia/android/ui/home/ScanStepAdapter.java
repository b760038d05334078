/*
 * Shows scan steps as a vertical stepper. The last step gets a spinner icon and no connecting
 * line, and every earlier step gets a check mark and a line. Steps are kept in a list with a
 * key-to-position map. addOrUpdateStep replaces the step for a known key and appends a new one for
 * any other key, then notifies the RecyclerView of just the rows whose look changes.
 */
package com.renvelia.android.ui.home;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelia.android.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanStepAdapter extends RecyclerView.Adapter<ScanStepAdapter.ScanStepViewHolder> {

    public final List<ScanStep> steps = new ArrayList<>();
    /**
     * Maps each key to its position in steps. Positions never shift, because this class only
     * replaces or appends steps.
     */
    public final Map<String, Integer> stepIndexByKey = new HashMap<>();

    @Override
    public void onBindViewHolder(@NonNull ScanStepViewHolder holder, int position) {
        ScanStep step = steps.get(position);

        boolean isLastStep = position == getItemCount() - 1;
        int iconResId = isLastStep ? R.drawable.stepper_scanning_spinner : R.drawable.ic_check;

        // Only reload the icon if it's different from the current one
        if (holder.currentIconRes != iconResId) {
            Drawable drawable = ContextCompat.getDrawable(holder.context, iconResId);
            holder.currentIconRes = iconResId;

            holder.icon.setImageDrawable(drawable);
            // Reads the drawable back from the view and starts it only if it is animated and not
            // already running. The check mark is left alone and the spinner animates.
            Drawable shown = holder.icon.getDrawable();
            if (shown instanceof AnimatedVectorDrawable
                    && !((AnimatedVectorDrawable) shown).isRunning()) {
                ((AnimatedVectorDrawable) shown).start();
            }
        }

        holder.nameText.setText(step.title);
        holder.detailText.setText(step.detail);

        holder.line.setVisibility(isLastStep ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public ScanStepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.scan_stepper_item, parent, false);
        return new ScanStepViewHolder(itemView);
    }

    public void addOrUpdateStep(String key, ScanStep step) {
        int index;
        if (stepIndexByKey.containsKey(key)) {
            Integer storedIndex = stepIndexByKey.get(key);
            // Keys are put with an int index, so the stored value is never null and 0 is only a
            // fallback.
            index = storedIndex != null ? storedIndex : 0;
            steps.set(index, step);

            notifyItemChanged(index);
        } else {
            index = steps.size();
            stepIndexByKey.put(key, index);
            steps.add(step);
            // The previous last row must be rebound so that its spinner becomes a check mark and
            // its line shows. Example: with steps A and B, adding C at index 2 changes row 1 and
            // inserts row 2. For the first step, at index 0, no earlier row changes.
            if (index - 1 >= 0) {
                notifyItemChanged(index - 1);
            }
            notifyItemInserted(index);
        }
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    public static class ScanStepViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView nameText;
        public final TextView detailText;
        public final ImageView line;

        public final Context context;

        public int currentIconRes = 0;

        public ScanStepViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();

            icon = itemView.findViewById(R.id.imageIcon);
            nameText = itemView.findViewById(R.id.txtStepName);
            detailText = itemView.findViewById(R.id.txtStepDetail);
            line = itemView.findViewById(R.id.imgStepLine);
        }
    }

    public static class ScanStep {

        public final String title;
        public final String detail;
        public ScanStep(String title, String desc) {
            // Null values become empty strings, so onBindViewHolder never passes null to setText.
            this.title = title == null ? "" : title;
            this.detail = desc == null ? "" : desc;
        }
    }
}
