/*
 * Shows the widget entries in an in-app RecyclerView, one row per ListWidgetModel with the same
 * text as a list widget row. Taps are reported to an optional listener with the position and the
 * entry.
 */
package selsatix.days.matter.desktop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatix.daycount.R;

import java.util.ArrayList;

public final class WidgetModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ListWidgetModel> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public final ArrayList<ListWidgetModel> getItems() {
        return this.items;
    }

    public final void setItems(ArrayList<ListWidgetModel> items) {
        // Keeps the caller's list by reference, so changes made through either reference show up
        // in the rows.
        this.items = items;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return this.onItemClickListener;
    }

    public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_single_item_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever creates ItemViewHolder, so this check passes for every row.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.bind(this.items.get(position), position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OnItemClickListener listener = WidgetModelAdapter.this.getOnItemClickListener();
                    // Taps are ignored until a listener is set.
                    if (listener != null) {
                        // The position is captured when the row is bound, but the item is looked
                        // up at click time in whatever list getItems then returns.
                        listener.onItemClick(position, WidgetModelAdapter.this.getItems().get(position));
                    }

                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position, ListWidgetModel model);
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public final void bind(ListWidgetModel model, final int position) {
            TextView markContentView = this.itemView.findViewById(R.id.mark_content_tv);
            // Missing views are skipped, so the holder also works with a layout that lacks either
            // text view.
            if (markContentView != null) {
                // The status label follows the mark content; for example, a positive days value
                // appends " 已经" to the name.
                markContentView.setText(model.getDayMatterModel().getMarkContent() + model.getDayStatus());
            }
            TextView targetTimeView = this.itemView.findViewById(R.id.target_time_tv);
            if (targetTimeView != null) {
                // String.valueOf shows the text "null" when no format string was set.
                targetTimeView.setText(String.valueOf(model.getFormatString()));
            }
        }
    }
}
