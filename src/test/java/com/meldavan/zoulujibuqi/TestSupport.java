/*
 * Base class for the Robolectric tests. Before each test it starts the local AccountServer if
 * needed and points the app at it. It then sets every static non-final field of four app classes
 * back to the value recorded the first time that field was seen, and grants the app's basic
 * permissions. The UI helpers drain the main looper after acting, so posted work has run before
 * the next assertion. login repeats the server's code-then-login exchange and writes the result
 * into ACache under the keys the app reads.
 */
package com.meldavan.zoulujibuqi;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldavan.zoulujibuqi.activity.SplashActivity;
import com.meldavan.zoulujibuqi.net.AccountUtils;
import com.meldavan.zoulujibuqi.net.OkHttpClientManager;
import com.meldavan.zoulujibuqi.net.bean.LoginResult;
import com.meldavan.zoulujibuqi.service.StepService;
import com.meldavan.zoulujibuqi.utils.ACache;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.AccountServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the Robolectric tests: the server replacement, fresh static state, waiting. */
public abstract class TestSupport {
    /**
     * Keyed by Field and kept across tests in the same class loader, so each field's first
     * recorded value is what every later test restores.
     */
    private static final Map<Field, Object> initialStatics = new HashMap<>();

    @Before
    public void startServerAndResetStatics() throws Exception {
        AccountServer.startForApp();
        for (Class<?> c : new Class<?>[]{AppConfig.class, AccountUtils.class, StepService.class, SplashActivity.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    // The value is recorded only once. Otherwise a later test would record, and
                    // then restore, what the previous test left behind.
                    if (!initialStatics.containsKey(f)) {
                        initialStatics.put(f, f.get(null));
                    }
                    f.set(null, initialStatics.get(f));
                }
            }
        }
        // Grants every permission in AppConfig.BasicPermissions10 to the test application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConfig.BasicPermissions10);
    }

    /** A user who agreed and finished the first-run settings. */
    public static void setUpUser() {
        AppConfig.setAgreeServce();
        AppConfig.setMySex("男");
        AppConfig.setMyHeight(175);
        AppConfig.setMyWeight(60f);
        AppConfig.setMyStepLength(70);
        AppConfig.setMyTargetStep(6000);
    }

    /** Logs in against the server replacement as LoginActivity does and returns the account id. */
    public static String login(String mobile) throws Exception {
        // Asks the server for a code first. The server keeps a fresh six-digit code per mobile and
        // drops it on login, so each login call needs its own request.
        AccountUtils.getRegistLoginCode(mobile);
        String json = "{\"mobile\":\"" + mobile + "\",\"verifyCode\":\"" + AccountServer.codeFor(mobile) + "\"}";
        LoginResult result = new Gson().fromJson(OkHttpClientManager.post(AccountUtils.getUrl("login"), json).body().string(), LoginResult.class);
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("KEY_ACCOUNT_ID", result.getResult().getAccountId());
        // The token is cached with AccountUtils.SAVE_TIME_TOKEN as its lifetime; the account id
        // and mobile are stored without one.
        cache.put("KEY_TOKEN", result.getResult().getToken(), AccountUtils.SAVE_TIME_TOKEN);
        cache.put("KEY_MOBILE", mobile);
        return result.getResult().getAccountId();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Uses a wall-clock limit rather than the looper clock. Each round drains the looper,
        // checks the condition, then sleeps 20 ms so background threads can post results; after 10
        // s the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view in the latest dialog whose text is the given one. */
    public static void clickInDialog(String text) {
        View view = find(latestDialog().getWindow().getDecorView(), text);
        // Fails with the missing text named, rather than a bare NullPointerException from
        // performClick.
        if (view == null) {
            fail("no " + text + " in dialog");
        }
        view.performClick();
        idle();
    }

    public static View find(View root, String text) {
        // Depth-first search that returns the first TextView whose text matches exactly and that
        // is shown. Hidden views never match, and buttons match because they are TextViews.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
