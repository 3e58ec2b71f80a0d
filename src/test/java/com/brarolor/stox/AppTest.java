package com.brarolor.stox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brarolor.stox.api.ServiceGenerator;
import com.brarolor.stox.api.clients.CurrencyClient;
import com.brarolor.stox.api.clients.StockDetailClient;
import com.brarolor.stox.api.clients.TransactionClient;
import com.brarolor.stox.api.clients.UserClient;
import com.brarolor.stox.model.Deposit;
import com.brarolor.stox.model.Stock;
import com.brarolor.stox.model.Transaction;
import com.brarolor.stox.model.Users;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.StandInServer;
import retrofit2.Call;

/**
 * Runs the app in Robolectric against the backend stand-in, started in process once and pointed
 * at through the "stox.server" setting. Each test starts with nobody signed in and no server state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static StandInServer server;
    static boolean serverDown;

    static {
        // Retrofit hands callbacks to the main looper, as on a device, only on a "Dalvik" VM;
        // elsewhere it calls them on OkHttp's threads
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startServerAndHost() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("stox.server", "http://127.0.0.1:" + server.port() + "/");
        }
        if (serverDown) {
            serverBack();
        }
        server.reset();
        FirebaseAuth.getInstance().signOut();
        // A device starts each run in a new process: screens of earlier tests leave the shared bus
        java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new java.util.ArrayList<>(((java.util.Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        // On a device the system creates the manifest's providers at start; Picasso's gets its Context so
        Robolectric.setupContentProvider(PicassoProvider.class, "com.brarolor.stox.com.squareup.picasso");
    }

    /** Tests that do not extend this class (StartTest) start with nobody signed in too. Answers
     *  still on their way wait for the end of the test, so that none reaches the next one. */
    @After
    public void signOut() throws InterruptedException {
        answered();
        FirebaseAuth.getInstance().signOut();
    }

    /** Opens a stock or fund page as the app does, by its "stockCode" extra, and waits until it has loaded. */
    static <T extends Activity> T openPage(Class<T> page, String code) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), page);
        intent.putExtra("stockCode", code);
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.stockDetailPageLayout).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The network goes down: the stand-in stops answering until serverBack(). */
    static void serverDown() {
        server.stop();
        serverDown = true;
    }

    /** A new stand-in answers on the same address, with no state, as after a restart. */
    static void serverBack() throws Exception {
        server = StandInServer.start(java.net.URI.create(System.getProperty("stox.server")).getPort());
        serverDown = false;
    }

    /** Lets the main looper run until the condition holds, while the server answers on its own thread. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, without running the main looper, until the app's requests are answered: their callbacks then wait in its queue. */
    static void answered() throws InterruptedException {
        okhttp3.Dispatcher requests = ((okhttp3.OkHttpClient) ServiceGenerator.retrofit.callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 10000;
        while (requests.runningCallsCount() > 0) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    /** Waits until the activity starts another one and returns that intent. */
    static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The first of the activities started since the last look that is of the type; null when none is. */
    static Intent nextStarted(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Signs in through the Firebase stand-in with the code it sends, as GsmCodeActivity does. */
    static void signIn(String phoneNumber) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PhoneAuthCredential[] credential = new PhoneAuthCredential[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, activity,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        credential[0] = phoneAuthCredential;
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                    }
                });
        idle();
        FirebaseAuth.getInstance().signInWithCredential(credential[0]);
        idle();
    }

    /** Runs a call of the app's own clients off the main thread, as the app's enqueue does. */
    static <T> T call(final Call<T> call) throws Exception {
        final Object[] result = new Object[2];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = call.execute().body();
                } catch (Exception e) {
                    result[1] = e;
                }
            }
        });
        thread.start();
        thread.join();
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        return (T) result[0];
    }

    /** A signed-in user who has finished onboarding on the server: name, e-mail, currency, home screen. */
    static void signInSetUpUser(String phoneNumber, String currency, String homeScreen) throws Exception {
        signIn(phoneNumber);
        UserClient users = ServiceGenerator.createService(UserClient.class);
        Users user = new Users();
        user.setPhone(phoneNumber);
        user.setLoginMethod("Phone");
        call(users.postUser(user));
        call(users.updateUserNameAndEmail("Ada Lovelace", "ada@example.com"));
        java.util.HashMap<String, String> body = new java.util.HashMap<>();
        body.put("currency", currency);
        call(users.updateDefaultCurrency(body));
        call(users.updateHomeScreen(homeScreen));
    }

    /** Records a trade as AddTransactionActivity does, daysAgo days back; null when the server refuses it. */
    static Transaction trade(String type, String code, double price, double shares, double commission, int daysAgo) throws Exception {
        Transaction t = new Transaction();
        t.setCode(code);
        t.setType(type);
        t.setPrice(price);
        t.setNumberOfShares(shares);
        t.setCommissionAmount(commission);
        t.setDateExecuted(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        return call(ServiceGenerator.createService(TransactionClient.class).postTransaction(t));
    }

    /** The instrument as its detail page gets it. */
    static Stock stock(String code) throws Exception {
        return call(ServiceGenerator.createService(StockDetailClient.class).getStockDetail(code)).getStockInformation().getStock();
    }

    /** A stock whose market is closed now: the US and Asian sessions never overlap. */
    static String closedStock() throws Exception {
        return stock("NOVA").getIsMarketOpen() == 0 ? "NOVA" : "SAKR";
    }

    static void buy(String code, double price, double units, int daysAgo) throws Exception {
        assertNotNull(trade("buy", code, price, units, 0, daysAgo));
    }

    static void deposit(String currency, double amount, int daysAgo) throws Exception {
        Deposit d = new Deposit();
        d.setCode(currency);
        d.setType("deposit");
        d.setPrice(amount);
        d.setDateExecuted(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        assertNotNull(call(ServiceGenerator.createService(CurrencyClient.class).postCurrencyTransaction(d)));
    }
}
