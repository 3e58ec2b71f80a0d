/*
 * Adapts a list of top-performing stocks to RecyclerView rows, each showing either a logo loaded
 * by Picasso or a fallback view built from the stock code. The adapter keeps the caller's list by
 * reference and reports its size, so changes to that list appear only after the caller notifies
 * the adapter. Row taps go to the listener set through setOnItemListener, which is captured
 * whenever a row is bound.
 */
package com.brarolor.stox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.R;
import com.brarolor.stox.components.StockWithoutImageView;
import com.brarolor.stox.model.TopPerformersItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopPerformersAdapter extends RecyclerView.Adapter<TopPerformersAdapter.ViewHolder> {

    private List<TopPerformersItem> list;
    private LayoutInflater mInflater;
    private OnItemClickListener listener;


    /**
     * Looks up the row's views once when the row is inflated, so binding a recycled row does not
     * search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView stockLogoView;
        LinearLayout backgroundLayout;
        TextView stockCodeTextView;
        StockWithoutImageView stockWithoutImageView;
        ConstraintLayout rowConstraint;

        public ViewHolder(View view) {
            super(view);
            this.stockLogoView = view.findViewById(R.id.stockLogoView);
            this.stockCodeTextView = view.findViewById(R.id.stockCodeTextView);
            this.backgroundLayout = view.findViewById(R.id.backgroundLayout);
            this.stockWithoutImageView = view.findViewById(R.id.stockWithoutImageView);
        }

        /**
         * Replaces any earlier click handler on the reused row, so a tap reports the item most
         * recently bound to it.
         */
        public void bind(TopPerformersItem item, OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public TopPerformersAdapter(Context context, List<TopPerformersItem> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(TopPerformersItem item);
    }

    public void setOnItemListener(OnItemClickListener listener){
        this.listener = listener;
    }

    // inflates the row layout from xml when needed
    @Override
    public TopPerformersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.top_performers_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to rows
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TopPerformersItem item = list.get(position);
        // Both branches set the visibility of both views because rows are recycled: a row that
        // showed a logo may next show a stock without one. A URL that is null, empty or only
        // whitespace counts as missing.
        if (!Strings.isEmptyOrWhitespace(item.getStockImageUrl())) {
            Picasso.get().load(item.getStockImageUrl()).into(holder.stockLogoView);
            holder.stockLogoView.setVisibility(View.VISIBLE);
            holder.stockWithoutImageView.setVisibility(View.GONE);
        } else {
            holder.stockWithoutImageView.setVisibility(View.VISIBLE);
            holder.stockLogoView.setVisibility(View.GONE);
            holder.stockWithoutImageView.setDataToImageView(item.getCode());
        }
        // The listener is read at bind time, so one set after rows are already bound only reaches
        // rows bound afterwards.
        holder.bind(item, listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
