/*
 * Shows a bottom sheet that lists funds and hands the chosen one back to the caller. onCreateView
 * reuses the process-wide Helper.fundList when it has entries; otherwise it requests the list
 * through Retrofit, stores the response body in Helper.fundList for later sheets and builds the
 * same adapter. Picking a row calls the registered listener and then dismisses the sheet, so
 * setOnItemListener has to be called before the user can tap. A failed or unsuccessful request
 * shows an error dialog and leaves the list empty.
 */
package com.brarolor.stox.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brarolor.stox.R;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.FundClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.model.SearchStock;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FundCompareBottomSheet extends BottomSheetDialogFragment {

    /**
     * Called without a null check from both row-click handlers below.
     */
    public OnItemClickListener listener;
    private static final String ARG_SHORT_NAME = "bottomSheetDialog";

    /**
     * Creates the sheet with an empty argument bundle; onCreateView reads no arguments.
     */
    public static FundCompareBottomSheet newInstance() {
        FundCompareBottomSheet fragment = new FundCompareBottomSheet();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnItemClickListener {
        void onItemClick(SearchStock stock);
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fund_compare_bottom_sheet, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.fundRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A non-empty cached list skips the network call entirely, and nothing here refreshes it
        // once it is filled.
        if (Helper.fundList.size() > 0) {
            StockSearchListAdapter adapter = new StockSearchListAdapter(inflater.getContext(), Helper.fundList);
            adapter.setOnItemListener(new StockSearchListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(SearchStock stock) {
                    listener.onItemClick(stock);
                    dismiss();
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            // Retrofit on Android delivers enqueue callbacks on the main thread, so the adapter
            // can be set on the RecyclerView directly inside them.
            ServiceGenerator.createService(FundClient.class).getFundList().enqueue(new Callback<List<SearchStock>>() {
                @Override
                public void onResponse(Call<List<SearchStock>> call, Response<List<SearchStock>> response) {
                    if (response.isSuccessful()) {
                        // The body is cached before it is used, so later sheets take the cached
                        // branch.
                        Helper.fundList = response.body();
                        StockSearchListAdapter adapter = new StockSearchListAdapter(inflater.getContext(), Helper.fundList);
                        adapter.setOnItemListener(new StockSearchListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(SearchStock stock) {
                                listener.onItemClick(stock);
                                dismiss();
                            }
                        });
                        recyclerView.setAdapter(adapter);
                    } else {
                        // A non-2xx response is handled the same way as a network failure.
                        showErrorDialogAndAfterRefresh();
                    }
                }

                @Override
                public void onFailure(Call<List<SearchStock>> call, Throwable t) {
                    showErrorDialogAndAfterRefresh();
                }
            });
        }



        return view;
    }
    /**
     * Shows an error dialog with a single OK button. Both callbacks just dismiss it, so nothing is
     * retried. A sheet already closed shows nothing.
     */
    private void showErrorDialogAndAfterRefresh() {
        if (!isAdded()) return;
        GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG,
                getString(R.string.error),
                getString(R.string.something_went_wrong),
                getString(R.string.okey), null);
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
