/*
 * Lists searchable stocks in a RecyclerView and narrows them by text through Filterable. It keeps
 * two lists: stockList, the full data, and filteredStockList, which rows are bound from and
 * counted against. Both start as the same list. The filter builds a list of the stocks whose name
 * or code contains the query, ignoring case, and publishResults swaps that list in and refreshes
 * every row. Each row shows the name, the code and a dot whose drawable, together with the code's
 * colour, tells whether the market is open. A tapped stock goes to the listener.
 */
package com.brarolor.stox.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.R;
import com.brarolor.stox.model.SearchStock;

import java.util.ArrayList;
import java.util.List;

public class StockSearchListAdapter extends RecyclerView.Adapter<StockSearchListAdapter.ViewHolder>
        implements Filterable {
    private List<SearchStock>     stockList;
    private List<SearchStock>     filteredStockList;

    private LayoutInflater  mInflater;
    private OnItemClickListener listener;
    private int colorLightGray;
    private int colorMain;
    /**
     * One drawable instance for each state, set as the background of every row's status dot.
     */
    private Drawable closedMarketBackground;
    private Drawable openedMarketBackground;

    public StockSearchListAdapter(Context context, List<SearchStock> data) {
        this.mInflater = LayoutInflater.from(context);
        this.stockList = data;
        this.filteredStockList = data;
        colorLightGray = mInflater.getContext().getColor(R.color.lightGray);
        closedMarketBackground = mInflater.getContext().getDrawable(R.drawable.dot_for_market_close);
        openedMarketBackground = mInflater.getContext().getDrawable(R.drawable.dot_for_market_open);
        // The open market's code takes the colour that the row layout gives it
        TypedValue mainColor = new TypedValue();
        mInflater.getContext().getTheme().resolveAttribute(R.attr.mainColor, mainColor, true);
        colorMain = mainColor.data;
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public StockSearchListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.stock_search_item, parent, false);
        return new StockSearchListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StockSearchListAdapter.ViewHolder holder, int position) {

        SearchStock stock = filteredStockList.get(position);
        holder.stockNameTV.setText(stock.getName());
        holder.stockShortNameTV.setText(stock.getCode());
        // Only 0 means closed. Any other value, such as 1, shows the open dot and the main colour.
        if(stock.getIsMarketOpen() == 0){
            holder.marketStatusView.setBackground(closedMarketBackground);
            holder.stockShortNameTV.setTextColor(colorLightGray);
        } else {
            holder.marketStatusView.setBackground(openedMarketBackground);
            holder.stockShortNameTV.setTextColor(colorMain);
        }
        // The listener passed is the one set at bind time, so later calls to setOnItemListener
        // affect only rows bound afterwards.
        holder.bind(stock,listener);
    }

    @Override
    public int getItemCount() {
        return filteredStockList.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread, so it only returns its list; publishResults sets the field.
                String charString = charSequence.toString();
                List<SearchStock> result;
                // An empty query restores the full list itself, so the rows again show all the
                // data.
                if (charString.isEmpty()) {
                    result = stockList;
                } else {
                    // Example: the query "ap" keeps a stock whose name is "Apple" and also one
                    // whose code is "AAPL", since "aapl" contains "ap".
                    List<SearchStock> filteredList = new ArrayList<>();
                    for (SearchStock row : stockList) {

                        // name or code match condition.
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getCode().toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(row);
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list count can change, so all rows are refreshed, not single items.
                filteredStockList = (ArrayList<SearchStock>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Looks up the row's views once per inflated row. Binding sets only the name, code and status
     * dot.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView stockShortNameTV,stockNameTV,volumeTV,differenceTV,differencePercentageTV,stockValueTV;
        ImageView stockStatusImageView;
        LinearLayout differenceLayout;
        ConstraintLayout rowConstraint;
        View marketStatusView;

        public ViewHolder(View itemView) {
            super(itemView);
            stockShortNameTV = itemView.findViewById(R.id.stockShortNameTextView); //shortName
            stockNameTV = itemView.findViewById(R.id.stockNameTextView);
            volumeTV = itemView.findViewById(R.id.volumeTextView);
            differenceTV = itemView.findViewById(R.id.differenceTextView);
            differencePercentageTV = itemView.findViewById(R.id.percentageTextView);
            stockValueTV = itemView.findViewById(R.id.stockValueTextView);
            stockStatusImageView = itemView.findViewById(R.id.stockStatusImageView);
            marketStatusView= itemView.findViewById(R.id.marketStatusView);
            differenceLayout = itemView.findViewById(R.id.differenceLayout);
            rowConstraint = itemView.findViewById(R.id.row_constraint);
        }

        /**
         * The handler goes on the whole row view. Each bind replaces it, so a reused row reports
         * the stock it shows now.
         */
        public void bind(final SearchStock item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
    public interface OnItemClickListener {
        void onItemClick(SearchStock item);
    }
}
