/*
 * A bottom sheet that shows a summary of one stock and offers three actions: sell, buy, or add an
 * alarm. The stock passes through the fragment arguments, is read back in onCreateView, and fills
 * the header views: price, code, market, name, currency, and daily change. The same Stock object
 * is then attached to each launch Intent, so the buy and sell screens and the alarm screen all
 * receive what the sheet displayed.
 */
package com.brarolor.stox.adapters;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.util.Strings;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brarolor.stox.AddAlarmActivity;
import com.brarolor.stox.AddTransactionActivity;
import com.brarolor.stox.R;
import com.brarolor.stox.components.StockWithoutImageView;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.utils.Helper;
import com.squareup.picasso.Picasso;

public class AddTransactionBottomSheet extends BottomSheetDialogFragment {

    /**
     * Bundle key under which newInstance stores the Stock and onCreateView reads it back.
     */
    private static final String ARG_STOCK_ITEM = "StockItem";

    /**
     * Creating the fragment through this factory is required, because onCreateView dereferences
     * getArguments() without a null check. Storing the stock in the arguments Bundle, rather than
     * in a field, keeps it available when the system recreates the fragment.
     */
    public static AddTransactionBottomSheet newInstance(Stock stockObject) {
        AddTransactionBottomSheet fragment = new AddTransactionBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STOCK_ITEM, stockObject);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_action_bottom_sheet, container, false);
        // The cast relies on newInstance having stored a Stock under ARG_STOCK_ITEM.
        Stock stockItem = (Stock) getArguments().getSerializable(ARG_STOCK_ITEM);

        LinearLayout sellLayout = view.findViewById(R.id.sellLayout);
        LinearLayout buyLayout = view.findViewById(R.id.buyLayout);
        TextView currentPriceTV =  view.findViewById(R.id.currentPriceTextView);
        TextView stockCodeTV = view.findViewById(R.id.stockCodeTextView);
        TextView marketNameTV = view.findViewById(R.id.marketNameTextView);
        TextView stockNameTV = view.findViewById(R.id.stockNameTextView);
        TextView currencySymbolTV = view.findViewById(R.id.currencySymbolTextView);
        TextView diffPercentageTV = view.findViewById(R.id.diffPercentageTextView);
        TextView diffValueTV = view.findViewById(R.id.diffValueTextView);
        ImageView percentageStatusIV = view.findViewById(R.id.percentageStatusImageView);
        ImageView stockImageIV = view.findViewById(R.id.stockLogoView);
        View marketStatusView = view.findViewById(R.id.marketStatusView);
        Button addNewAlarm = view.findViewById(R.id.addAlarmButton);
        StockWithoutImageView stockWithoutImageLL = view.findViewById(R.id.stockWithoutImageView);

        // The formatted price is split at its last '.', and only the part before it is enlarged by
        // 1.33 and made bold. For a string such as "12.50", index is 2, so the span covers "12"
        // and ".50" keeps the normal size.
        String priceMainStock = Helper.getStringValueFromDoubleWithTenDigit(stockItem.getValue());
        SpannableString ss = new SpannableString(priceMainStock);
        int index = priceMainStock.lastIndexOf(".");
        ss.setSpan(new RelativeSizeSpan(1.33f), 0, index, 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, index, 0);
        currentPriceTV.setText(ss);
        stockCodeTV.setText(stockItem.getCode());
        marketNameTV.setText(stockItem.getMarketName());
        stockNameTV.setText(stockItem.getName());
        // The percentage text carries no sign of its own here, and its colour is changed only in
        // the negative branch below.
        diffPercentageTV.setText(Helper.getMoneyStringFromDouble(stockItem.getDiffPercentage()) + "%");

        // A negative change turns both the value and the percentage red and shows the down icon.
        // The value text has no added sign, so any minus comes from the formatter.
        if (stockItem.getDiffPercentage() < 0.0) {
            diffValueTV.setTextColor(getResources().getColor(R.color.lostRed));
            percentageStatusIV.setImageResource(R.drawable.down_icon);
            diffValueTV.setText(Helper.getStringValueFromDoubleWithTenDigit(stockItem.getDiffValue()));
            diffPercentageTV.setTextColor(getResources().getColor(R.color.lostRed));
        } else {
            // Zero and positive changes get a literal "+" prefix and keep the layout's default
            // colours and icon. For example, a change of 0.0 is shown as "+" followed by the
            // formatted zero.
            diffValueTV.setText("+" + Helper.getStringValueFromDoubleWithTenDigit(stockItem.getDiffValue()));
        }

        // Only the closed state (0) swaps the dot drawable. Any other value leaves whatever
        // background the layout defines.
        if (stockItem.getIsMarketOpen() == 0)
            marketStatusView.setBackground(getResources().getDrawable(R.drawable.dot_for_market_close));

        // A logo is loaded only for a non-blank URL. Otherwise the placeholder view is shown and
        // given the stock code to draw, and the two views are toggled so that exactly one is
        // visible.
        if (!Strings.isEmptyOrWhitespace(stockItem.getStockImageUrl())) {
            Picasso.get().load(stockItem.getStockImageUrl()).into(stockImageIV);
            stockWithoutImageLL.setVisibility(View.GONE);
            stockImageIV.setVisibility(View.VISIBLE);
        }else {
            stockWithoutImageLL.setVisibility(View.VISIBLE);
            stockImageIV.setVisibility(View.GONE);
            stockWithoutImageLL.setDataToImageView(stockItem.getCode());
        }

        currencySymbolTV.setText(stockItem.getCurrencySymbol());
        diffPercentageTV.setText(Helper.getMoneyStringFromDouble(stockItem.getDiffPercentage()) + "%");

        // Sell and buy open the same AddTransactionActivity. They differ only in the
        // "transactionType" extra, "sell" or "buy", which that screen receives together with the
        // stock under "passStockObject".
        sellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddTransactionActivity.class);
                intent.putExtra("passStockObject", stockItem);
                intent.putExtra("transactionType", "sell");
                startActivity(intent);
            }
        });

        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddTransactionActivity.class);
                intent.putExtra("passStockObject", stockItem);
                intent.putExtra("transactionType", "buy");
                startActivity(intent);
            }
        });

        // Opens the alarm screen with the stock under "passStockObject". Editing an existing alarm
        // from AlarmsAdapter uses "passAlarmObject" instead.
        addNewAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddAlarmActivity.class);
                intent.putExtra("passStockObject", stockItem);
                startActivity(intent);
            }
        });



        return  view;
    }
}
