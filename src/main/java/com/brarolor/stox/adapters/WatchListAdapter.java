/*
 * Shows a list of stocks in a RecyclerView, with text filtering, colour cues for gain, loss and
 * market state, and swipe-to-delete. Two lists are kept: stockList holds every stock and
 * filteredStockList the rows on screen. They are the same object until a non-empty filter runs,
 * and filterUsed records which case holds. A delete removes the stock locally, asks the server
 * through WatchListClient to drop it, and posts events on GlobalBus so other screens can react.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.R;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.WatchListClient;
import com.brarolor.stox.components.SwipeRevealLayout;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.WatchListDeleteListener;
import com.brarolor.stox.eventBus.WatchListFragmentListener;
import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WatchListAdapter extends RecyclerView.Adapter<WatchListAdapter.ViewHolder> implements Filterable {

    private List<Stock> stockList;
    private List<Stock> filteredStockList;
    private LayoutInflater mInflater;
    private OnItemClickListener listener;
    private int colorRed;
    private int colorGreen;
    private int colorLightGray;
    private int colorMain;
    private Drawable lostBackGround;
    private Drawable gainBackground;
    private Drawable closedMarketBackground;
    private Drawable openedMarketBackground;
    /**
     * True only while filteredStockList is a separate list built by a non-empty query; the delete
     * handler uses it to decide whether stockList needs its own removal.
     */
    boolean filterUsed=false;

    public WatchListAdapter(Context context, List<Stock> stockList) {
        this.mInflater = LayoutInflater.from(context);
        this.stockList = stockList;
        // Shares the caller's list, so deletions made with no filter active also change the list
        // the caller passed in.
        this.filteredStockList=stockList;
        colorRed = mInflater.getContext().getColor(R.color.lostRed);
        colorGreen = mInflater.getContext().getColor(R.color.gainGreen);
        colorLightGray = mInflater.getContext().getColor(R.color.lightGray);
        lostBackGround = mInflater.getContext().getDrawable(R.drawable.stock_lost_background);
        gainBackground = mInflater.getContext().getDrawable(R.drawable.stock_gain_background);
        closedMarketBackground = mInflater.getContext().getDrawable(R.drawable.dot_for_market_close);
        openedMarketBackground = mInflater.getContext().getDrawable(R.drawable.dot_for_market_open);
        // The open market's code takes the colour that the row layout gives it
        TypedValue mainColor = new TypedValue();
        mInflater.getContext().getTheme().resolveAttribute(R.attr.mainColor, mainColor, true);
        // With references resolved, data holds the packed colour value only when the attribute
        // resolves to a colour.
        colorMain = mainColor.data;
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.stock_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // Rows index into the filtered list, which matches getItemCount.
        final Stock stock = filteredStockList.get(i);
        viewHolder.stockNameTV.setText(stock.getName());
        viewHolder.stockShortNameTV.setText(stock.getCode());
        // With no volume name the text is cleared, so a recycled row never shows the previous
        // stock's volume.
        if (!Strings.isEmptyOrWhitespace(stock.getVolumeName())) {
            viewHolder.volumeTV.setText(stock.getCurrencySymbol() + stock.getVolumeName());
        } else {
            viewHolder.volumeTV.setText("");
        }
        viewHolder.differenceTV.setText(Helper.getStringValueFromDoubleWithEightDigit(stock.getDiffValue()));
        viewHolder.stockValueTV.setText(Helper.getStringValueFromDoubleWithEightDigit(stock.getValue()));
        // A zero change counts as a gain: 0.0 gets the plus sign, the green background and the up
        // icon, while -0.5 takes the red branch with no plus sign.
        if (stock.getDiffPercentage() >= 0.0) {
            viewHolder.differencePercentageTV.setText("+" + Helper.getMoneyStringFromDouble(stock.getDiffPercentage()) + " %");
            viewHolder.differenceLayout.setBackground(gainBackground);
            viewHolder.stockStatusImageView.setImageResource(R.drawable.up_icon);
            viewHolder.differenceTV.setTextColor(colorGreen);
        } else {
            viewHolder.differencePercentageTV.setText(Helper.getMoneyStringFromDouble(stock.getDiffPercentage()) + " %");
            viewHolder.differenceLayout.setBackground(lostBackGround);
            viewHolder.stockStatusImageView.setImageResource(R.drawable.down_icon);
            viewHolder.differenceTV.setTextColor(colorRed);
        }
        // Only 0 means closed; any other value is treated as open.
        if (stock.getIsMarketOpen() == 0) {
            viewHolder.marketStatusView.setBackground(closedMarketBackground);
            viewHolder.stockShortNameTV.setTextColor(colorLightGray);

        } else {
            viewHolder.marketStatusView.setBackground(openedMarketBackground);
            viewHolder.stockShortNameTV.setTextColor(colorMain);
        }

        // A new listener is set on each bind, replacing the one from the row's previous stock.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the row by the stock itself rather than by the bound position, which goes
                // stale once earlier rows are removed.
                int removedLocation=filteredStockList.indexOf(stock);
                // A second tap before the row closes finds the stock already removed
                if (removedLocation == -1)
                    return;
                // With a filter active the two lists are different objects, so both need the
                // removal; without one they are the same list, and a single remove covers both.
                if (filterUsed){
                    stockList.remove(stock);
                    filteredStockList.remove(stock);
                }else{
                    filteredStockList.remove(stock);
                }
                // Rebinds the rows from the removed spot onward so their positions refresh.
                notifyItemRemoved(removedLocation);
                notifyItemRangeChanged(removedLocation, getItemCount());
                // The row is already gone locally before the server call is made.
                removeWatchList(stock);
                GlobalBus.getBus().post(new WatchListDeleteListener(stock.getCode()));
                // Closes the revealed delete button so the recycled view does not appear open for
                // another stock.
                viewHolder.swipeRevealLayout.close(true);
            }
        });

        viewHolder.bind(stock, listener);
    }

    private void removeWatchList(Stock stock) {
        WatchListClient watchListClient = ServiceGenerator.createService(WatchListClient.class);
        Call<BaseResponse> call = watchListClient.deleteWatchList(stock.getCode());
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Posts the empty-list event only when the delete succeeded with HTTP 200 and no
                // rows remain on screen, for example after deleting the last visible stock.
                if (response.code() == 200 && filteredStockList.size() == 0) {
                    GlobalBus.getBus().post(new WatchListFragmentListener(true));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredStockList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Stock stock);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread, so it only returns its list; publishResults sets the fields.
                // Matching is a case-insensitive substring test on name or code. For example, "ab"
                // matches code "XABC".
                String charString = constraint.toString();
                List<Stock> result;
                if (charString.isEmpty()) {
                    result = stockList;
                } else {
                    List<Stock> filteredList = new ArrayList<>();
                    for (Stock row : stockList) {
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getCode().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, so the shown list and the flag change together before
                // the refresh.
                filteredStockList = (ArrayList<Stock>) results.values;
                // This is a reference comparison: an empty query returns stockList itself and
                // gives false, while any other query, even one matching every stock, builds a new
                // list and gives true.
                filterUsed = filteredStockList != stockList;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each row's subviews once per inflated view, so binding reuses them instead of
     * searching again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView stockShortNameTV;
        TextView stockNameTV;
        TextView volumeTV;
        TextView differenceTV;
        TextView differencePercentageTV;
        TextView stockValueTV;
        ImageView stockStatusImageView;
        View marketStatusView;
        LinearLayout differenceLayout;
        protected ImageButton deleteButton;
        SwipeRevealLayout swipeRevealLayout;
        LinearLayout rowConstraint;

        public ViewHolder(View view) {
            super(view);
            stockShortNameTV = view.findViewById(R.id.stockShortNameTextView);
            stockNameTV = view.findViewById(R.id.stockNameTextView);
            volumeTV = view.findViewById(R.id.volumeTextView);
            differenceTV = view.findViewById(R.id.differenceTextView);
            differencePercentageTV = view.findViewById(R.id.percentageTextView);
            stockValueTV = view.findViewById(R.id.stockValueTextView);
            stockStatusImageView = view.findViewById(R.id.stockStatusImageView);
            marketStatusView = view.findViewById(R.id.marketStatusView);
            differenceLayout = view.findViewById(R.id.differenceLayout);
            deleteButton = view.findViewById(R.id.deleteButton);
            swipeRevealLayout = view.findViewById(R.id.swipeRevealLayout);
            rowConstraint = view.findViewById(R.id.row_constraint);

        }

        /**
         * setOnItemListener must have been called before a row is clicked, since the listener is
         * used exactly as given.
         */
        public void bind(final Stock stock, final OnItemClickListener listener) {
            rowConstraint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(stock);
                }
            });
        }
    }


}
