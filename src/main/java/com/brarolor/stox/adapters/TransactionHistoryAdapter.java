/*
 * Adapts a list of buy and sell transactions to swipeable RecyclerView rows showing title, date,
 * price, share count and a percentage styled as a gain or a loss. The constructor loads the loss
 * styling and labels once, and each holder remembers its layout's own gain styling so that
 * recycled rows can be reset. Deleting a row goes through a confirmation dialog, a blocking
 * progress dialog and an asynchronous server call. On success a TransactionDeleteListener event
 * carrying the transaction id is posted on GlobalBus, and the adapter does not change its own
 * list. Error code T100 gets its own warning, while other failures get a generic error dialog.
 */
package com.brarolor.stox.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.R;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.TransactionClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.components.SwipeRevealLayout;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.TransactionDeleteListener;
import com.brarolor.stox.model.BaseResponse;
import com.brarolor.stox.model.Transaction;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.ViewHolder> {


    /**
     * The caller's list, held by reference; each position indexes straight into it.
     */
    private List<Transaction> transactionHistoryDto;
    private LayoutInflater mInflater;
    private String buyText;
    private String sellText;
    /**
     * Loss styling, loaded once and shared by every row with a negative percentage.
     */
    private Drawable lostBackground;
    private int lostRed;
    private OnItemClickListener itemClickListener;
    private OnDeleteClickListener deleteListener;
    private String currencySymbol;
    /**
     * Shared by all rows; each confirmed delete stores a new progress dialog here, and the request
     * callback later dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Used to show every confirmation and error dialog this adapter opens.
     */
    private FragmentManager supportFragmentManager;
    private int white;


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView transactionTitleTextView, transactionDateTextView, transactionValueTextView, transactionStockCountTextView, percentageTextView;
        LinearLayout differenceLayout;
        protected ImageButton deleteButton;
        SwipeRevealLayout swipeRevealLayout;
        FrameLayout itemFrame;
        LinearLayout rowConstraint;
        // The layout's gain styling, put back when a reused row shows a gain
        Drawable gainBackground;
        ColorStateList valueColors;

        public ViewHolder(View view) {
            super(view);
            this.transactionTitleTextView = view.findViewById(R.id.transactionTitleTextView);
            this.transactionDateTextView = view.findViewById(R.id.transactionDateTextView);
            this.transactionValueTextView = view.findViewById(R.id.transactionValueTextView);
            this.transactionStockCountTextView = view.findViewById(R.id.transactionStockCountTextView);
            this.percentageTextView = view.findViewById(R.id.percentageTextView);
            this.differenceLayout = view.findViewById(R.id.differenceLayout);
            this.deleteButton = view.findViewById(R.id.deleteButton);
            this.swipeRevealLayout = view.findViewById(R.id.swipeRevealLayout);
            this.itemFrame = view.findViewById(R.id.itemFrame);
            this.rowConstraint = view.findViewById(R.id.row_constraint);
            // Read in the constructor, before onBindViewHolder can overwrite them with the loss
            // styling.
            this.gainBackground = differenceLayout.getBackground();
            this.valueColors = transactionValueTextView.getTextColors();
        }

        /**
         * Closes the revealed delete area first and then hands the item to the listener.
         */
        public void bindDeleteClick(Transaction item, OnDeleteClickListener listener) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeRevealLayout.close(true);
                    listener.onItemClick(item);
                }
            });
        }

        public void bind(Transaction item, OnItemClickListener listener) {
            rowConstraint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail pages set no item listener, so a tap there does nothing
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }

    public TransactionHistoryAdapter(Context context, List<Transaction> transactionHistoryDto, String currencySymbol, FragmentManager supportFragmentManager) {
        this.mInflater = LayoutInflater.from(context);
        this.transactionHistoryDto = transactionHistoryDto;
        buyText = context.getResources().getString(R.string.market_buy);
        sellText = context.getResources().getString(R.string.market_sell);
        lostBackground = context.getDrawable(R.drawable.stock_lost_background);
        lostRed = context.getColor(R.color.lostRed);
        white = context.getColor(R.color.white);
        this.currencySymbol = currencySymbol;
        this.supportFragmentManager = supportFragmentManager;
    }

    public interface OnItemClickListener {
        void onItemClick(Transaction transaction);
    }

    public interface OnDeleteClickListener {
        void onItemClick(Transaction transaction);
    }

    public void setOnItemListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void setOnDeleteListener(OnDeleteClickListener listener){
        this.deleteListener = listener;
    }

    // inflates the row layout from xml when needed
    @Override
    public TransactionHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.transaction_history_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to rows
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Transaction item = transactionHistoryDto.get(position);

        // Any type other than exactly "buy", including null, gets the sell label.
        if ("buy".equals(item.getType())) {
            holder.transactionTitleTextView.setText(buyText + " " + item.getCode());
        } else {
            holder.transactionTitleTextView.setText(sellText + " " + item.getCode());
        }

        // Only strictly negative values get the loss styling, for example -2.5 shows red text and
        // no sign prefix. Zero counts as a gain and gets the "+" prefix.
        if (item.getPercentage() < 0.00) {
            holder.differenceLayout.setBackground(lostBackground);
            holder.transactionValueTextView.setTextColor(lostRed);
            holder.percentageTextView.setText(Helper.getStringValueFromDoubleWithTenDigit(item.getPercentage()) + "%");
        } else {
            // Puts back the holder's original styling, because a recycled row may still carry the
            // loss background and the red text.
            holder.differenceLayout.setBackground(holder.gainBackground);
            holder.transactionValueTextView.setTextColor(holder.valueColors);
            holder.percentageTextView.setText("+" + Helper.getStringValueFromDoubleWithTenDigit(item.getPercentage()) + "%");
        }

        holder.transactionDateTextView.setText(Helper.dateFormat.format(item.getDateExecuted()));
        // A symbol passed to the constructor overrides each transaction's own symbol; when it is
        // null, each row uses its transaction's symbol.
        holder.transactionValueTextView.setText(((currencySymbol == null) ? item.getCurrencySymbol() : currencySymbol) + " " + Helper.getStringValueFromDoubleWithTenDigit(item.getPrice()));

        String stockCount = Helper.getStringValueFromDoubleWithFiveDigit(item.getNumberOfShares());
        // Strips a trailing ".00" so whole share counts show without decimals, e.g. "10.00" becomes "10".
        if (stockCount.endsWith(".00"))
            stockCount = stockCount.substring(0, stockCount.length() - 3);
        holder.transactionStockCountTextView.setText(stockCount);
        holder.bindDeleteClick(item, deleteListener);
        holder.bind(item, itemClickListener);
        // Set after bindDeleteClick, so this confirmation handler is the one the delete button
        // ends up with.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = mInflater.getContext().getString(R.string.transaction_delete_message);
                final GenericAlertDialog alertDialog =
                        new GenericAlertDialog(Constants.ACTION_ALERT_DIALOG,
                                mInflater.getContext().getString(R.string.warning),
                                message,
                                mInflater.getContext().getString(R.string.okey),
                                mInflater.getContext().getString(R.string.cancel_dialog));
                alertDialog.show(supportFragmentManager, "CustomDialog");
                alertDialog.setCallBack(new GenericDialogCallBack() {
                    @Override
                    public void primaryButtonCallBack() {
                        // Closes the row and the confirmation, then blocks input with a progress
                        // dialog that cannot be cancelled until the request answers.
                        holder.swipeRevealLayout.close(true);
                        alertDialog.dismiss();
                        progressDialog = new ProgressDialog(mInflater.getContext());
                        progressDialog.setMessage(mInflater.getContext().getString(R.string.delete_transaction_item)); // Setting Message
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        deleteTransaction(item);
                    }

                    @Override
                    public void secondaryButtonCallBack() {
                        alertDialog.dismiss();
                        holder.swipeRevealLayout.close(true);
                    }
                });
            }
        });
    }

    /**
     * Sends the delete with both the transaction id and the stock code; each callback path
     * dismisses the progress dialog before anything else.
     */
    private void deleteTransaction(Transaction item) {
        final TransactionClient transactionClient = ServiceGenerator.createService(TransactionClient.class);
        Call<BaseResponse> call = transactionClient.deleteTransaction(item.getTransactionId(), item.getCode());
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // Other components learn of the deletion only through this event; the row
                    // stays in this adapter's list.
                    GlobalBus.getBus().post(new TransactionDeleteListener(item.getTransactionId()));
                } else {
                    try {
                        // With a null error body no dialog appears at all, and only the progress
                        // dialog has been closed.
                        if (response.errorBody() != null) {
                            String jsonText = response.errorBody().string();
                            JSONObject object = new JSONObject(jsonText);
                            // getString throws JSONException when the key is missing, so a body
                            // that is not JSON or lacks "errorcode" ends in the generic error
                            // dialog in the catch block.
                            String errorCode = object.getString("errorcode");
                            // Error code T100 gets its own one-button warning dialog instead of
                            // the generic error.
                            if ("T100".equals(errorCode)) {
                                final GenericAlertDialog alertDialog =
                                        new GenericAlertDialog(Constants.ACTION_ALERT_DIALOG, mInflater.getContext().getString(R.string
                                                .warning), mInflater.getContext().getString(R.string
                                                .negative_holdings_transaction_delete_warning), mInflater
                                                .getContext().getString(R.string.okey), null);
                                alertDialog.show(supportFragmentManager, "CustomDialog");
                                alertDialog.setCallBack(new GenericDialogCallBack() {
                                    @Override
                                    public void primaryButtonCallBack() {
                                        alertDialog.dismiss();
                                    }

                                    @Override
                                    public void secondaryButtonCallBack() {
                                        alertDialog.dismiss();
                                    }
                                });
                            } else {
                                showErrorDialog();
                            }
                        }
                    } catch (IOException | JSONException e) {
                        showErrorDialog();
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                progressDialog.dismiss();
                showErrorDialog();
            }
        });
    }

    /**
     * One-button generic error dialog; both callbacks only dismiss it.
     */
    private void showErrorDialog() {
        final GenericAlertDialog alertDialog =
                new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, mInflater.getContext().getString(R.string.error), mInflater.getContext().getString(R.string.something_went_wrong), mInflater.getContext().getString(R.string.okey), null);
        alertDialog.show(supportFragmentManager, "CustomDialog");
        alertDialog.setCallBack(new GenericDialogCallBack() {
            @Override
            public void primaryButtonCallBack() {
                alertDialog.dismiss();
            }

            @Override
            public void secondaryButtonCallBack() {
                alertDialog.dismiss();

            }
        });
    }

    @Override
    public int getItemCount() {
        return transactionHistoryDto.size();
    }
}
