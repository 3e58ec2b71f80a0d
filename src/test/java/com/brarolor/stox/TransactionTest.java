/*
 * Tests of the stock page's action sheet and the add-transaction form, and of the server's
 * holdings and commission rules checked through the app's API clients. The activities run under
 * Robolectric, and results are read from the form's dialogs, from the stock page or from the
 * server. day, post, pickDate, dialog and type are also used by the history tests, so seeded dates
 * match dates chosen in the pickers.
 */
package com.brarolor.stox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.PortfolioClient;
import com.brarolor.stox.api.clients.StockDetailClient;
import com.brarolor.stox.api.clients.TransactionClient;
import com.brarolor.stox.model.PortfolioItem;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.model.Transaction;
import com.brarolor.stox.utils.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

/** The stock action sheet and the add-transaction form, with the holdings and commission rules behind them. */
public class TransactionTest extends AppTest {

    /** Local midnight, days ago, as the app's date pickers make it. */
    static Date day(int daysAgo) {
        // The days are taken off before the time is zeroed. Calendar.add rolls over month and
        // year, so three days before the 1st of a month falls in the month before.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        // This set overload leaves milliseconds alone, hence the next line. Without it the Date
        // would carry the current milliseconds and would not equal a date made by a picker.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Records a transaction through the app's client; null when the server refuses it. */
    static Transaction post(String code, String type, double price, double shares, int daysAgo) throws Exception {
        // No commission is set, so the seeded transactions carry none.
        Transaction t = new Transaction();
        t.setCode(code);
        t.setType(type);
        t.setPrice(price);
        t.setNumberOfShares(shares);
        t.setDateExecuted(day(daysAgo));
        return call(ServiceGenerator.createService(TransactionClient.class).postTransaction(t));
    }

    /** Picks a day in the date picker the click opened, as a user taps its OK. */
    static void pickDate(View field, Date date) {
        field.performClick();
        // The click opened a DatePickerDialog; it is the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH is zero-based, just like updateDate's month argument.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        // Only the positive button passes the date to the app's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The GenericAlertDialog showing now, or null. */
    static DialogFragment dialog(AppCompatActivity activity) {
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        // A dismissed dialog fragment can still be found by its tag, so only one that is still
        // added counts as showing.
        return d != null && d.isAdded() ? d : null;
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void actionSheetShowsQuoteAndOpensSellBuyAndAlarm() throws Exception {
        signInSetUpUser("+15550100", "USD", "portfolio");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class).putExtra("stockCode", "NOVA");
        StockDetailActivity page = Robolectric.buildActivity(StockDetailActivity.class, open).setup().get();
        waitFor(() -> page.findViewById(R.id.stockDetailPageLayout).getVisibility() == View.VISIBLE);
        // This page's sheet has the tag "bottomSheet", not the history screen's "bottom_sheet".
        page.findViewById(R.id.btnAddNewTransaction).performClick();
        idle();
        View sheet = page.getSupportFragmentManager().findFragmentByTag("bottomSheet").requireView();
        Stock nova = stock("NOVA");
        assertEquals("NOVA", text(sheet, R.id.stockCodeTextView));
        assertEquals(nova.getName(), text(sheet, R.id.stockNameTextView));
        assertEquals(Helper.getStringValueFromDoubleWithTenDigit(nova.getValue()), text(sheet, R.id.currentPriceTextView));
        assertTrue(text(sheet, R.id.diffPercentageTextView).endsWith("%"));

        // The arrays pair by index: the sell layout starts a "sell" form and the buy layout a
        // "buy" form.
        String[] types = {"sell", "buy"};
        int[] ids = {R.id.sellLayout, R.id.buyLayout};
        for (int n = 0; n < 2; n++) {
            sheet.findViewById(ids[n]).performClick();
            // getNextStartedActivity takes started intents one at a time, so each loop pass reads
            // the intent its own click started.
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(AddTransactionActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[n], next.getStringExtra("transactionType"));
            assertEquals("NOVA", ((Stock) next.getSerializableExtra("passStockObject")).getCode());
        }
        sheet.findViewById(R.id.addAlarmButton).performClick();
        Intent alarm = shadowOf(page).getNextStartedActivity();
        assertEquals(AddAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("NOVA", ((Stock) alarm.getSerializableExtra("passStockObject")).getCode());
    }

    static Intent form(Stock stock, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), AddTransactionActivity.class)
                .putExtra("passStockObject", stock).putExtra("transactionType", type);
    }

    @Test
    public void buyWithDatePriceCommissionAndCashIsSavedAndHeld() throws Exception {
        signInSetUpUser("+15550101", "USD", "portfolio");
        // The splash screen stores the base currency of a signed-in user on start
        Helper.writeStringValueToUserSharedPreference("baseCurrencyCode", "USD");
        Stock nova = stock("NOVA");
        AddTransactionActivity buy = Robolectric.buildActivity(AddTransactionActivity.class, form(nova, "buy")).setup().get();
        View v = buy.getWindow().getDecorView();
        assertEquals("NOVA", text(v, R.id.stockCodeTextView));
        assertEquals(nova.getName(), text(v, R.id.stockNameTextView));
        // The price is prefilled with the current value, formatted as elsewhere but without
        // commas, so the field parses as a number.
        assertEquals(Helper.getStringValueFromDoubleWithTenDigit(nova.getValue()).replace(",", ""), text(v, R.id.stockPriceEditText));
        Calendar today = Calendar.getInstance();
        // The date shows as d.M.yyyy without zero padding, with one added to the zero-based month.
        assertEquals(today.get(Calendar.DATE) + "." + (today.get(Calendar.MONTH) + 1) + "." + today.get(Calendar.YEAR), text(v, R.id.dateExecutedTextView));

        // A week ago: the form asks that day's close
        pickDate(v.findViewById(R.id.dateExecutedTextView), day(7));
        // The same yyyy/MM/dd date the form sends, asked through the client, gives the close to
        // expect.
        double close = call(ServiceGenerator.createService(StockDetailClient.class)
                .getValueByDate("NOVA", nova.getCountryCode(), nova.getStockType(), new java.text.SimpleDateFormat("yyyy/MM/dd").format(day(7)))).getPrice();
        // The field changes only when the form's own request returns, hence the wait.
        waitFor(() -> text(v, R.id.stockPriceEditText).equals(Helper.getStringValueFromDoubleWithTenDigit(close).replace(",", "")));

        type(v, R.id.numberOfSharesEditText, "10");
        // The percent toggle switches the commission to a percentage, and its title changes with
        // it.
        v.findViewById(R.id.percentTypeImageView).performClick();
        assertEquals(buy.getString(R.string.commission_percentage_title), text(v, R.id.commissionTitle));
        type(v, R.id.commissionValueEditText, "1");
        // Turning the switch on takes the cost from cash, which this user does not have yet.
        v.findViewById(R.id.deductSwitch).performClick();
        // No cash yet: taking the cost from cash is refused like a sell beyond the holding
        v.findViewById(R.id.completeButton).performClick();
        waitFor(() -> dialog(buy) != null);
        assertEquals(buy.getString(R.string.insufficient_portfolio_holdings), text(dialog(buy).requireView(), R.id.descriptionTextView));
        dialog(buy).requireView().findViewById(R.id.primaryActionTextView).performClick();
        idle();
        // The switch is turned off again, so the second try buys without touching cash.
        v.findViewById(R.id.deductSwitch).performClick();
        v.findViewById(R.id.completeButton).performClick();
        waitFor(() -> dialog(buy) != null);
        assertEquals(buy.getString(R.string.success_add_transaction), text(dialog(buy).requireView(), R.id.descriptionTextView));
        // On success the complete button is shown again.
        assertEquals(View.VISIBLE, v.findViewById(R.id.completeButton).getVisibility());

        // "Add more" gives a fresh form for the same stock and type
        dialog(buy).requireView().findViewById(R.id.secondaryActionTextView).performClick();
        assertTrue(buy.isFinishing());
        Intent more = shadowOf(buy).getNextStartedActivity();
        AddTransactionActivity again = Robolectric.buildActivity(AddTransactionActivity.class, more).setup().get();
        View w = again.getWindow().getDecorView();
        assertEquals("", text(w, R.id.numberOfSharesEditText));
        assertEquals(buy.getString(R.string.market_buy), text(w, R.id.completeButton));
        // The commission type is left as it starts, and the stock page's figure shows it counted
        // as a flat 2.5.
        type(w, R.id.numberOfSharesEditText, "5");
        type(w, R.id.commissionValueEditText, "2.5");
        w.findViewById(R.id.completeButton).performClick();
        waitFor(() -> dialog(again) != null);
        dialog(again).requireView().findViewById(R.id.primaryActionTextView).performClick();
        assertTrue(again.isFinishing());

        // The stock page: 15 held, cost with a 1% and a 2.5 commission
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class).putExtra("stockCode", "NOVA");
        StockDetailActivity page = Robolectric.buildActivity(StockDetailActivity.class, open).setup().get();
        waitFor(() -> page.findViewById(R.id.stockDetailPageLayout).getVisibility() == View.VISIBLE);
        assertEquals("15.00", text(page.getWindow().getDecorView(), R.id.totalOwnedTextView));
        // Example: a close of 100 and a value of 110 give 15 × 110 − (10 × 100 × 1.01 + 5 × 110 +
        // 2.5) = 1650 − 1562.5 = 87.5.
        double profit = 15 * nova.getValue() - (10 * close * 1.01 + 5 * nova.getValue() + 2.5);
        // The profit is rounded to cents before being formatted, as the page shows it.
        assertEquals(nova.getCurrencySymbol() + Helper.getStringValueFromDoubleWithTenDigit(Math.round(profit * 100) / 100.0),
                text(page.getWindow().getDecorView(), R.id.totalProfitTextView));
    }

    @Test
    public void blankOrBadNumbersAndOversizedSellAreHandled() throws Exception {
        signInSetUpUser("+15550102", "USD", "portfolio");
        Helper.writeStringValueToUserSharedPreference("baseCurrencyCode", "USD");
        // Four NOVA are held from three days ago.
        post("NOVA", "buy", 10, 4, 3);
        AddTransactionActivity sell = Robolectric.buildActivity(AddTransactionActivity.class, form(stock("NOVA"), "sell")).setup().get();
        View v = sell.getWindow().getDecorView();
        assertEquals(sell.getString(R.string.sell), text(v, R.id.completeButton));
        View complete = v.findViewById(R.id.completeButton);

        // Blank share count, then blank price: nothing is sent
        complete.performClick();
        type(v, R.id.numberOfSharesEditText, "5");
        type(v, R.id.stockPriceEditText, " ");
        complete.performClick();
        idle();
        // The dots progress is hidden and no dialog is showing, so no request was sent.
        assertEquals(View.GONE, v.findViewById(R.id.buttonDotsProgress).getVisibility());
        assertNull(dialog(sell));

        // A number that does not parse: an error, and the button comes back for another try (S3)
        type(v, R.id.stockPriceEditText, ".");
        complete.performClick();
        idle();
        assertEquals(sell.getString(R.string.something_went_wrong), text(dialog(sell).requireView(), R.id.descriptionTextView));
        // The button is visible again after the error, so the user can try again.
        assertEquals(View.VISIBLE, complete.getVisibility());
        dialog(sell).requireView().findViewById(R.id.primaryActionTextView).performClick();
        idle();

        // 5 to sell out of 4 held
        type(v, R.id.stockPriceEditText, "12");
        complete.performClick();
        waitFor(() -> dialog(sell) != null);
        assertEquals(sell.getString(R.string.insufficient_portfolio_holdings), text(dialog(sell).requireView(), R.id.descriptionTextView));
        // Only the seeded buy exists, so the oversized sell was not recorded.
        assertEquals(1, call(ServiceGenerator.createService(TransactionClient.class).getTransactionHistory(null)).getAllTransactions().size());
    }

    @Test
    public void sellOfForeignStockCanAddProceedsAsPortfolioCurrency() throws Exception {
        signInSetUpUser("+15550104", "USD", "portfolio");
        Helper.writeStringValueToUserSharedPreference("baseCurrencyCode", "USD");
        // Ten RHNA are held, so a later sell of 4 is within the holding.
        post("RHNA", "buy", 20, 10, 2);
        Stock rhna = stock("RHNA");
        View b = Robolectric.buildActivity(AddTransactionActivity.class, form(rhna, "buy")).setup().get().getWindow().getDecorView();
        View option = b.findViewById(R.id.deductPortfolioCurrencyLayout);
        // On a buy the currency option stays hidden until the deduct switch is on.
        assertEquals(View.GONE, option.getVisibility());
        b.findViewById(R.id.deductSwitch).performClick();
        assertEquals(View.VISIBLE, option.getVisibility());

        AddTransactionActivity sell = Robolectric.buildActivity(AddTransactionActivity.class, form(rhna, "sell")).setup().get();
        View v = sell.getWindow().getDecorView();
        // On a sell it shows from the start, and the cash text reads as adding to the balance.
        assertEquals(View.VISIBLE, v.findViewById(R.id.deductPortfolioCurrencyLayout).getVisibility());
        assertEquals(sell.getString(R.string.sell_add_to_cash_balance), text(v, R.id.deductCashBalanceTextView));
        // Proceeds are added as portfolio currency rather than in the stock's own currency: 4 × 25
        // = 100.
        v.findViewById(R.id.deductPortfolioCurrencySwitch).performClick();
        type(v, R.id.stockPriceEditText, "25");
        type(v, R.id.numberOfSharesEditText, "4");
        v.findViewById(R.id.completeButton).performClick();
        waitFor(() -> dialog(sell) != null);
        assertEquals(sell.getString(R.string.success_add_transaction), text(dialog(sell).requireView(), R.id.descriptionTextView));

        // 100 EUR made, held as USD cash at the day's rate
        double rate = 0;
        double usd = 0;
        for (PortfolioItem item : call(ServiceGenerator.createService(PortfolioClient.class).getPortfolio()).getPortfolioData().getPortfolioList()) {
            // The portfolio's RHNA value divided by the stock's own value gives the exchange rate.
            // For example, 22 over 20 gives 1.1, so 110 USD is expected.
            rate = "RHNA".equals(item.getCode()) ? item.getValue() / rhna.getValue() : rate;
            usd = "USD".equals(item.getCode()) ? item.getHolderAmount() : usd;
            // No EUR cash line is created for the proceeds.
            assertFalse("EUR".equals(item.getCode()));
        }
        assertEquals(100 * rate, usd, 0.01);
    }

    @Test
    public void holdingsCheckedOverTimeAndCommissionByPriceOrPercent() throws Exception {
        signInSetUpUser("+15550103", "USD", "portfolio");
        // A sell with nothing held is refused.
        assertNull(post("QBIT", "sell", 10, 1, 0));
        assertTrue(post("QBIT", "buy", 10, 5, 5) != null);
        // Sold before it was bought: held below zero on the days between
        assertNull(post("QBIT", "sell", 10, 2, 8));
        // Selling exactly the 5 held is allowed, and all 5 are recorded.
        Transaction sold = post("QBIT", "sell", 12, 5, 2);
        assertEquals(5.0, sold.getNumberOfShares(), 0);
        // With nothing left, even 0.001 more is refused.
        assertNull(post("QBIT", "sell", 12, 0.001, 0));

        Transaction t = new Transaction();
        t.setCode("QBIT");
        t.setType("buy");
        t.setPrice(20);
        t.setNumberOfShares(3);
        t.setDateExecuted(day(1));
        // Type 0 keeps the amount as a flat commission of 4.
        t.setCommissionType(0);
        t.setCommissionAmount(4);
        TransactionClient client = ServiceGenerator.createService(TransactionClient.class);
        assertEquals(4, call(client.postTransaction(t)).getCommissionAmount(), 1e-9);
        // Type 1 reads the amount as a percentage of price × shares: 2% of 20 × 3 = 60 is 1.2.
        t.setCommissionType(1);
        t.setCommissionAmount(2);
        assertEquals(1.2, call(client.postTransaction(t)).getCommissionAmount(), 1e-9);
    }
}
