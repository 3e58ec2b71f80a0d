/*
 * Shows a list of Stock rows in a RecyclerView and passes a tapped stock to the listener set with
 * setOnItemListener. The isPro flag given to the constructor picks one of two row forms for the
 * whole adapter. Without it, each row hides its details and shows one of two blurred images,
 * chosen by the sign of the stock's percentage difference. With it, the row shows a logo or code
 * placeholder, the code, the name, the percentage, the value with its currency symbol and an up or
 * down arrow. The gain and loss colours are read once and used by every row.
 */
package com.brarolor.stox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.R;
import com.brarolor.stox.components.StockWithoutImageView;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HoldersOwnStockAdapter extends RecyclerView.Adapter<HoldersOwnStockAdapter.ViewHolder> {
    private List<Stock>     stockList;
    private LayoutInflater  mInflater;
    private OnItemClickListener listener;
    /**
     * Resolved once in the constructor from the inflater's context, so they follow that context's
     * theme and are shared by every bound row.
     */
    private int colorRed,colorGreen;
    /**
     * Fixed at construction, so every row of this adapter takes the same branch in
     * onBindViewHolder.
     */
    private boolean isPro;

    public HoldersOwnStockAdapter(Context context, List<Stock> data, boolean isPro1) {
        this.mInflater = LayoutInflater.from(context);
        this.stockList = data;
        colorRed = mInflater.getContext().getColor(R.color.lostRed);
        colorGreen = mInflater.getContext().getColor(R.color.gainGreen);
        this.isPro = isPro1;
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public HoldersOwnStockAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.holders_own_stock_item, parent, false);
        return new HoldersOwnStockAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HoldersOwnStockAdapter.ViewHolder holder, int position) {

        Stock stock = stockList.get(position);
        // Non-pro rows hide the whole detail container and show only a blurred image.
        if(!isPro) {
            holder.rowConstraint.setVisibility(View.GONE);
            holder.blurImageView.setVisibility(View.VISIBLE);
            // Zero counts as a gain: a difference of 0.0 shows the gained image, and in the pro
            // branch below it shows the up arrow in green.
            if(stock.getDiffPercentage()>=0) {
              holder.blurImageView.setImageResource(R.drawable.gained_blur_holders);
            }
            else {
                holder.blurImageView.setImageResource(R.drawable.lose_blur_holders);
            }
        }
        else {
            // Because isPro never changes, a reused row always comes from the same branch, so this
            // branch need not undo the visibility changes made above.
            if(!Strings.isEmptyOrWhitespace(stock.getStockImageUrl())) {
                // Picasso loads the logo asynchronously. Both views have their visibility set in
                // each branch so that a reused row never shows the previous stock's logo beside a
                // placeholder.
                Picasso.get().load(stock.getStockImageUrl()).into(holder.stockLogoView);
                holder.stockWithoutImageView.setVisibility(View.GONE);
                holder.stockLogoView.setVisibility(View.VISIBLE);
            }else{
                holder.stockWithoutImageView.setVisibility(View.VISIBLE);
                holder.stockLogoView.setVisibility(View.GONE);
                // Without a usable image URL, the placeholder view draws something from the stock
                // code instead.
                holder.stockWithoutImageView.setDataToImageView(stock.getCode());
            }
            holder.stockShortNameTV.setText(stock.getCode());
            holder.differenceTV.setText(Helper.getMoneyStringFromDouble(stock.getDiffPercentage()) + " %");
            holder.currentValueTextView.setText(stock.getCurrencySymbol() +
                    Helper.getStringValueFromDoubleWithTenDigit(stock.getValue()));
            holder.stockNameTextView.setText(stock.getName());
            // No chart data is set here, so an empty no-data text keeps the chart blank instead of
            // showing the library's default message.
            holder.lineChart.setNoDataText("");

            if(stock.getDiffPercentage() >=0 ) {
                holder.stockStatusImageView.setImageResource(R.drawable.up_icon);
                holder.differenceTV.setTextColor(colorGreen);
            }else{
                holder.stockStatusImageView.setImageResource(R.drawable.down_icon);
                holder.differenceTV.setTextColor(colorRed);
            }
        }
        // Called in both branches, so every row gets a click handler for its current stock.
        holder.bind(stock,listener);
    }

    @Override
    public int getItemCount() {
        return stockList.size();
    }

    /**
     * Looks up every view of a row once, when the row is inflated. Bindings then only set values
     * on these fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView stockShortNameTV,stockNameTextView,differenceTV,currentValueTextView;
        ImageView blurImageView,stockStatusImageView;
        LineChart lineChart;
        StockWithoutImageView stockWithoutImageView;
        View viewLine;
        LinearLayout rowConstraint;
        ImageView stockLogoView;

        public ViewHolder(View itemView) {
            super(itemView);
            stockLogoView = itemView.findViewById(R.id.stockLogoView);
            stockShortNameTV = itemView.findViewById(R.id.shortNameTextView);
            stockNameTextView = itemView.findViewById(R.id.stockNameTextView);
            lineChart = itemView.findViewById(R.id.stockItemChart);
            stockStatusImageView = itemView.findViewById(R.id.stockStatusImageView);
            differenceTV = itemView.findViewById(R.id.differenceTextView);
            currentValueTextView = itemView.findViewById(R.id.currentValueTextView);
            viewLine = itemView.findViewById(R.id.viewLine);
            blurImageView = itemView.findViewById(R.id.blurHoldersImageView);
            stockWithoutImageView = itemView.findViewById(R.id.stockWithoutImageView);
            rowConstraint = itemView.findViewById(R.id.row_constraint);
        }

        /**
         * The listener is captured when the row is bound, so calling setOnItemListener later only
         * affects rows bound after that call. Binding again replaces the click handler, so a
         * reused row reports the stock it shows now.
         */
        public void bind(final Stock item, final OnItemClickListener listener) {
            rowConstraint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
    public interface OnItemClickListener {
        void onItemClick(Stock item);
    }
}
