/*
 * Drives the alarm form and the Alerts tab under Robolectric, then checks both the screens and
 * what the server stores through AlarmClient. Each test signs in a new user, builds MainActivity
 * or AddAlarmActivity, clicks the real views and reads results back with alarms(). The static
 * helpers open a tab, force a layout on a RecyclerView so its rows exist as child views, and read
 * drawable resource ids.
 */
package com.brarolor.stox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.stox.adapters.AddTransactionBottomSheet;
import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.AlarmClient;
import com.brarolor.stox.model.Alarm;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.utils.Helper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The alarm form (add, edit) and the Alerts tab. */
public class AlarmTest extends AppTest {

    /**
     * setup() runs create, start and resume, so the fragments and views are ready to click.
     */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /**
     * Opens a bottom-navigation tab by clicking its item, idles so the fragment transaction
     * completes, then looks the fragment up by tag. The Alerts tab is tagged "4".
     */
    static Fragment tab(MainActivity main, int item, String tag) {
        main.findViewById(item).performClick();
        idle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f;
    }

    /**
     * Takes the fragment's recyclerView and lays it out before returning it.
     */
    static RecyclerView list(Fragment f) {
        return list(f.getView().findViewById(R.id.recyclerView));
    }

    /**
     * Measures the list at exactly 1080 px wide and up to 4000 px tall, then lays it out at that
     * size, so the adapter's rows are bound as child views. Each call repeats the layout, so
     * getChildCount and getChildAt reflect the latest adapter data.
     */
    static RecyclerView list(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Fetches the signed-in user's alarms from the server. Checked exceptions are wrapped, so the
     * method can be called inside lambdas and assertions.
     */
    static List<Alarm> alarms() {
        try {
            return call(ServiceGenerator.createService(AlarmClient.class).getAlarms());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds a percentage alarm from the stock action sheet, then checks the Alerts tab that main
     * shows after the form closes.
     */
    @Test
    public void addAlarmFromActionSheetThenAlertsTabShowsIt() throws Exception {
        signInSetUpUser("+15550000801", "USD", "dashboard");
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // Opens the sheet for NOVA directly, so the add-alarm path runs without going through a
        // stock list.
        AddTransactionBottomSheet.newInstance(stock("NOVA")).show(main.getSupportFragmentManager(), "bottomSheet");
        idle();
        AddTransactionBottomSheet sheet = (AddTransactionBottomSheet) main.getSupportFragmentManager().findFragmentByTag("bottomSheet");
        sheet.getView().findViewById(R.id.addAlarmButton).performClick();
        // Other activities may have been started before this one, so started intents are drained
        // until the one for AddAlarmActivity appears.
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (!AddAlarmActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        // Main is paused and stopped while the form is on top, so that restarting it later runs
        // its resume path.
        mainController.pause().stop();

        // The form is built from the captured intent, so it gets the stock that the sheet passed.
        AddAlarmActivity form = Robolectric.buildActivity(AddAlarmActivity.class, intent).setup().get();
        assertEquals("NOVA", ((TextView) form.findViewById(R.id.stockCodeTextView)).getText().toString());
        EditText value = form.findViewById(R.id.alarmValueEditText);
        View add = form.findViewById(R.id.addAlarmButton);
        // Harmless mistakes: an empty value and 0 send nothing and leave the button
        add.performClick();
        value.setText("0");
        add.performClick();
        idle();
        assertEquals(View.VISIBLE, add.getVisibility());
        assertNull(form.getSupportFragmentManager().findFragmentByTag("CustomDialog"));
        assertEquals(0, alarms().size());

        // Switches the form to the percentage type before entering 5.5 with repeating turned on.
        form.findViewById(R.id.percentTypeImageView).performClick();
        value.setText("5.5");
        ((Switch) form.findViewById(R.id.repeatingSwitch)).setChecked(true);
        add.performClick();
        // The success dialog is awaited rather than checked at once. Pressing its primary action
        // must finish the form.
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("CustomDialog") != null);
        Fragment dialog = form.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        assertEquals(form.getString(R.string.success_add_alarm), text(dialog.getView(), R.id.descriptionTextView));
        dialog.getView().findViewById(R.id.primaryActionTextView).performClick();
        assertTrue(form.isFinishing());

        // Restarting and resuming main lands on the Alerts tab, which then has to show the new
        // alarm.
        mainController.restart().resume();
        idle();
        Fragment alerts = main.getSupportFragmentManager().findFragmentByTag("4");
        assertTrue(alerts.isVisible());
        waitFor(() -> list(alerts).getChildCount() == 1);
        View row = list(alerts).getChildAt(0);
        assertEquals("NOVA", text(row, R.id.stockShortNameTextView));
        // Alert values show two decimals, so 5.5 appears as "5.50". The server must keep the
        // percentage type, the repeat flag and an active flag of 1.
        assertEquals("5.50", text(row, R.id.alertValueTextView));
        Alarm saved = alarms().get(0);
        assertEquals("percentage", saved.getType());
        assertEquals(1, saved.getIsRepeat());
        assertEquals(1, saved.getIsActive());
    }

    /**
     * Creates an alarm on the server through AlarmClient without the form, to seed a test.
     */
    static void postAlarm(String code, double value, String type, int repeat) throws Exception {
        Alarm alarm = new Alarm();
        alarm.setCode(code);
        alarm.setAlarmValue(value);
        alarm.setType(type);
        alarm.setIsRepeat(repeat);
        call(ServiceGenerator.createService(AlarmClient.class).postAlarm(alarm));
    }

    /** S2: a value of 1,000 or more comes pre-filled with grouping commas and must still save unchanged. */
    @Test
    public void editAlarmFromSwipedRowPrefillsAndUpdates() throws Exception {
        signInSetUpUser("+15550000802", "USD", "dashboard");
        // A repeating 65000 price alarm is the row to swipe and edit.
        postAlarm("BTC", 65000, "price", 1);
        MainActivity main = startMain();
        Fragment alerts = tab(main, R.id.navigation_alerts, "4");
        waitFor(() -> list(alerts).getChildCount() == 1);
        View row = list(alerts).getChildAt(0);
        // The row's first child holds the edit and delete actions, which stay invisible until the
        // row is swiped.
        View actions = ((ViewGroup) row).getChildAt(0);
        assertEquals(View.INVISIBLE, actions.getVisibility());
        // Fakes a left swipe. The finger goes down at x 1000, makes ten moves from 950 to 500 in
        // 50 px steps at times t+50 to t+500, and lifts at x 500 at t+600. That 500 px drag must
        // reveal the actions.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 20, 0));
        for (int x = 950; x >= 500; x -= 50) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 - x, MotionEvent.ACTION_MOVE, x, 20, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 500, 20, 0));
        assertEquals(View.VISIBLE, actions.getVisibility());
        actions.findViewById(R.id.editButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddAlarmActivity.class.getName(), intent.getComponent().getClassName());

        AddAlarmActivity form = Robolectric.buildActivity(AddAlarmActivity.class, intent).setup().get();
        EditText value = form.findViewById(R.id.alarmValueEditText);
        Button update = form.findViewById(R.id.addAlarmButton);
        // The form opens filled from the alarm: its value, the repeat switch turned on and the
        // update label.
        assertEquals("65000.00", value.getText().toString());
        assertTrue(((Switch) form.findViewById(R.id.repeatingSwitch)).isChecked());
        assertEquals(form.getString(R.string.update_alarm), update.getText().toString());
        // Updating without changes must keep the stored value at 65000.
        update.performClick();
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("CustomDialog") != null);
        Fragment dialog = form.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        assertEquals(form.getString(R.string.success), text(dialog.getView(), R.id.titleTextView));
        assertEquals(65000.0, alarms().get(0).getAlarmValue(), 0);

        // Next the alarm becomes a negative percentage with repeating off. The server value is
        // polled until it reads -2.5.
        form.findViewById(R.id.percentTypeImageView).performClick();
        value.setText("-2.5");
        ((Switch) form.findViewById(R.id.repeatingSwitch)).setChecked(false);
        update.performClick();
        waitFor(() -> alarms().get(0).getAlarmValue() == -2.5);
        Alarm saved = alarms().get(0);
        assertEquals("percentage", saved.getType());
        assertEquals(0, saved.getIsRepeat());
        // the list reloads on the form's event
        waitFor(() -> text(list(alerts).getChildAt(0), R.id.alertValueTextView).equals("-2.50"));
        // edited again, the percentage alarm opens with its title and hint
        AddAlarmActivity again = Robolectric.buildActivity(AddAlarmActivity.class, new Intent().putExtra("passAlarmObject", saved)).setup().get();
        // Built with the saved alarm under "passAlarmObject", the form must show the percentage
        // title and a hint of "%" plus the alarm's change percentage with two decimals.
        assertEquals(again.getString(R.string.percentage), text(again, R.id.alarmTypeTitle));
        assertEquals("%" + Helper.getMoneyStringFromDouble(saved.getDiffPercentage()), ((EditText) again.findViewById(R.id.alarmValueEditText)).getHint().toString());
    }

    /**
     * Covers the empty state, the row contents, search, opening detail pages, muting and deleting
     * on the Alerts tab.
     */
    @Test
    public void alertsTabListsSearchesOpensMutesAndDeletes() throws Exception {
        signInSetUpUser("+15550000803", "USD", "dashboard");
        MainActivity main = startMain();
        Fragment alerts = tab(main, R.id.navigation_alerts, "4");
        View empty = alerts.getView().findViewById(R.id.emptyLayout);
        // With no alarms, the empty layout shows with its title.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.alarms_empty_title), text(empty, R.id.emptyLayoutTitle));

        postAlarm("NOVA", 150, "price", 1);
        postAlarm("EQF", 3, "percentage", 0);
        // The event is posted so the tab reloads and picks up the two seeded alarms.
        EventBus.getDefault().post(new com.brarolor.stox.eventBus.AlarmFragmentListener(true));
        waitFor(() -> list(alerts).getChildCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        // The checks below expect row 0 to show the server's first alarm, NOVA.
        List<Alarm> stored = alarms();
        View nova = list(alerts).getChildAt(0);
        assertEquals("Nova", text(nova, R.id.stockNameTextView).substring(0, 4));
        // Price and difference use the format with up to ten decimals. The percentage uses two
        // decimals followed by " %".
        assertEquals(Helper.getStringValueFromDoubleWithTenDigit(stored.get(0).getValue()), text(nova, R.id.stockValueTextView));
        assertEquals(Helper.getStringValueFromDoubleWithTenDigit(stored.get(0).getDiffValue()), text(nova, R.id.differenceTextView));
        assertTrue(text(nova, R.id.percentageTextView).endsWith(Helper.getMoneyStringFromDouble(stored.get(0).getDiffPercentage()) + " %"));
        assertEquals("150.00", text(nova, R.id.alertValueTextView));
        assertEquals(R.drawable.alert_item_icon, icon(nova, R.id.alertIconImageView));

        // search by code or name, either case
        EditText search = alerts.getView().findViewById(R.id.searchEditText);
        search.setText("eq");
        waitFor(() -> list(alerts).getChildCount() == 1);
        assertEquals("EQF", text(list(alerts).getChildAt(0), R.id.stockShortNameTextView));
        // S1: the row reused for the fund keeps no volume of the stock it showed
        assertEquals("", text(list(alerts).getChildAt(0), R.id.volumeTextView));
        // S7: a fund alarm opens the fund page
        list(alerts).getChildAt(0).findViewById(R.id.row_constraint).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FundDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("EQF", open.getStringExtra("stockCode"));
        // Clearing the search brings both rows back. Row 0 is NOVA, a stock, so it opens the stock
        // page rather than the fund page.
        search.setText("");
        waitFor(() -> list(alerts).getChildCount() == 2);
        list(alerts).getChildAt(0).findViewById(R.id.row_constraint).performClick();
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("NOVA", open.getStringExtra("stockCode"));

        // S3: muting changes only the flag on the server
        list(alerts).getChildAt(0).findViewById(R.id.statusButton).performClick();
        // Muting swaps in the muted icon and sets isActive to 0 on the server. Repeat, type and
        // value must stay as posted.
        waitFor(() -> icon(list(alerts).getChildAt(0), R.id.alertIconImageView) == R.drawable.alert_muted_icon);
        waitFor(() -> alarms().get(0).getIsActive() == 0);
        Alarm muted = alarms().get(0);
        assertEquals(1, muted.getIsRepeat());
        assertEquals("price", muted.getType());
        assertEquals(150.0, muted.getAlarmValue(), 0);
        // A second click unmutes: isActive goes back to 1 and the active icon returns.
        list(alerts).getChildAt(0).findViewById(R.id.statusButton).performClick();
        waitFor(() -> alarms().get(0).getIsActive() == 1);
        assertEquals(R.drawable.alert_item_icon, icon(list(alerts).getChildAt(0), R.id.alertIconImageView));

        // Deleting row 0 removes NOVA from both the list and the server and leaves EQF. Deleting
        // EQF then brings back the empty layout.
        list(alerts).getChildAt(0).findViewById(R.id.deleteButton).performClick();
        waitFor(() -> list(alerts).getChildCount() == 1 && alarms().size() == 1);
        assertEquals("EQF", alarms().get(0).getCode());
        list(alerts).getChildAt(0).findViewById(R.id.deleteButton).performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, alarms().size());
    }

    /** S1: a row that showed a closed market, reused for a coin, shows the open look. */
    @Test
    public void reusedRowShowsItsNewAlarmsMarket() throws Exception {
        // closedStock() supplies a code whose market reads as closed, so the first bound row gets
        // the closed look.
        signInSetUpUser("+15550000805", "USD", "dashboard");
        String closed = closedStock();
        postAlarm(closed, 100, "price", 0);
        postAlarm("ETH", 100, "price", 0);
        MainActivity main = startMain();
        Fragment alerts = tab(main, R.id.navigation_alerts, "4");
        waitFor(() -> list(alerts).getChildCount() == 2);
        EditText search = alerts.getView().findViewById(R.id.searchEditText);
        // Filtering to the closed stock leaves a single row. Filtering to "eth" then binds a row
        // for the coin, which must show the dark blue code and the open-market dot.
        search.setText(closed);
        waitFor(() -> list(alerts).getChildCount() == 1);
        search.setText("eth");
        waitFor(() -> text(list(alerts).getChildAt(0), R.id.stockShortNameTextView).equals("ETH"));
        View eth = list(alerts).getChildAt(0);
        assertEquals(main.getColor(R.color.darkBlue), ((TextView) eth.findViewById(R.id.stockShortNameTextView)).getCurrentTextColor());
        assertEquals(R.drawable.dot_for_market_open, shadowOf(eth.findViewById(R.id.marketStatusView).getBackground()).getCreatedFromResId());
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, read through its
     * Robolectric shadow, so icons can be compared with R.drawable ids.
     */
    static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Whitespace and values that parse to zero send nothing and show nothing; what does not parse gets the error dialog; a negative percentage is kept. */
    @Test
    public void alarmValueParsingAndZeroCheck() throws Exception {
        // Opens the form for ETH through "passStockObject" and feeds it edge-case values.
        signInSetUpUser("+15550000804", "USD", "dashboard");
        Intent intent = new Intent().putExtra("passStockObject", stock("ETH"));
        AddAlarmActivity form = Robolectric.buildActivity(AddAlarmActivity.class, intent).setup().get();
        EditText value = form.findViewById(R.id.alarmValueEditText);
        View add = form.findViewById(R.id.addAlarmButton);
        // Blank text, negative zero and 0.000 all parse to zero. For each, nothing is sent, the
        // button stays, the progress dots stay hidden and no dialog opens.
        for (String nothing : new String[] {"  ", "-0", "0.000"}) {
            value.setText(nothing);
            add.performClick();
            idle();
            assertEquals(nothing, View.VISIBLE, add.getVisibility());
            assertEquals(nothing, View.GONE, form.findViewById(R.id.buttonDotsProgress).getVisibility());
            assertNull(nothing, form.getSupportFragmentManager().findFragmentByTag("CustomDialog"));
        }
        // A grouping comma does not parse. The error dialog opens, the button stays and the server
        // gets nothing.
        value.setText("1,850.5");
        add.performClick();
        idle();
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(form.getString(R.string.something_went_wrong),
                text(form.getSupportFragmentManager().findFragmentByTag("CustomDialog").getView(), R.id.descriptionTextView));
        assertEquals(0, alarms().size());

        form.findViewById(R.id.percentTypeImageView).performClick();
        // The surrounding spaces are dropped and the minus is kept, so the saved percentage alarm
        // is -3.25. The repeat switch was never touched, so the alarm saves with 0.
        value.setText(" -3.25 ");
        add.performClick();
        waitFor(() -> alarms().size() == 1);
        Alarm saved = alarms().get(0);
        assertEquals(-3.25, saved.getAlarmValue(), 0);
        assertEquals("percentage", saved.getType());
        assertEquals(0, saved.getIsRepeat());
        // each alarm carries its instrument's price and change from the market data
        Stock eth = stock("ETH");
        assertEquals(eth.getValue(), saved.getValue(), 0);
        assertEquals(eth.getDiffPercentage(), saved.getDiffPercentage(), 0);
    }
}
