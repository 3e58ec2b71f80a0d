/*
 * A search screen that shows two lists, recently viewed items and top items, for either stocks or
 * coins, and swaps them for live search results while the search box holds text. Choosing a tab
 * sets the shared `type` field, which picks both the stored recent list and the kind of item
 * requested. getLatestAndTopItemsAndUpdateUi sends the stored recent names to the server, fills
 * both lists from the answer and hides the shimmer placeholders. Each text change in the box sends
 * its own search request, and an answer is dropped if the box has changed since. Errors open a
 * dialog whose buttons reload the two lists. Bus events that report the screen as open also reload
 * them.
 */
package com.brarolor.stox.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarolor.stox.R;
import com.brarolor.stox.StockDetailActivity;
import com.brarolor.stox.adapters.StockSearchListAdapter;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.SearchClient;
import com.brarolor.stox.api.clients.TransactionClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.components.MainScreenToolbarView;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.SearchFragmentListener;
import com.brarolor.stox.model.SearchScreen;
import com.brarolor.stox.model.SearchStock;
import com.brarolor.stox.utils.Constants;
import com.brarolor.stox.utils.Helper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment {

    Context mContext;
    RecyclerView recyclerView;
    RecyclerView recyclerViewTopStocks;
    RecyclerView recyclerViewSearch;
    /**
     * One adapter per list. Each is replaced by a new instance, with a new layout manager, every
     * time its data arrives.
     */
    StockSearchListAdapter stockAdapter;
    StockSearchListAdapter stockAdapterTopStocks;
    StockSearchListAdapter searchListAdapter;
    EditText searchEditText;
    SmartRefreshLayout mSwipeRefreshLayout;
    MainScreenToolbarView mainScreenToolbarView;
    ShimmerFrameLayout shimmerContainer;
    ShimmerFrameLayout shimmerContainerTopStocks;
    TabLayout searchTypeTabLayout;
    LinearLayout latestLayout;
    LinearLayout topStockLayout;
    /**
     * Holds "stock" or "coin". It is set from the tab position and sent with both the top-items
     * request and search queries. It also chooses the preference key that holds the recent names.
     */
    String type = "stock";

    /**
     * Registering here and unregistering in onDestroy ties the bus subscription to the fragment
     * instance, not to the life of its view.
     */
    public SearchFragment() {
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Only events whose isOpen() is true trigger a reload; other events are ignored.
     */
    @Subscribe
    public void onEvent(SearchFragmentListener event) {
        if (event.isOpen()) {
            getLatestAndTopItemsAndUpdateUi();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_transaction, container, false);
        // The cached context is the one handed to every StockSearchListAdapter built later.
        mContext = getContext();
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerViewTopStocks = view.findViewById(R.id.recyclerViewTopItems);
        recyclerViewSearch = view.findViewById(R.id.recyclerViewSearch);
        searchEditText = view.findViewById(R.id.searchEditText);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mainScreenToolbarView = view.findViewById(R.id.mainScreenToolBar);
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);
        shimmerContainerTopStocks = view.findViewById(R.id.shimmer_view_container_top_stocks);
        searchTypeTabLayout = view.findViewById(R.id.searchTypeTabLayout);
        latestLayout = view.findViewById(R.id.latestStocksLayout);
        topStockLayout = view.findViewById(R.id.topStockLayout);

        mainScreenToolbarView.setTitleToToolBar(getString(R.string.search_fragment_title));

        // This has to run after searchTypeTabLayout is found, because it reads that view's
        // children at once.
        prepareTabSelectListener();

        // A pull gesture reloads both lists. The success path calls finishRefresh to end the pull
        // indicator.
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getLatestAndTopItemsAndUpdateUi();
            }
        });

        // The first load runs as soon as the view is built, before any tab or bus event.
        getLatestAndTopItemsAndUpdateUi();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence currentQuery, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable currentQuery) {
                // An empty box brings back the two sections without a request. Any other text,
                // spaces included, sends a new search on every change.
                if (currentQuery.toString().length() == 0) {
                    recyclerViewSearch.setVisibility(View.GONE);
                    latestLayout.setVisibility(View.VISIBLE);
                    topStockLayout.setVisibility(View.VISIBLE);
                } else {
                    getSearchListAndPrepareUi(currentQuery.toString());
                }
            }
        });

        return view;
    }

    private void prepareTabSelectListener() {
        // This walks TabLayout's view tree: child 0 holds one view per tab, that view is cast to
        // LinearLayout, and its child 1 is cast to the label TextView. Here it bolds the label of
        // the tab selected when the view is created.
        View tabStock = ((ViewGroup) searchTypeTabLayout.getChildAt(0)).getChildAt(searchTypeTabLayout.getSelectedTabPosition());
        TextView textView = (TextView) ((LinearLayout) tabStock).getChildAt(1);
        Typeface textViewTypeface = textView.getTypeface();
        textView.setTypeface(textViewTypeface, Typeface.BOLD);
        searchTypeTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The same path is followed using the newly selected tab's position.
                View tabStock = ((ViewGroup) searchTypeTabLayout.getChildAt(0)).getChildAt(tab.getPosition());
                TextView textView = (TextView) ((LinearLayout) tabStock).getChildAt(1);
                Typeface textViewTypeface = textView.getTypeface();
                textView.setTypeface(textViewTypeface, Typeface.BOLD);
                // The search results are hidden and the sections are shown even if the search box
                // still holds text.
                latestLayout.setVisibility(View.VISIBLE);
                topStockLayout.setVisibility(View.VISIBLE);
                recyclerViewSearch.setVisibility(View.GONE);
                // Positions other than 0 and 1 leave `type` as it was, and the reload still runs.
                switch (tab.getPosition()) {
                    case 0:
                        type = "stock";
                        break;
                    case 1:
                        type = "coin";
                        break;
                }
                getLatestAndTopItemsAndUpdateUi();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabStock = ((ViewGroup) searchTypeTabLayout.getChildAt(0)).getChildAt(tab.getPosition());
                TextView textView = (TextView) ((LinearLayout) tabStock).getChildAt(1);
                Typeface textViewTypeface = textView.getTypeface();
                // Typeface.create with NORMAL builds a plain copy, which undoes the bold set on
                // selection.
                textView.setTypeface(Typeface.create(textViewTypeface, Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void getLatestAndTopItemsAndUpdateUi() {
        // Both lists stay hidden with shimmer placeholders until a successful answer swaps them
        // back.
        recyclerView.setVisibility(View.GONE);
        recyclerViewTopStocks.setVisibility(View.GONE);
        shimmerContainer.setVisibility(View.VISIBLE);
        shimmerContainer.startShimmer();
        shimmerContainerTopStocks.setVisibility(View.VISIBLE);
        shimmerContainerTopStocks.startShimmer();

        TransactionClient client = ServiceGenerator.createService(TransactionClient.class);
        JsonArray latestItems = new JsonArray();
        // The stored value is a semicolon-separated list of names. For example "A;B;C" is reversed
        // to C, B, A, so the name stored last is sent first. A null value sends an empty array.
        String latestNames = Helper.getStringValueToUserSharedPreferenceByKey("coin".equals(type) ? "keyLatestCoinsList" : "keyLatestStockList");

        if (latestNames != null) {
            List<String> items = Arrays.asList(latestNames.split(";"));
            // Arrays.asList gives a fixed-size list backed by the split array. Collections.reverse
            // only swaps elements, so it works on that list in place.
            Collections.reverse(items);
            for (String latestStockName : items) {
                latestItems.add(latestStockName);
            }
        }
        // The request body takes the form {"latestItems": [...], "stockType": type}.
        JsonObject requestJsonObject = new JsonObject();
        requestJsonObject.add("latestItems", latestItems);
        requestJsonObject.addProperty("stockType", type);

        Call<SearchScreen> call = client.getLatestAndTopItems(requestJsonObject);
        call.enqueue(new Callback<SearchScreen>() {
            @Override
            public void onResponse(Call<SearchScreen> call, Response<SearchScreen> response) {
                // A non-2xx status goes to the error dialog. On that path the placeholders keep
                // running and the refresh is not finished until a later success.
                if (response.isSuccessful()) {
                    SearchScreen searchScreen = response.body();
                    // The body is passed on without a null check. Its two lists feed the two
                    // recycler views.
                    prepareLatestStocksRecyclerView(searchScreen.getLatestItemList());
                    prepareTopStocksRecyclerView(searchScreen.getTopItemList());
                    shimmerContainer.stopShimmer();
                    shimmerContainerTopStocks.stopShimmer();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerViewTopStocks.setVisibility(View.VISIBLE);
                    shimmerContainer.setVisibility(View.GONE);
                    shimmerContainerTopStocks.setVisibility(View.GONE);
                    // A delay of 0 ends the pull-to-refresh animation at once.
                    mSwipeRefreshLayout.finishRefresh(0);
                } else {
                    showErrorDialogAndAfterRefresh();
                }
            }

            @Override
            public void onFailure(Call<SearchScreen> call, Throwable t) {
                showErrorDialogAndAfterRefresh();
            }
        });
    }

    /**
     * Both buttons dismiss the dialog and reload the latest and top lists, so every error leads to
     * another load. Search errors come here too, and they reload those lists instead of repeating
     * the search.
     */
    private void showErrorDialogAndAfterRefresh() {
        // A request that ends after the fragment has left its activity has nowhere to show it
        if (!isAdded()) return;
        final GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, getString(R.string.error),
                getString(R.string.something_went_wrong), getString(R.string.okey), null);
        // getActivity() is non-null here because isAdded() was checked above.
        alertDialog.show(getActivity().getSupportFragmentManager(), "CustomDialog");
        alertDialog.setCallBack(new GenericDialogCallBack() {
            @Override
            public void primaryButtonCallBack() {
                alertDialog.dismiss();
                getLatestAndTopItemsAndUpdateUi();
            }

            @Override
            public void secondaryButtonCallBack() {
                alertDialog.dismiss();
                getLatestAndTopItemsAndUpdateUi();
            }
        });
    }

    private void getSearchListAndPrepareUi(String queryText) {
        // Searches use the service built without a token. The query and the current `type` are
        // sent as they stand.
        ServiceGenerator.createServiceWithoutToken(SearchClient.class)
                .getSearchedList(queryText, type)
                .enqueue(new Callback<List<SearchStock>>() {
                    @Override
                    public void onResponse(Call<List<SearchStock>> call, Response<List<SearchStock>> response) {
                        // An answer to a text the box no longer holds is dropped, so a late one
                        // cannot replace newer results or hide the sections of an emptied box
                        if (!queryText.equals(searchEditText.getText().toString())) return;
                        if (response.isSuccessful()) {
                            // The body goes straight to the adapter. An empty list shows an empty
                            // results view that still hides the sections.
                            List<SearchStock> stockList = response.body();
                            prepareSearchStocksRecyclerView(stockList);
                        } else {
                            showErrorDialogAndAfterRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<SearchStock>> call, Throwable t) {
                        showErrorDialogAndAfterRefresh();
                    }
                });
    }

    /**
     * Showing results hides both sections. Clearing the box or changing tab brings them back.
     */
    private void prepareSearchStocksRecyclerView(List<SearchStock> stocksList) {
        recyclerViewSearch.setVisibility(View.VISIBLE);
        latestLayout.setVisibility(View.GONE);
        topStockLayout.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewSearch.setLayoutManager(layoutManager);

        // Tapping an item opens StockDetailActivity with the item's code under the "stockCode"
        // extra. The two other lists use the same handler.
        searchListAdapter = new StockSearchListAdapter(mContext, stocksList);
        searchListAdapter.setOnItemListener(new StockSearchListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchStock stock) {
                Intent intent = new Intent(getActivity(), StockDetailActivity.class);
                intent.putExtra("stockCode", stock.getCode());
                startActivity(intent);
            }
        });
        recyclerViewSearch.setAdapter(searchListAdapter);
    }

    /**
     * This fills the recent-items list, in the order the server returns it.
     */
    private void prepareLatestStocksRecyclerView(List<SearchStock> latestStocks) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        stockAdapter = new StockSearchListAdapter(mContext, latestStocks);
        stockAdapter.setOnItemListener(new StockSearchListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchStock searchStock) {
                Intent intent = new Intent(getActivity(), StockDetailActivity.class);
                intent.putExtra("stockCode", searchStock.getCode());
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(stockAdapter);
    }

    /**
     * This fills the top-items list. As with the other lists, it builds a new vertical layout
     * manager and adapter on every call.
     */
    private void prepareTopStocksRecyclerView(List<SearchStock> topStocks) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewTopStocks.setLayoutManager(layoutManager);
        stockAdapterTopStocks = new StockSearchListAdapter(mContext, topStocks);
        stockAdapterTopStocks.setOnItemListener(new StockSearchListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchStock searchStock) {
                Intent intent = new Intent(getActivity(), StockDetailActivity.class);
                intent.putExtra("stockCode", searchStock.getCode());
                startActivity(intent);
            }
        });

        recyclerViewTopStocks.setAdapter(stockAdapterTopStocks);
    }

}
