/*
 * Drives the cash deposit and withdrawal screen under Robolectric against the backend reached
 * through ServiceGenerator, then checks the currency holding the portfolio reports. open builds
 * the screen for a currency passed as the "currencyCode" extra, and complete submits one amount
 * and reads the result dialog. The single test runs on one signed-in user, so the order of steps
 * matters. The refused withdrawal and the final balance both depend on the 500 deposit having been
 * saved first.
 */
package com.brarolor.stox;

import static com.brarolor.stox.TransactionTest.day;
import static com.brarolor.stox.TransactionTest.dialog;
import static com.brarolor.stox.TransactionTest.pickDate;
import static com.brarolor.stox.TransactionTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.PortfolioClient;
import com.brarolor.stox.model.PortfolioItem;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Cash deposits and withdrawals (DepositWithdrawActivity), counted in the portfolio as currency rows. */
public class CashTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out and
     * usable when it returns.
     */
    static DepositWithdrawActivity open(String currency) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DepositWithdrawActivity.class).putExtra("currencyCode", currency);
        return Robolectric.buildActivity(DepositWithdrawActivity.class, intent).setup().get();
    }

    /** Types the amount, taps the button and returns the dialog's text, having tapped its button. */
    static String complete(DepositWithdrawActivity screen, String amount) {
        View v = screen.getWindow().getDecorView();
        type(v, R.id.amountEditText, amount);
        v.findViewById(R.id.completeButton).performClick();
        // The result dialog comes after an asynchronous answer, so the helper waits for it before
        // reading its text.
        waitFor(() -> dialog(screen) != null);
        // The message is read before the dialog's button is tapped, since the tap dismisses the
        // dialog.
        String message = text(dialog(screen).requireView(), R.id.descriptionTextView);
        dialog(screen).requireView().findViewById(R.id.primaryActionTextView).performClick();
        // Lets the tap's effects run, such as the screen finishing after a success, before callers
        // assert on them.
        idle();
        return message;
    }

    @Test
    public void depositAndWithdrawAreSavedAndHeldAsCash() throws Exception {
        // The user's base currency is USD while the screen is opened for EUR, so the label and
        // hint below must come from the extra.
        signInSetUpUser("+15550200", "USD", "portfolio");
        DepositWithdrawActivity deposit = open("EUR");
        View v = deposit.getWindow().getDecorView();
        assertEquals("EUR", text(v, R.id.currencyEditText));
        assertEquals(deposit.getString(R.string.transfer_amount_placeholder) + " EUR",
                ((EditText) v.findViewById(R.id.amountEditText)).getHint().toString());
        assertEquals(deposit.getString(R.string.deposit), text(v, R.id.titleTextView));

        // No date yet, then a blank amount: nothing is sent
        type(v, R.id.amountEditText, "500");
        // The first tap has an amount but no date, and the second has a date but a blank amount.
        // Neither may produce a dialog.
        v.findViewById(R.id.completeButton).performClick();
        pickDate(v.findViewById(R.id.dateExecutedTextView), day(3));
        type(v, R.id.amountEditText, "");
        v.findViewById(R.id.completeButton).performClick();
        idle();
        assertNull(dialog(deposit));
        assertEquals(View.VISIBLE, v.findViewById(R.id.completeButton).getVisibility());
        // A number that does not parse: an error, and the button comes back (S3)
        assertEquals(deposit.getString(R.string.something_went_wrong), complete(deposit, "."));
        assertEquals(View.VISIBLE, v.findViewById(R.id.completeButton).getVisibility());
        assertEquals(deposit.getString(R.string.success_add_transaction), complete(deposit, "500"));
        assertTrue(deposit.isFinishing());

        DepositWithdrawActivity withdraw = open("EUR");
        View w = withdraw.getWindow().getDecorView();
        TabLayout tabs = w.findViewById(R.id.typeTabs);
        // Tab index 1 switches the same screen to withdraw mode, which changes its title and
        // button text.
        tabs.getTabAt(1).select();
        assertEquals(withdraw.getString(R.string.withdraw), text(w, R.id.titleTextView));
        assertEquals(withdraw.getString(R.string.add_withdraw_button_text), text(w, R.id.completeButton));
        pickDate(w.findViewById(R.id.dateExecutedTextView), day(1));
        // More than the cash held is refused
        assertEquals(withdraw.getString(R.string.something_went_wrong), complete(withdraw, "900"));
        assertEquals(withdraw.getString(R.string.success_add_transaction), complete(withdraw, "200"));
        assertTrue(withdraw.isFinishing());

        // If no EUR currency row exists, cash stays null and the check at the end fails with a
        // NullPointerException instead of an assertion message.
        PortfolioItem cash = null;
        for (PortfolioItem item : call(ServiceGenerator.createService(PortfolioClient.class).getPortfolio()).getPortfolioData().getPortfolioList()) {
            if (item.getIsHolderCurrency() == 1 && "EUR".equals(item.getCode())) {
                cash = item;
            }
        }
        // 500 deposited minus 200 withdrawn gives 300. The unparsed entry and the refused 900 add
        // nothing.
        assertEquals(300, cash.getHolderAmount(), 1e-9);
    }
}
