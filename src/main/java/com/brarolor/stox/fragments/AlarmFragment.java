/*
 * Loads the user's alarms from AlarmClient and lists them in a vertical RecyclerView. A shimmer
 * placeholder shows until a successful response arrives, and an empty layout replaces the list
 * when the body is null or empty. The same load runs on view creation, on pull-to-refresh, after
 * the error dialog is closed, and when an AlarmFragmentListener event arrives with isOpen true.
 * Each non-empty result builds a fresh AlarmsAdapter, wires the search box to its filter and opens
 * a detail screen on tap. The fragment registers on GlobalBus in its constructor and unregisters
 * in onDestroy.
 */
package com.brarolor.stox.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.brarolor.stox.FundDetailActivity;
import com.brarolor.stox.R;
import com.brarolor.stox.StockDetailActivity;
import com.brarolor.stox.adapters.AlarmsAdapter;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.AlarmClient;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.components.MainScreenToolbarView;
import com.brarolor.stox.eventBus.AlarmFragmentListener;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.model.Alarm;
import com.brarolor.stox.utils.Constants;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmFragment extends Fragment {

    SmartRefreshLayout mSwipeRefreshLayout;
    RecyclerView recyclerView;
    AlarmsAdapter alarmsAdapter;
    private Context mContext;
    Spinner spinner;
    EditText searchEditText;
    ShimmerFrameLayout shimmerContainer;
    MainScreenToolbarView mainScreenToolbarView;
    LinearLayout emptyLayout;
    TextView emptyLayoutTitle,emptyLayoutDescription;

    public AlarmFragment() {
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super ends event delivery to this instance once it is being
        // destroyed.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Only events whose isOpen is true trigger a reload; false events are ignored.
     */
    @Subscribe
    public void onEvent(AlarmFragmentListener event) {
        if(event.isOpen()) {
            getAlertListAndPrepareUi();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_alarms, container, false);
        mContext = getContext();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        spinner = rootView.findViewById(R.id.alertsSpinner);
        searchEditText = rootView.findViewById(R.id.searchEditText);
        shimmerContainer = rootView.findViewById(R.id.shimmer_view_container);
        mainScreenToolbarView = rootView.findViewById(R.id.mainScreenToolBar);
        mainScreenToolbarView.setTitleToToolBar(getString(R.string.alerts));
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        emptyLayoutTitle = rootView.findViewById(R.id.emptyLayoutTitle);
        emptyLayoutDescription = rootView.findViewById(R.id.emptyLayoutDescription);
        emptyLayoutTitle.setText(R.string.alarms_empty_title);
        emptyLayoutDescription.setText(R.string.alarms_empty_description);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reuses the same load; the refresh indicator is ended only in that load's
        // success branch.
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getAlertListAndPrepareUi();
            }
        });
        // The shimmer runs until the first successful response stops and hides it; failed loads
        // leave it running behind the error dialog.
        shimmerContainer.startShimmer();
        getAlertListAndPrepareUi();
        // The spinner setup does not wait for the load, since Retrofit's enqueue returns at once
        // and delivers its callback later on the main thread.
        initializeAndSetSpinner();
        return rootView;
    }

    /**
     * Both dialog buttons dismiss and retry the load, so each further failure shows a new dialog
     * until a request succeeds.
     */
    private void showErrorDialogAndAfterRefresh(){
        // A request that ends after the fragment has left its activity has nowhere to show it
        if (!isAdded()) return;
        GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG,getString(R.string.error),getString(R.string.something_went_wrong),getString(R.string.okey),null);
        alertDialog.show(getActivity().getSupportFragmentManager(), "CustomDialog");
        alertDialog.setCallBack(new GenericDialogCallBack() {
            @Override
            public void primaryButtonCallBack() {
                alertDialog.dismiss();
                getAlertListAndPrepareUi();
            }

            @Override
            public void secondaryButtonCallBack() {
                alertDialog.dismiss();
                getAlertListAndPrepareUi();
            }
        });
    }

    /**
     * A new service and call are built on every load, and the request runs asynchronously through
     * enqueue.
     */
    private void getAlertListAndPrepareUi(){
        AlarmClient alertsClient = ServiceGenerator.createService(AlarmClient.class);
        Call<List<Alarm>> call = alertsClient.getAlarms();
        call.enqueue(new Callback<List<Alarm>>() {
            @Override
            public void onResponse(Call<List<Alarm>> call, Response<List<Alarm>> response) {
                // isSuccessful means an HTTP 2xx code; any other code goes to the error dialog. A
                // 2xx with a null or empty body shows the empty layout.
                if(response.isSuccessful()) {
                    List<Alarm> alarmList = response.body();
                    if(alarmList != null && alarmList.size()>0) {
                        prepareAlarmsRecyclerViewAndUpdateUi(alarmList);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // Shimmer and refresh indicator end on every successful response, whether or
                    // not it held alarms.
                    shimmerContainer.stopShimmer();
                    shimmerContainer.setVisibility(View.GONE);
                    // The argument is the delay in milliseconds before the refresh animation
                    // finishes, so 0 ends it at once.
                    mSwipeRefreshLayout.finishRefresh(0);
                } else {
                    showErrorDialogAndAfterRefresh();
                }
            }

            @Override
            public void onFailure(Call<List<Alarm>> call, Throwable t) {
                // Network errors and failures to parse the body land here and show the same dialog
                // as a non-2xx response.
                showErrorDialogAndAfterRefresh();
            }
        });
    }

    /**
     * Called on each non-empty load, so every reload replaces the layout manager and adapter with
     * new instances.
     */
    private void prepareAlarmsRecyclerViewAndUpdateUi(List<Alarm> alarmList) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        alarmsAdapter = new AlarmsAdapter(mContext,alarmList);
        // Each load adds another watcher, and each one reads the alarmsAdapter field when the text
        // changes, so all of them filter whichever adapter is current.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on the full text after every edit; the matching rules live in
                // AlarmsAdapter's filter.
                alarmsAdapter.getFilter().filter(s.toString());
            }
        });
        recyclerView.setAdapter(alarmsAdapter);
        // The type check calls equals on the literal, so an alarm with a null stock type opens the
        // stock screen instead of throwing.
        alarmsAdapter.setOnItemListener(new AlarmsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Alarm alarm) {
                // A fund alarm opens the fund screen, as the dashboard and watch list do. Both
                // screens read the code under the "stockCode" key.
                Intent intent = new Intent(getActivity(), "fund".equals(alarm.getStockType()) ? FundDetailActivity.class : StockDetailActivity.class);
                intent.putExtra("stockCode",alarm.getCode());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a spinner with a single entry, the saved-alerts label at position 0. Because position
     * 0 is disabled, no dropdown entry in this list can be picked by the user.
     */
    private void initializeAndSetSpinner() {
        String[] values = new String[] {
                getString(R.string.saved_alerts)
        };

        List<String> spinnerArray =  new ArrayList<String>(
                Arrays.asList(values));

        // The first entry acts as a disabled header
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mContext, R.layout.spinner_text_item, spinnerArray){
            @Override
            public boolean isEnabled(int position){
                // Only the first entry is disabled; any entries added after it would be
                // selectable.
                if(position == 0)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            @Override
            public View getDropDownView(int position, View convertView,ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // The header entry is drawn in light gray and every other entry in dark blue;
                // Context.getColor(int) needs API level 23 or higher.
                if(position == 0){
                    tv.setTextColor(mContext.getColor(R.color.lightGray));
                }
                else {
                    tv.setTextColor(mContext.getColor(R.color.darkBlue));
                }
                return view;
            }
        };

        adapter.setDropDownViewResource(R.layout.spinner_text_inside_dropdown);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
                // The spinner reports its initial selection of position 0 when laid out, and this
                // guard keeps that header from raising a toast.
                if(position > 0){
                    Toast.makeText(FacebookSdk.getApplicationContext(),
                            "Selected : " + selectedItem,
                            Toast.LENGTH_SHORT).show();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
