/*
 * A RecyclerView adapter for a searchable list of currencies, each row showing a name, an optional
 * flag image, and a checkbox drawn from the item's checked state. The adapter keeps the full list
 * and a filtered list that starts as the same object and is replaced by the Filter. Rows report
 * taps to a single listener and never change checked state themselves, so whoever handles the tap
 * must update the item and refresh the adapter.
 */
package com.brarolor.stox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.R;
import com.brarolor.stox.model.Currency;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.ViewHolder> implements Filterable {

    /**
     * filteredList is what is shown and counted. list is the full set that searches run over. An
     * empty query makes both point to the same list again.
     */
    private List<Currency> filteredList;
    private List<Currency> list;

    private OnItemClickListener listener;
    private LayoutInflater mInflater;
    /**
     * Holds a drawable resource id, not a Drawable, and is passed to setImageResource for
     * unchecked rows.
     */
    private int emptyCheckboxBorder;

    public interface OnItemClickListener {
        void onItemClick(Currency item);
    }

    public void setOnItemListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public CurrencyAdapter(Context context, List<Currency> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.filteredList = list;
        // Keeps the caller's list without copying it, so changes the caller makes to that list
        // appear here after a notify call.
        emptyCheckboxBorder = R.drawable.empty_checkbox_border;
    }

    @NonNull
    @Override
    public CurrencyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.currency_item, parent, false);
        return new CurrencyAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CurrencyAdapter.ViewHolder holder, int position) {
        // position indexes filteredList, matching getItemCount.
        Currency currency = filteredList.get(position);
        holder.descriptionTV.setText(currency.getFilterName());
        // The flag is loaded only when the URL is not blank; a null path clears a reused row's flag.
        if (!Strings.isEmptyOrWhitespace(currency.getCurrencyImageUrl()))
            Picasso.get().load(currency.getCurrencyImageUrl()).into(holder.flagImageView);
        else
            Picasso.get().load((String) null).into(holder.flagImageView);
        // The checkbox image follows isChecked on every bind, so a change made by the listener
        // appears only after the row is rebound.
        if (!currency.isChecked()){
            holder.checkboxImageView.setImageResource(emptyCheckboxBorder);
        }else {
            holder.checkboxImageView.setImageResource(R.drawable.selected_checkbox);
        }
        holder.bind(currency, listener);
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        // Matching is a case-insensitive substring test on getFilterName, the same text shown in
        // the row. For example, "eur" matches a filter name containing "EUR".
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread, so it only returns its list; publishResults sets the field.
                String charString = charSequence.toString();
                List<Currency> result;
                // An empty query restores the original list object rather than a copy.
                if (charString.isEmpty()) {
                    result = list;
                } else {
                    List<Currency> filteredList1 = new ArrayList<>();
                    for (Currency row : list) {
                        if (row.getFilterName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList1.add(row);
                        }
                    }
                    result = filteredList1;
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // The cast needs the list given to the constructor to be an ArrayList whenever an
                // empty query returns it.
                filteredList = (ArrayList<Currency>)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView descriptionTV;
        ImageView flagImageView;
        ImageView checkboxImageView;
        ConstraintLayout rowConstraint;

        public ViewHolder(View itemView) {
            super(itemView);

            descriptionTV = itemView.findViewById(R.id.descriptionTextView);
            flagImageView = itemView.findViewById(R.id.currencyFlagImageView);
            checkboxImageView = itemView.findViewById(R.id.checkboxImageView);
            rowConstraint = itemView.findViewById(R.id.row_constraint);
        }

        /**
         * The whole row is the click target, and the listener must already be set, because it is
         * called without a null check.
         */
        public void bind(final Currency item, final CurrencyAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

}
