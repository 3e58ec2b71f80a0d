/*
 * A RecyclerView adapter that lists price alarms, with text search and per-row toggle, edit, and
 * delete actions. It holds two lists: alertDtoList with every alarm, and filteredList with the
 * rows shown. These are the same list object until a non-empty search builds a new one, and
 * filterUsed records which case applies. Toggling and deleting change the local lists at once and
 * send the change to the server through AlarmClient. A successful delete that leaves no alarms
 * posts an AlarmFragmentListener event on GlobalBus.
 */
package com.brarolor.stox.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarolor.stox.AddAlarmActivity;
import com.brarolor.stox.R;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.AlarmClient;
import com.brarolor.stox.components.SwipeRevealLayout;
import com.brarolor.stox.eventBus.AlarmFragmentListener;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.model.Alarm;
import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmsAdapter extends RecyclerView.Adapter<AlarmsAdapter.ViewHolder> implements Filterable {

    /**
     * alertDtoList is the full set that searching runs over. filteredList backs getItemCount and
     * binding, so adapter positions always index filteredList.
     */
    public List<Alarm> alertDtoList;
    public List<Alarm> filteredList;
    private int colorRed, colorGreen, colorLightGray, darkBlue;
    private Drawable lostBackGround, gainBackground, closedMarketBackground, openedMarketBackground;
    /**
     * True only while filteredList is a separate list built by a search, so the delete handler
     * knows whether it must remove from both lists or from the one shared list.
     */
    boolean filterUsed = false;

    private LayoutInflater mInflater;
    /**
     * Must be set through setOnItemListener before any row is tapped, because bind passes it on
     * and calls it without a null check.
     */
    private AlarmsAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Alarm item);
    }

    public void setOnItemListener(AlarmsAdapter.OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Both lists start as the caller's list object. Colours and drawables are resolved once here
     * from the inflater's context and reused for every row bind.
     */
    public AlarmsAdapter(Context context, List<Alarm> alarmsItemList) {
        this.mInflater = LayoutInflater.from(context);
        this.alertDtoList = alarmsItemList;
        this.filteredList = alarmsItemList;
        this.colorRed = mInflater.getContext().getColor(R.color.lostRed);
        this.colorGreen = mInflater.getContext().getColor(R.color.gainGreen);
        this.colorLightGray = mInflater.getContext().getColor(R.color.lightGray);
        this.darkBlue = mInflater.getContext().getColor(R.color.darkBlue);
        this.lostBackGround = mInflater.getContext().getDrawable(R.drawable.stock_lost_background);
        this.gainBackground = mInflater.getContext().getDrawable(R.drawable.stock_gain_background);
        this.closedMarketBackground = mInflater.getContext().getDrawable(R.drawable.dot_for_market_close);
        this.openedMarketBackground = mInflater.getContext().getDrawable(R.drawable.dot_for_market_open);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.alarm_stock_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Each bind rewrites every view on both sides of every condition, so a recycled row never
        // keeps state from a previous alarm.
        Alarm item = filteredList.get(position);
        viewHolder.stockNameTV.setText(item.getName());
        viewHolder.stockShortNameTV.setText(item.getCode());
        // The volume line is the currency symbol joined directly to the volume name, or blank when
        // the name is empty or whitespace.
        if (!Strings.isEmptyOrWhitespace(item.getVolumeName()))
            viewHolder.volumeTV.setText(item.getCurrencySymbol()+item.getVolumeName());
        else
            viewHolder.volumeTV.setText("");
        viewHolder.differenceTV.setText(Helper.getStringValueFromDoubleWithTenDigit(item.getDiffValue()));
        viewHolder.stockValueTV.setText(Helper.getStringValueFromDoubleWithTenDigit(item.getValue()));
        viewHolder.alertValueTV.setText(Helper.getStringValueFromDoubleWithTenDigit(item.getAlarmValue()));

        // A percentage of zero or more counts as a gain: "+" prefix, gain background, up icon, and
        // green difference text. Otherwise the formatted negative number is shown with the lost
        // background, down icon, and red text.
        if (item.getDiffPercentage() >= 0) {
            viewHolder.differencePercentageTV.setText("+"+Helper.getMoneyStringFromDouble(item.getDiffPercentage()) + " %");
            viewHolder.differenceLayout.setBackground(gainBackground);
            viewHolder.stockStatusImageView.setImageResource(R.drawable.up_icon);
            viewHolder.differenceTV.setTextColor(colorGreen);
        }
        else {
            viewHolder.differencePercentageTV.setText(Helper.getMoneyStringFromDouble(item.getDiffPercentage()) + " %");
            viewHolder.differenceLayout.setBackground(lostBackGround);
            viewHolder.stockStatusImageView.setImageResource(R.drawable.down_icon);
            viewHolder.differenceTV.setTextColor(colorRed);
        }

        // A market-open value of 0 shows the closed dot with light gray code text. Any other value
        // shows the open dot with dark blue code text.
        if (item.getIsMarketOpen() == 0) {
            viewHolder.marketStatusView.setBackground(closedMarketBackground);
            viewHolder.stockShortNameTV.setTextColor(colorLightGray);
        } else {
            viewHolder.marketStatusView.setBackground(openedMarketBackground);
            viewHolder.stockShortNameTV.setTextColor(darkBlue);
        }

        // An active value of 0 shows the alert_active button image with the muted icon. Any other
        // value shows alert_deactive with the normal alert icon.
        if (item.getIsActive() == 0) {
            viewHolder.alertStatusButton.setImageResource(R.drawable.alert_active);
            viewHolder.alertIconImageView.setImageResource(R.drawable.alert_muted_icon);
        }else {
            viewHolder.alertStatusButton.setImageResource(R.drawable.alert_deactive);
            viewHolder.alertIconImageView.setImageResource(R.drawable.alert_item_icon);
        }

        viewHolder.alertStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up again at tap time, because the bound position can be
                // stale after deletions. The flip maps 0 to 1 and any other value to 0. The server
                // update is sent, and the row is rebound at once from the changed item.
                int index = filteredList.indexOf(item);
                item.setIsActive(item.getIsActive() == 0 ? 1 : 0);
                updateAlarm(item.getAlarmId(), item.getIsActive(), item.getCode());
                notifyItemChanged(index);
            }
        });

        viewHolder.alertEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mInflater.getContext(), AddAlarmActivity.class);
                intent.putExtra("passAlarmObject", item);
                mInflater.getContext().startActivity(intent);
            }
        });

        viewHolder.alertDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap before the row closes finds the alarm already removed
                if (!filteredList.contains(item))
                    return;
                // The server delete is queued before the local removal. Its callback runs later on
                // the main thread, so by then alertDtoList already reflects this removal.
                deleteAlarm(item);
                int index = filteredList.indexOf(item);
                // With a search active, the two lists are distinct and the alarm must leave both.
                // Without one, they are the same object, so a single remove updates both.
                if (filterUsed) {
                    alertDtoList.remove(item);
                    filteredList.remove(item);
                } else {
                    filteredList.remove(item);
                }
                notifyItemRemoved(index);
                // After the removal, rows from index onward are rebound, so their bound positions
                // and click handlers match the shortened list.
                notifyItemRangeChanged(index, getItemCount());
                viewHolder.swipeRevealLayout.close(true);
            }
        });

        viewHolder.bind(item, listener);
    }

    /**
     * Sends {"alarmIds": [id]} for one alarm. The local lists are changed by the caller, not here.
     */
    public void deleteAlarm(Alarm alarmItem) {
        AlarmClient alarmClient = ServiceGenerator.createService(AlarmClient.class);
        JsonArray deleteRequestBody = new JsonArray();
        deleteRequestBody.add(alarmItem.getAlarmId());
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("alarmIds", deleteRequestBody);
        Call<BaseResponse> call = alarmClient.deleteAlarm(jsonObject);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Only an HTTP 200 is acted on, and only when no alarms remain, so the screen can
                // switch to its empty state. Failures and other codes change nothing, and the row
                // stays removed locally.
                if (response.code() == 200) {
                    if (alertDtoList.size() == 0)
                        GlobalBus.getBus().post(new AlarmFragmentListener(true));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        // Matching is a case-insensitive substring test on the alarm name or code. For example,
        // the query "ap" matches code "AAPL", since "aapl" contains "ap".
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread, so it only returns its list; publishResults sets the fields.
                String charString = charSequence.toString();
                List<Alarm> result;
                // An empty query returns alertDtoList itself, not a copy. publishResults relies on
                // this object identity to clear filterUsed.
                if (charString.isEmpty()) {
                    result = alertDtoList;
                } else {
                    List<Alarm> filteredList1 = new ArrayList<>();
                    for (Alarm row : alertDtoList) {
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getCode().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList1.add(row);
                        }
                    }
                    result = filteredList1;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast needs the list given to the constructor to be an ArrayList whenever an
                // empty query returns it. Comparing references rather than contents means that a
                // search matching every alarm still sets filterUsed.
                filteredList = (ArrayList<Alarm>)filterResults.values;
                filterUsed = filteredList != alertDtoList;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the row's child views once per inflated item, so binding does no repeated
     * findViewById lookups.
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
        TextView alertValueTV;
        ImageView alertIconImageView;
        SwipeRevealLayout swipeRevealLayout;
        ConstraintLayout rowConstraint;

        protected ImageButton alertStatusButton;
        protected ImageButton alertEditButton;
        protected ImageButton alertDeleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            stockShortNameTV = itemView.findViewById(R.id.stockShortNameTextView);
            stockNameTV = itemView.findViewById(R.id.stockNameTextView);
            volumeTV = itemView.findViewById(R.id.volumeTextView);
            differenceTV = itemView.findViewById(R.id.differenceTextView);
            differencePercentageTV = itemView.findViewById(R.id.percentageTextView);
            stockValueTV = itemView.findViewById(R.id.stockValueTextView);
            stockStatusImageView = itemView.findViewById(R.id.stockStatusImageView);
            marketStatusView = itemView.findViewById(R.id.marketStatusView);
            differenceLayout = itemView.findViewById(R.id.differenceLayout);
            alertValueTV = itemView.findViewById(R.id.alertValueTextView);
            alertIconImageView = itemView.findViewById(R.id.alertIconImageView);
            swipeRevealLayout = itemView.findViewById(R.id.swipeRevealLayout);
            rowConstraint = itemView.findViewById(R.id.row_constraint);
            alertStatusButton = itemView.findViewById(R.id.statusButton);
            alertEditButton = itemView.findViewById(R.id.editButton);
            alertDeleteButton = itemView.findViewById(R.id.deleteButton);
        }

        /**
         * Only a tap on the row body reaches the listener. The status, edit, and delete buttons
         * have their own handlers set in onBindViewHolder.
         */
        public void bind(final Alarm item, final AlarmsAdapter.OnItemClickListener listener) {
            rowConstraint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Sends a new Alarm carrying only the code, id, and active flag. Both callbacks are empty, so
     * the row keeps the toggled state whatever the server returns.
     */
    private void updateAlarm(String id, int status, String stockCode) {
        AlarmClient alarmClient = ServiceGenerator.createService(AlarmClient.class);
        Alarm alarm = new Alarm();
        alarm.setCode(stockCode);
        alarm.setAlarmId(id);
        alarm.setIsActive(status);
        Call<Alarm> call = alarmClient.updateAlarm(alarm);

        call.enqueue(new Callback<Alarm>() {
            @Override
            public void onResponse(Call<Alarm> call, Response<Alarm> response) {
            }

            @Override
            public void onFailure(Call<Alarm> call, Throwable t) {
            }
        });

    }


}
