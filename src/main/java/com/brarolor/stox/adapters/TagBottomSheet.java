/*
 * Shows a bottom sheet listing the stocks that share a tag with a given stock, fetched from the
 * server and narrowed by a search box. newInstance stores the tag and stock code as fragment
 * arguments, and onCreateView reads them back, labels the tag view and starts the request while a
 * shimmer placeholder runs. On a successful response the list goes into a StockSearchListAdapter
 * whose rows open StockDetailActivity for the tapped stock, and only then is the search text
 * watcher attached, because it filters through that adapter. Any failure shows a one-button error
 * dialog, and either way the shimmer is stopped and hidden and the list is shown.
 */
package com.brarolor.stox.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brarolor.stox.R;
import com.brarolor.stox.StockDetailActivity;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.StockDetailClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.components.SingleTagView;
import com.brarolor.stox.model.SearchStock;
import com.brarolor.stox.utils.Constants;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TagBottomSheet extends BottomSheetDialogFragment {

    /**
     * Bundle keys that newInstance uses to store, and onCreateView to read back, the tag and the
     * stock code.
     */
    private static final String ARG_SHORT_NAME = "bottomSheetDialog";
    private static final String ARG_STOCK_CODE = "argStockCode";

    RecyclerView recyclerView;
    ShimmerFrameLayout shimmer;
    EditText searchEditText;
    StockSearchListAdapter searchListAdapter;
    public OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(SearchStock searchStock);
    }

    /**
     * Puts both strings into the fragment's arguments rather than fields, because the framework
     * keeps arguments when it re-creates the fragment, so onCreateView can still read them.
     */
    public static TagBottomSheet newInstance(String tag, String stockCode) {
        TagBottomSheet f = new TagBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SHORT_NAME, tag);
        args.putSerializable(ARG_STOCK_CODE, stockCode);
        f.setArguments(args);
        return f;
    }

    public void setOnItemListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tag_bottom_sheet, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        shimmer = rootView.findViewById(R.id.shimmer);
        searchEditText = rootView.findViewById(R.id.searchEditText);
        SingleTagView singleTagView = rootView.findViewById(R.id.singleTagView);

        // getArguments() is non-null only when the sheet was built through newInstance; the values
        // come back as Serializable and are cast back to String.
        String shortName = (String) getArguments().getSerializable(ARG_SHORT_NAME);
        String stockCode = (String) getArguments().getSerializable(ARG_STOCK_CODE);
        singleTagView.setDataToTagView(shortName);
        getTagStockListAndPrepareUi(stockCode, shortName);
        return rootView;
    }

    /**
     * Starts the placeholder animation and then enqueues the request asynchronously, so the view
     * is returned at once and the list is filled in later from the callback.
     */
    private void getTagStockListAndPrepareUi(String stockCode, String shortName) {
        shimmer.startShimmer();
        StockDetailClient client = ServiceGenerator.createService(StockDetailClient.class);
        Call<List<SearchStock>> call = client.getStocksByTag(stockCode, shortName);
        call.enqueue(new Callback<List<SearchStock>>() {
            @Override
            public void onResponse(Call<List<SearchStock>> call, Response<List<SearchStock>> response) {
                // A sheet closed meanwhile has no activity left to show the answer in
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // The body is passed to the adapter exactly as received, without any null
                    // check.
                    List<SearchStock> list = response.body();
                    prepareSearchStocksRecyclerView(list);
                } else {
                    showErrorDialogAndAfterRefresh();
                }
                // Runs after both branches, so the placeholder is hidden whether the list was
                // built or an error dialog was shown.
                shimmer.stopShimmer();
                shimmer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<List<SearchStock>> call, Throwable t) {
                if (!isAdded()) return;
                showErrorDialogAndAfterRefresh();
                shimmer.stopShimmer();
                shimmer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The adapter is created here, so searchListAdapter stays null until the first successful
     * response arrives.
     */
    private void prepareSearchStocksRecyclerView(List<SearchStock> list) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        searchListAdapter = new StockSearchListAdapter(getContext(), list);
        searchListAdapter.setOnItemListener(new StockSearchListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchStock searchStock) {
                // Opens the detail screen with the tapped stock's code under the "stockCode"
                // extra, which StockDetailActivity has to read back by the same key.
                Intent stockDetailIntent = new Intent(getActivity(), StockDetailActivity.class);
                stockDetailIntent.putExtra("stockCode", searchStock.getCode());
                startActivity(stockDetailIntent);
            }
        });
        recyclerView.setAdapter(searchListAdapter);
        // Attached only after the adapter exists, because the watcher calls searchListAdapter on
        // every edit.
        prepareSearchBarFilter();
    }

    public void prepareSearchBarFilter() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes the whole current text to the adapter's Filter, not just the changed
                // part, so clearing the box sends an empty string.
                searchListAdapter.getFilter().filter(s.toString());
            }
        });
    }

    /**
     * Shows the error dialog on the activity's fragment manager; both buttons only dismiss it, and
     * no request is repeated.
     */
    private void showErrorDialogAndAfterRefresh() {
        GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, getString(R.string.error), getString(R.string.something_went_wrong), getString(R.string.okey), null);
        alertDialog.show(getActivity().getSupportFragmentManager(), "CustomDialog");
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
}
