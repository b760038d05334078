/*
 * Shows three fixed statistic rows in a RecyclerView: user apps, system apps and detections. Each
 * count is stored by row position in an array. setCount replaces one entry and refreshes only that
 * row. Binding picks the icon and label by position and writes the count as text.
 */
package app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelia.android.R;

public class StatsAdapter extends RecyclerView.Adapter {

    /**
     * Index 0 is user apps, 1 is system apps and 2 is detections, matching onBindViewHolder. The
     * constructor fills them in its argument order.
     */
    public final int[] counts;

    public StatsAdapter(int initialCount, int initialInstalledCount, int initialDetectionsCount) {
        this.counts = new int[] {initialCount, initialInstalledCount, initialDetectionsCount};
    }

    /**
     * index must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException before the row
     * is notified.
     */
    public void setCount(int index, int newCount) {
        counts[index] = newCount;
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        // Always three, matching the length of counts, so every position bound here has an entry.
        return 3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_stat_item, parent, false);
        return new StatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StatViewHolder viewHolder = (StatViewHolder) holder;
        // The count is read before the switch; the value text below is set the same way for all
        // three rows.
        int count = counts[position];
        switch (position) {
            case 0:
                viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(viewHolder.context, R.drawable.ic_database));
                viewHolder.label.setText(R.string.home_user_apps);
                break;
            case 1:
                viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(viewHolder.context, R.drawable.android_logo));
                viewHolder.label.setText(R.string.home_system_apps);
                break;
            case 2:
                viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(viewHolder.context, R.drawable.ic_bug));
                viewHolder.label.setText(R.string.home_detections);
                break;
        }
        viewHolder.value.setText(String.valueOf(count));
    }

    public static class StatViewHolder extends RecyclerView.ViewHolder {
        public final Context context;
        public final ImageView icon;
        public final TextView label;
        public final TextView value;

        public StatViewHolder(@NonNull View itemView) {
            super(itemView);
            // Keeps the item's context so onBindViewHolder can load drawables from it.
            context = itemView.getContext();
            this.icon = itemView.findViewById(R.id.imageIcon);
            this.label = itemView.findViewById(R.id.txtStatName);
            this.value = itemView.findViewById(R.id.txtStatValue);
        }
    }
}
