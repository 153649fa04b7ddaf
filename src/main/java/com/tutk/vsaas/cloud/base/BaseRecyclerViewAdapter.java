/*
 * Generic RecyclerView adapter that inflates every row from one layout resource and routes taps
 * and long presses to the overridable onClick and onLongClick hooks, which do nothing by default.
 * It reads the item count from the caller's list, which it holds without copying, so the caller
 * must notify the adapter after changing that list.
 */
package com.tutk.vsaas.cloud.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

public class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private WeakReference<Context> context;
    private List<T> items;
    private int layoutRes;

    public BaseRecyclerViewAdapter(Context context, int layoutRes, List<T> items) {
        this.context = new WeakReference<>(context);
        this.layoutRes = layoutRes;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is held weakly and ViewHolder inflates with it, so it must still be alive
        // when rows are created.
        return ViewHolder.get(context.get(), parent, layoutRes);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Binding only sets the listeners and fills no views; a subclass that overrides this must
        // call super to keep the click hooks working.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read when the row is pressed, so rows that moved since they were
                // bound report where they are now. Returning true consumes the long press, so no
                // click follows it.
                BaseRecyclerViewAdapter.this.onLongClick(holder.getAdapterPosition());
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseRecyclerViewAdapter.this.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void onClick(int position) {
    }

    public void onLongClick(int position) {
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }
}
