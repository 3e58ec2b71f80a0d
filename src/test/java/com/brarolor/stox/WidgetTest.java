/*
 * Exercises both home-screen widgets through Robolectric's ShadowAppWidgetManager. The shadow
 * creates each widget, renders its RemoteViews into a real View and can rebuild it as if the phone
 * had been rotated. The watch list widget's list is filled by hand: a WatchListFactory is loaded
 * on a worker thread, and a BaseAdapter applies each of its RemoteViews rows into the ListView. A
 * row tap is then followed through the splash, the PIN screen and the main screen to the stock
 * page. The portfolio widget test checks the balance, the profit colour, the chart bitmap and
 * refresh.
 */
package com.brarolor.stox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brarolor.stox.adapters.WatchListFactory;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.WatchListClient;
import com.brarolor.stox.services.WatchListWidgetService;
import com.brarolor.stox.utils.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Date;

/** The two home-screen widgets, with Robolectric's AppWidgetManager as the home screen. */
public class WidgetTest extends AppTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the tests create widgets and read back the View each one renders.
     */
    final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));

    /** As the launcher does on a (re)load: the factory fetches off the main thread. */
    static void load(WatchListFactory factory) throws Exception {
        // onDataSetChanged runs on its own thread and join() waits for it, so the factory's data
        // is complete before any count or row is read.
        Thread thread = new Thread(factory::onDataSetChanged);
        thread.start();
        thread.join();
    }

    @Test
    public void watchListWidgetShowsRowsRefreshesAndOpensTheStockThroughUnlock() throws Exception {
        signInSetUpUser("+15550171", "USD", "portfolio");
        // The PIN lock is set as the unlock screen expects, so the row tap below has to pass
        // through it with 1234.
        Helper.writeStringValueToUserSharedPreference("login_method", "login_method_pin");
        Helper.writeStringValueToUserSharedPreference("login_pin_key", "1234");
        Helper.writeBooleanValueToCommonSharedPreference("IsFirstTimeLaunch5", false);
        // With app_theme_key set to true, the title and the row codes are expected in white.
        Helper.writeBooleanValueToCommonSharedPreference("app_theme_key", true);
        WatchListClient client = ServiceGenerator.createService(WatchListClient.class);
        call(client.addWatchList("NOVA"));
        call(client.addWatchList("EQF"));

        int id = home.createWidget(WatchListWidget.class, R.layout.watch_list_widget);
        View widget = home.getViewFor(id);
        // The date label must match Helper.dateFormat applied to the current date.
        assertEquals(Helper.dateFormat.format(new Date()), text(widget, R.id.dateTextView));
        assertEquals(app.getColor(R.color.white), ((TextView) widget.findViewById(R.id.titleTextView)).getCurrentTextColor());

        // The list host: the service's factory fills the widget's ListView, items marked as a collection's children
        WatchListFactory factory = new WatchListFactory(app, new Intent(app, WatchListWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // onCreate runs before the first load, as it does when a host creates the factory.
        factory.onCreate();
        load(factory);
        ListView list = widget.findViewById(R.id.listViewWidget);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews views = factory.getViewAt(position);
                // Each row is inflated fresh from the factory's RemoteViews with the
                // collection-child flag; convertView is ignored here, so view reuse is tested
                // separately below.
                views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return views.apply(app, parent);
            }
        });
        // ListView creates its child views only during layout, so the widget is measured and laid
        // out at 600 by 900 before the children are counted.
        widget.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 600, 900);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("NOVA", text(row, R.id.stockShortNameTextView));
        assertEquals("Nova Systems", text(row, R.id.stockNameTextView));
        assertEquals("105.7339", text(row, R.id.stockValueTextView));
        assertEquals("+2.90 %", text(row, R.id.percentageTextView));
        assertEquals(app.getColor(R.color.white), ((TextView) row.findViewById(R.id.stockShortNameTextView)).getCurrentTextColor());
        assertEquals("EQF", text(list.getChildAt(1), R.id.stockShortNameTextView));
        // A home screen reuses row views: the fund applied onto the stock's row shows no volume
        View reused = factory.getViewAt(0).apply(app, list);
        factory.getViewAt(1).reapply(app, reused);
        assertEquals("", text(reused, R.id.volumeTextView));

        // Refresh: a toast, and the list reloads what the server has now
        call(client.addWatchList("SAKR"));
        // The click must show the refresh toast; the factory is then reloaded by hand and must
        // count the third starred code.
        widget.findViewById(R.id.refreshButton).performClick();
        idle();
        assertEquals(app.getString(R.string.refresh_widget), ShadowToast.getTextOfLatestToast());
        load(factory);
        assertEquals(3, factory.getCount());

        // A row tap: the splash, the PIN screen, the main screen, the stock page
        list.performItemClick(row, 0, 0);
        idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        Intent unlock = nextStarted(Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get());
        assertEquals(SecondVisitLoginActivity.class.getName(), unlock.getComponent().getClassName());
        SecondVisitLoginActivity pin = Robolectric.buildActivity(SecondVisitLoginActivity.class, unlock).setup().get();
        int[] boxes = {R.id.pinEditText1, R.id.pinEditText2, R.id.pinEditText3, R.id.pinEditText4};
        // Fills the boxes with 1, 2, 3 and 4, making up the stored PIN.
        for (int k = 0; k < 4; k++) {
            ((EditText) pin.findViewById(boxes[k])).setText(String.valueOf(k + 1));
        }
        pin.findViewById(R.id.loginButton).performClick();
        Intent main = shadowOf(pin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen built from the unlock screen's intent must open the NOVA stock page
        // straight away.
        Intent stock = shadowOf(Robolectric.buildActivity(MainActivity.class, main).setup().get()).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), stock.getComponent().getClassName());
        assertEquals("NOVA", stock.getStringExtra("stockCode"));
    }

    @Test
    public void portfolioWidgetShowsBalanceProfitAndChartAndRefreshes() throws Exception {
        signInSetUpUser("+15550172", "USD", "portfolio");
        buy("NOVA", 100, 10, 30);

        int id = home.createWidget(TotalPortfolioWidget.class, R.layout.total_portfolio_widget);
        // The widget fills in asynchronously, so the test waits on the balance text before
        // checking anything else.
        waitFor(() -> text(home.getViewFor(id), R.id.balanceTextView).equals("1,057.34"));
        View widget = home.getViewFor(id);
        assertEquals("$", text(widget, R.id.currencySymbolTextView));
        assertEquals("5.73 %", text(widget, R.id.portfolioPercentageTextView));
        assertEquals(app.getColor(R.color.gainGreen), ((TextView) widget.findViewById(R.id.portfolioPercentageTextView)).getCurrentTextColor());
        // Two more seconds on the main looper let the chart image be drawn; the resulting bitmap
        // must be 600 px wide.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        BitmapDrawable chart = (BitmapDrawable) ((ImageView) home.getViewFor(id).findViewById(R.id.chartImageView)).getDrawable();
        assertEquals(600, chart.getBitmap().getWidth());

        // Refresh, also after the home screen rebuilt the widget (a rotation)
        buy("NOVA", 120, 10, 30);
        // After a second NOVA purchase, the home screen rebuilds the widget's view as on a
        // rotation; the rebuilt view's refresh button must still work.
        home.reconstructWidgetViewAsIfPhoneWasRotated(id);
        // Clears earlier toasts, so the latest toast can only come from this refresh.
        ShadowToast.reset();
        home.getViewFor(id).findViewById(R.id.refreshButton).performClick();
        idle();
        assertEquals(app.getString(R.string.refresh_widget), ShadowToast.getTextOfLatestToast());
        // The balance must become 2,114.68, twice the first balance, while the change turns into a
        // loss shown in red.
        waitFor(() -> text(home.getViewFor(id), R.id.balanceTextView).equals("2,114.68"));
        widget = home.getViewFor(id);
        assertEquals("-3.88 %", text(widget, R.id.portfolioPercentageTextView));
        assertEquals(app.getColor(R.color.lostRed), ((TextView) widget.findViewById(R.id.portfolioPercentageTextView)).getCurrentTextColor());
    }
}
