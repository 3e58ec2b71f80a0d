/*
 * Binds portfolio items into RecyclerView rows in one of three modes, chosen by the type passed at
 * construction: Constants.DASHBOARD_PERIOD, Constants.ANALYTIC_PAGE (colored progress bars) or any
 * other value (sparkline chart and holding total). onBindViewHolder reads each row from
 * filteredStockList, and getItemCount reads the same list, so positions and counts agree.
 * filteredStockList starts as the same reference as stockList and is replaced only by the filter's
 * publishResults. Rows are recycled, so the branches set visibility, colors, images and click
 * listeners explicitly on every bind. Row taps and delete taps go to the listeners set through the
 * two setters.
 */
package com.brarolor.stox.adapters;

import static com.brarolor.stox.utils.Helper.getMoneyStringFromDouble;
import static com.brarolor.stox.utils.Helper.getStringValueFromDoubleWithFiveDigit;
import static com.brarolor.stox.utils.Helper.getStringValueFromDoubleWithTenDigit;
import static com.brarolor.stox.utils.Helper.getStringValueFromDoubleWithTwoDigit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.R;
import com.brarolor.stox.components.StockWithoutImageView;
import com.brarolor.stox.components.SwipeRevealLayout;
import com.brarolor.stox.model.ChartDataDto;
import com.brarolor.stox.model.GraphData;
import com.brarolor.stox.model.PortfolioItem;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DashBoardStockAdapter extends RecyclerView.Adapter<DashBoardStockAdapter.ViewHolder> implements Filterable {
    /**
     * Full unfiltered list; the filter always searches this one, never the current filtered
     * result.
     */
    private List<PortfolioItem> stockList;
    /**
     * List actually shown; it is the same reference as stockList until a filter result replaces
     * it, and an empty query puts that reference back.
     */
    private List<PortfolioItem> filteredStockList ;
    private LayoutInflater mInflater;
    private OnItemClickListener listener;
    private OnDeleteClickListener deleteListener;
    /**
     * Mode selector compared against Constants.DASHBOARD_PERIOD and Constants.ANALYTIC_PAGE in
     * onBindViewHolder; any other value takes the chart branch.
     */
    private int type;
    /**
     * Resolved once in the constructor and reused for the gain and loss coloring of every row.
     */
    private int colorRed,colorGreen;
    /**
     * When true, the total and holder amounts show the currency symbol followed by a fixed mask
     * instead of the number.
     */
    private boolean isHideTotalValue;
    public DashBoardStockAdapter(Context context, List<PortfolioItem> stockList, int type,boolean isHideTotalValue) {
        this.mInflater = LayoutInflater.from(context);
        this.stockList = stockList ;
        this.filteredStockList = stockList ;
        this.type = type ;
        colorRed = mInflater.getContext().getColor(R.color.lostRed);
        colorGreen = mInflater.getContext().getColor(R.color.gainGreen);
        this.isHideTotalValue = isHideTotalValue ;
    }
    // Setting the listener
    public void setOnItemListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public void setOnDeleteListener(OnDeleteClickListener deleteListener){
        this.deleteListener = deleteListener;
    }

    /**
     * Fired from the row click bound in ViewHolder.bind with the item bound at that moment.
     */
    public interface OnItemClickListener{
        void onItemClick(PortfolioItem portfolioItem);
    }

    /**
     * Same shape as OnItemClickListener, but fired from the delete button after the swipe layout
     * has closed.
     */
    public interface OnDeleteClickListener{
        void onItemClick(PortfolioItem portfolioItem);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.dashboard_stock_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position indexes the filtered list, not stockList, to match getItemCount.
        PortfolioItem item = filteredStockList.get(position);
        if(type == Constants.DASHBOARD_PERIOD){
            holder.stockShortNameTV.setText(item.getCode());
            holder.stockNameTextView.setText(item.getName());
            // Shows value minus diffValue: value 12.5 with diffValue 2.5 gives the symbol followed
            // by 10, passed through the five-digit helper.
            holder.percentageTV.setText(item.getCurrencySymbol() + getStringValueFromDoubleWithFiveDigit(item.getValue() - item.getDiffValue()));
            holder.differenceTV.setText(Helper.getMoneyStringFromDouble(item.getDiffPercentage()) + " %");

            // Zero change counts as a gain, so a 0 % row gets the up icon and green text.
            if(item.getDiffPercentage() >= 0){
                holder.stockStatusImageView.setImageResource(R.drawable.up_icon);
                holder.differenceTV.setTextColor(colorGreen);
            }else{
                holder.stockStatusImageView.setImageResource(R.drawable.down_icon);
                holder.differenceTV.setTextColor(colorRed);
            }
            // Period rows hide the progress bar, holder amount and chart, and totalValueTextView
            // carries the difference rather than a holding total.
            holder.progressBar.setVisibility(View.GONE);
            holder.holderValueTV.setVisibility(View.GONE);
            holder.totalValueTextView.setText(item.getCurrencySymbol() + getStringValueFromDoubleWithFiveDigit(item.getDiffValue()));
            holder.currentValueTextView.setText(item.getCurrencySymbol() + getStringValueFromDoubleWithFiveDigit(item.getValue()));
            holder.lineChart.setVisibility(View.GONE);
            // A blank or whitespace-only image URL falls back to the generated placeholder view,
            // built from the item code.
            if (!Strings.isEmptyOrWhitespace(item.getStockImageUrl())) {
                Picasso.get().load(item.getStockImageUrl()).into(holder.stockLogoView);
                holder.stockLogoView.setVisibility(View.VISIBLE);
                holder.stockWithoutImageView.setVisibility(View.GONE);
            } else {
                holder.stockWithoutImageView.setVisibility(View.VISIBLE);
                holder.stockLogoView.setVisibility(View.GONE);
                holder.stockWithoutImageView.setDataToImageView(item.getCode());
            }
        }else {
            holder.stockShortNameTV.setText(item.getCode());
            holder.differenceTV.setText(getMoneyStringFromDouble(item.getDiffPercentage()) + " %");
            holder.currentValueTextView.setText(item.getCurrencySymbol() + getStringValueFromDoubleWithTenDigit(item.getValue()));
            holder.stockNameTextView.setText(item.getName());
            // The cast truncates, so a progress value of 37.8 sets the bar to 37.
            holder.progressBar.setProgress((int) item.getItemProgressValue());
            // An empty no-data text keeps a chart without data blank instead of showing the chart
            // library's default message.
            holder.lineChart.setNoDataText("");
            if (type == Constants.ANALYTIC_PAGE) {
                // Analytic rows lock dragging on the swipe layout and hide the value texts and the
                // chart, leaving the tinted progress bar.
                holder.swipeRevealLayout.dragLock(true);
                // Expects the progress drawable to be a LayerDrawable with at least two layers;
                // layer 0 is tinted as the track and layer 1 as the fill.
                LayerDrawable progressBarDrawable = (LayerDrawable) holder.progressBar.getProgressDrawable();
                Drawable progressDrawableBackground = progressBarDrawable.getDrawable(0);
                Drawable progressDrawableFilled = progressBarDrawable.getDrawable(1);
                holder.totalValueTextView.setVisibility(View.GONE);
                holder.currentValueTextView.setVisibility(View.GONE);
                holder.lineChart.setVisibility(View.GONE);
                String[] colorSchemes = Constants.GRAPH_COLORS_HEX;
                TypedValue typedValue = new TypedValue();
                // The theme attribute themeName picks the palette, and only the exact string
                // "dark" switches to the dark-theme array.
                mInflater.getContext().getTheme().resolveAttribute(R.attr.themeName, typedValue, true);
                if ("dark".equals(typedValue.string)) {
                    colorSchemes = Constants.GRAPH_COLORS_HEX_FOR_DARK_THEME;
                }
                // Colors repeat every 23 rows: position 25 gives index 2, the same color as row 2.
                // Both color arrays therefore need at least 23 entries.
                int arrayPosition = position % 23;
                progressDrawableFilled.setColorFilter(Color.parseColor(colorSchemes[arrayPosition]), PorterDuff.Mode.SRC_IN);
                // The track color is derived from the same color string through
                // Helper.ChangePercentageTransparentColor, so the fill and the track start from
                // one entry.
                progressDrawableBackground.setColorFilter(Helper.ChangePercentageTransparentColor(colorSchemes[arrayPosition]), PorterDuff.Mode.SRC_IN);
            } else {
                // The chart is only filled when graph data exists. Otherwise it is cleared, so a
                // reused row shows the empty no-data text and not another item's line.
                if ((item.getGraphDataList() != null) && (item.getGraphDataList().size() > 0)) {
                        // Line color follows the sign of diffPercentage, and zero is drawn green.
                        if (item.getDiffPercentage() >= 0) {
                            initializeAndSetChartData(item.getGraphDataList(), holder.lineChart, colorGreen);
                        } else {
                            initializeAndSetChartData(item.getGraphDataList(), holder.lineChart, colorRed);
                        }
                } else {
                    holder.lineChart.setData(null);
                    holder.lineChart.invalidate();
                }
                holder.currentValueTextView.setText(item.getCurrencySymbol() + getStringValueFromDoubleWithTenDigit(item.getValue()));
                if(isHideTotalValue){
                    holder.totalValueTextView.setText(item.getCurrencySymbol() + "***.**");
                }else {
                    // Holding total is value times share count: value 10.5 with 4 shares gives 42,
                    // formatted by the two-digit helper after the symbol.
                    holder.totalValueTextView.setText(item.getCurrencySymbol() + getStringValueFromDoubleWithTwoDigit(item.getValue() * item.getTotalNumberOfShares()));
                }

            }
            // A null path starts no request, and Picasso cancels any load still pending into this
            // recycled view, so an earlier row's image cannot arrive late. Both branches below
            // then start their own load or hide the view.
            Picasso.get().load((String) null).into(holder.stockLogoView);

            // Holder-currency rows (flag 1) show the held amount instead of the name, percentage
            // and value layouts, with the currency logo tinted by the theme's mainColor.
            if (item.getIsHolderCurrency() == 1) {
                holder.stockShortNameTV.setText(item.getCode() + " " + mInflater.getContext().getString(R.string.holdings_fiat));
                holder.stockNameTextView.setVisibility(View.GONE);
                holder.percentageLayout.setVisibility(View.GONE);
                holder.holderValueTV.setVisibility(View.VISIBLE);
                if(isHideTotalValue){
                    holder.holderValueTV.setText(item.getCurrencySymbol() + "***.**");
                }else {
                    holder.holderValueTV.setText(item.getCurrencySymbol() + getMoneyStringFromDouble(item.getHolderAmount()));
                }

                holder.stockValuesLayout.setVisibility(View.GONE);

                if (!Strings.isEmptyOrWhitespace(item.getCurrencyImageUrl())) {
                    Picasso.get().load(item.getCurrencyImageUrl()).into(holder.stockLogoView);
                    holder.stockLogoView.setVisibility(View.VISIBLE);
                    holder.stockWithoutImageView.setVisibility(View.GONE);
                } else {
                    holder.stockWithoutImageView.setVisibility(View.VISIBLE);
                    holder.stockLogoView.setVisibility(View.GONE);
                    holder.stockWithoutImageView.setDataToImageView(item.getCode());
                }

                TypedValue typedValue = new TypedValue();
                mInflater.getContext().getTheme().resolveAttribute(R.attr.mainColor, typedValue, true);
                holder.stockLogoView.setColorFilter(typedValue.data);
            } else {
                // Clears the tint that a reused holder-currency row left on the logo.
                holder.stockLogoView.clearColorFilter();
                // Restores the views the holder-currency branch hides, since this holder may have
                // shown such a row before.
                holder.stockNameTextView.setVisibility(View.VISIBLE);
                holder.percentageLayout.setVisibility(View.VISIBLE);
                holder.holderValueTV.setVisibility(View.GONE);
                holder.stockValuesLayout.setVisibility(View.VISIBLE);
                if (!Strings.isEmptyOrWhitespace(item.getStockImageUrl())) {
                    Picasso.get().load(item.getStockImageUrl()).into(holder.stockLogoView);
                    holder.stockLogoView.setVisibility(View.VISIBLE);
                    holder.stockWithoutImageView.setVisibility(View.GONE);
                } else {
                    holder.stockWithoutImageView.setVisibility(View.VISIBLE);
                    holder.stockLogoView.setVisibility(View.GONE);
                    holder.stockWithoutImageView.setDataToImageView(item.getCode());
                }
            }

            // Uses the same truncated progress value as the bar, so 37.8 is shown as %37.
            holder.percentageTV.setText("%" + (int) item.getItemProgressValue());
            if(item.getDiffPercentage() >= 0){
                holder.stockStatusImageView.setImageResource(R.drawable.up_icon);
                holder.differenceTV.setTextColor(colorGreen);
            }else{
                holder.stockStatusImageView.setImageResource(R.drawable.down_icon);
                holder.differenceTV.setTextColor(colorRed);
            }
        }
        // Listeners are set again on every bind, so the click closures capture the item now at
        // this position.
        holder.bind(item, listener);
        holder.bindDeleteClick(item, deleteListener);
    }

    @Override
    public int getItemCount() {
        return filteredStockList.size();
    }

    /**
     * Looks up the row's views once per inflated layout; bind and bindDeleteClick replace the
     * click listeners each time the holder is reused.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView stockShortNameTV;
        TextView differenceTV;
        TextView percentageTV;
        TextView stockNameTextView;
        ImageView stockStatusImageView;
        ProgressBar progressBar;
        TextView holderValueTV;
        LinearLayout stockValuesLayout;
        LinearLayout percentageLayout;
        ImageView stockLogoView;
        protected ImageButton deleteButton;
        SwipeRevealLayout swipeRevealLayout;
        TextView totalValueTextView;
        TextView currentValueTextView;
        LineChart lineChart;
        StockWithoutImageView stockWithoutImageView;
        LinearLayout rowConstraint;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            //establish the variable to our views...
            stockShortNameTV = itemView.findViewById(R.id.stockShortNameTextView) ;
            differenceTV = itemView.findViewById(R.id.differenceTextView) ;
            percentageTV = itemView.findViewById(R.id.percentageTextView);
            stockNameTextView = itemView.findViewById(R.id.stockNameTextView);
            stockStatusImageView = itemView.findViewById(R.id.stockStatusImageView);
            progressBar = itemView.findViewById(R.id.progress_bar);
            holderValueTV = itemView.findViewById(R.id.holderValueTextView);
            stockValuesLayout = itemView.findViewById(R.id.stockValuesLayout);
            percentageLayout = itemView.findViewById(R.id.percentageLayout);
            stockLogoView = itemView.findViewById(R.id.stockLogoView);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            swipeRevealLayout = itemView.findViewById(R.id.swipeRevealLayout);
            totalValueTextView = itemView.findViewById(R.id.totalValueTextView);
            currentValueTextView = itemView.findViewById(R.id.currentValueTextView);
            lineChart = itemView.findViewById(R.id.stockItemChart);
            stockWithoutImageView = itemView.findViewById(R.id.stockWithoutImageView);
            rowConstraint = itemView.findViewById(R.id.row_constraint);

        }
        /**
         * The click is set on the inner row_constraint layout, not on the whole item view, and
         * calls the listener passed in at bind time.
         */
        public void bind(PortfolioItem item, OnItemClickListener listener){
            rowConstraint.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

        public void bindDeleteClick(PortfolioItem item, OnDeleteClickListener deleteClickListener) {

            // The swipe layout closes with animation before the delete callback runs, so the row
            // is not left open.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeRevealLayout.close(true);
                    deleteClickListener.onItemClick(item);
                }
            });
        }


    }

    /**
     * Turns graph points into chart entries: x is the point's index and y is its value negated, so
     * values 3 and 5 become (0, -3) and (1, -5). An empty list clears the chart instead of
     * building an empty data set.
     */
    public void initializeAndSetChartData(List<GraphData> yourList, LineChart lineChart, int color) {
        //chart data initiation
        ArrayList<Entry> values = new ArrayList<>();
        int n = 0;
        for (GraphData data : yourList) {
            values.add(new Entry(n, (float) (data.getValue() * -1)));
            n++;
        }
        if (values.size() == 0) {
            lineChart.setData(null);
            lineChart.invalidate();
        } else {
            // SetDataToChart reads only the entries and the label from this DTO; the line color
            // comes from the color argument.
            ChartDataDto chartDataDto = new ChartDataDto(values, "#23C0D2", "Chart Data");
            //set data to the chart
            SetDataToChart(chartDataDto, lineChart, color);
        }
    }

    /**
     * Reduces the chart to a bare line: the axes, grid lines, labels, legend, description, value
     * labels, circles and highlight lines are all switched off. A single new data set replaces any
     * earlier data, and the short X animation runs again on every bind.
     */
    public void SetDataToChart(ChartDataDto chartDataDto, LineChart lineChart, int color) {
        lineChart.animateX(200);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setExtraTopOffset(2f);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setEnabled(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet lineData = new LineDataSet(chartDataDto.getValues(), chartDataDto.getLabel());
        lineData.setDrawIcons(false);
        lineData.setColor(color);
        lineData.setDrawValues(false);
        lineData.setDrawCircles(false);
        lineData.setDrawHorizontalHighlightIndicator(false);
        lineData.setDrawVerticalHighlightIndicator(false);
        lineData.setLineWidth(1);
        lineData.setMode(LineDataSet.Mode.LINEAR);
        dataSets.add(lineData);
        LineData data = new LineData(dataSets);
        lineChart.setData(data);
        lineChart.invalidate();
    }
    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call; a row matches when its code or name contains the
        // query, ignoring case, and the search always runs over the full stockList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread, so it only returns its list; publishResults sets the field.
                String charString = charSequence.toString();
                List<PortfolioItem> result;
                // An empty query returns the stockList reference itself, not a copy.
                if (charString.isEmpty()) {
                    result = stockList;
                } else {
                    ArrayList<PortfolioItem> filteredList = new ArrayList<>();
                    for (PortfolioItem row : stockList) {
                        if (row.getCode().toLowerCase().contains(charString.toLowerCase()) || row.getName().toLowerCase().contains(charString.toLowerCase())) {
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
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the displayed list and redraws every row, since any position may have
                // changed.
                filteredStockList = (ArrayList<PortfolioItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


}
