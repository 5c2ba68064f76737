/*
 * Drives login, feedback, account cancellation, upgrade, payment and session renewal through the
 * real activities under Robolectric, with stubserver.AccountServer answering every network call.
 * Server replies arrive asynchronously, so each step waits with waitFor before asserting. Results
 * are read from the latest toast, from started intents and from the state AccountServer records.
 * The @After hook withdraws the offered version, so a test that sets one does not make
 * MainActivity open UpgradeActivity in the tests that follow.
 */
package com.meldavan.zoulujibuqi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavan.zoulujibuqi.activity.HelperActivity;
import com.meldavan.zoulujibuqi.activity.HelperCommitActivity;
import com.meldavan.zoulujibuqi.activity.LoginActivity;
import com.meldavan.zoulujibuqi.activity.MainActivity;
import com.meldavan.zoulujibuqi.activity.UnregistAcountActivity;
import com.meldavan.zoulujibuqi.activity.UpgradeActivity;
import com.meldavan.zoulujibuqi.net.AccountUtils;
import com.meldavan.zoulujibuqi.utils.ACache;
import com.meldavan.zoulujibuqi.view.CustormItemLayout;
import com.meldavan.zoulujibuqi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import lx.com.lxdialog.LxDialog;
import lx.com.lxdialog.PayDialog;
import stubserver.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account, feedback, upgrade, pay and session flows through the screens against stubserver.AccountServer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {
    /**
     * The application context is the key for reading ACache and AccountUtils state directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void noNewerVersion() {
        // Runs after each test, so later tests start with no newer version on offer.
        AccountServer.setLatestVersion(null, false);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean toasted(String text) {
        // Only the latest toast is compared, so any toast shown later hides an earlier match.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the screen to start the given activity, skipping others. */
    private Intent started(Class<?> c) {
        // A one-element array lets the lambda hand the intent out, because it can only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity consumes each intent it returns, so intents for other
            // activities are dropped while this polls.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * With a title, returns the first CustormItemLayout showing that text. With null, returns the
     * first item that is neither the QQ contact nor account cancellation; the feedback test uses
     * this to open the form.
     */
    private static View item(HelperActivity helper, String title) {
        ViewGroup list = helper.findViewById(R.id.ly_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof CustormItemLayout && (title == null
                    ? !"联系QQ".equals(((CustormItemLayout) v).getText()) && !"账号注销".equals(((CustormItemLayout) v).getText())
                    : title.equals(((CustormItemLayout) v).getText()))) {
                return v;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static PayDialog openPayDialog(MainActivity main) {
        // The dialog captured before the click makes the wait pass only once a different, showing
        // PayDialog appears, not one left from an earlier open.
        Dialog before = latestDialog();
        main.findViewById(R.id.baner_to_vip).performClick();
        waitFor(() -> latestDialog() != before && latestDialog() instanceof PayDialog && latestDialog().isShowing());
        return (PayDialog) latestDialog();
    }

    /**
     * The checks run in order: an empty number, then a malformed one, is refused by toast. A valid
     * number disables the button and starts the countdown. A wrong code fails and leaves login
     * enabled. Only the code the server issued logs in and stores the mobile number.
     */
    @Test
    public void loginTakesOnlyTheCodeTheServerIssued() {
        String mobile = "13800000001";
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        click(login, R.id.func_get_vericode);
        assertTrue(toasted("请输入手机号"));
        // This swaps the leading 1 for a 2, giving 23800000001: the length is unchanged but the
        // number is still refused.
        type(login, R.id.input_phone, "2" + mobile.substring(1));
        click(login, R.id.func_get_vericode);
        assertTrue(toasted("请输入正确手机号"));
        type(login, R.id.input_phone, mobile);
        click(login, R.id.func_get_vericode);
        assertFalse(login.findViewById(R.id.func_get_vericode).isEnabled());
        // Waits for the server to issue a code and for the button's countdown to tick down to 59
        // seconds.
        waitFor(() -> AccountServer.codeFor(mobile) != null && text(login, R.id.func_get_vericode).equals("59秒后重试"));
        String code = AccountServer.codeFor(mobile);
        click(login, R.id.login);
        assertTrue(toasted("请输入验证码"));

        // Putting "0" in front makes a code one digit longer than the issued one, so it can never
        // match.
        type(login, R.id.input_vericode, "0" + code);
        click(login, R.id.login);
        waitFor(() -> toasted("登录失败！"));
        assertTrue(login.findViewById(R.id.login).isEnabled());
        assertFalse(AppConfig.isLogined());

        type(login, R.id.input_vericode, code);
        click(login, R.id.login);
        waitFor(login::isFinishing);
        assertTrue(toasted("登录成功！"));
        assertTrue(AppConfig.isLogined());
        assertEquals(mobile, ACache.get(app).getAsString(AccountUtils.KEY_MOBILE));
        controller.pause().stop().destroy();
    }

    /**
     * The QQ entry reports when QQ is missing. The feedback form refuses text shorter than 4
     * characters and stores the content, type and account id on the server. Account cancellation
     * needs confirmation the first time; the second time it shows the first application again.
     */
    @Test
    public void feedbackIsStoredAndCancellationIsShown() throws Exception {
        String mobile = "13800000002";
        String accountId = login(mobile);
        HelperActivity helper = Robolectric.setupActivity(HelperActivity.class);

        // With checkActivities on, Robolectric makes startActivity throw when nothing resolves the
        // intent, as on a device without QQ. It is switched off again so later starts are only
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        item(helper, "联系QQ").performClick();
        assertTrue(toasted("请检查是否安装QQ"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        item(helper, null).performClick();
        // The form is started for a result. Building it from that intent carries its "type" extra
        // through to the stored feedback.
        Intent form = shadowOf(helper).getNextStartedActivityForResult().intent;
        HelperCommitActivity commit = Robolectric.buildActivity(HelperCommitActivity.class, form).setup().get();
        type(commit, R.id.tv_input_commit, "abc");
        click(commit, R.id.btn_commit);
        // "abc" has 3 characters, one below the minimum of 4.
        assertTrue(toasted("至少输入4个字符～"));
        type(commit, R.id.tv_input_commit, "步数统计偏少");
        click(commit, R.id.btn_commit);
        waitFor(commit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(commit).getResultCode());
        List<Map<String, String>> feedback = AccountServer.feedback();
        // The last entry recorded is the one just sent.
        Map<String, String> stored = feedback.get(feedback.size() - 1);
        assertEquals("步数统计偏少", stored.get("content"));
        assertEquals(form.getStringExtra("type"), stored.get("type"));
        assertEquals(accountId, stored.get("accountId"));

        item(helper, "账号注销").performClick();
        // The first cancellation asks for confirmation in an LxDialog before
        // UnregistAcountActivity starts.
        waitFor(() -> latestDialog() instanceof LxDialog && latestDialog().isShowing());
        clickInDialog("继续注销");
        Intent shown = started(UnregistAcountActivity.class);
        UnregistAcountActivity screen = Robolectric.buildActivity(UnregistAcountActivity.class, shown).setup().get();
        assertEquals("注销账号：" + mobile + " \n申请时间：" + shown.getStringExtra("applyTime"), text(screen, R.id.cancel_info));
        // The finish time is compared to the apply time as strings and must sort after it.
        assertTrue(shown.getStringExtra("finishTime").compareTo(shown.getStringExtra("applyTime")) > 0);

        item(helper, "账号注销").performClick();
        // A second request opens the screen without the dialog, toasts that cancellation was
        // already requested and keeps the first apply time.
        Intent again = started(UnregistAcountActivity.class);
        assertTrue(toasted("您已经申请过注销账号"));
        assertEquals(shown.getStringExtra("applyTime"), again.getStringExtra("applyTime"));
    }

    @Test
    public void optionalUpgradeCanBeIgnoredButForcedOneCannot() {
        setUpUser();
        // 9.9.9 is above the app's 1.0.1, so MainActivity offers it; false makes the upgrade
        // optional.
        AccountServer.setLatestVersion("9.9.9", false);
        Robolectric.setupActivity(MainActivity.class);
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, started(UpgradeActivity.class)).setup().get();
        assertEquals("版本号：V9.9.9", text(latestDialog().getWindow().getDecorView(), R.id.dialog_title_sub));
        clickInDialog("取消");
        // Cancelling an optional upgrade finishes UpgradeActivity.
        assertTrue(upgrade.isFinishing());

        Robolectric.setupActivity(MainActivity.class);
        // Once ignored, the next MainActivity only logs "忽略更新" under tag zoulujibuqi and starts no
        // activity.
        waitFor(() -> ShadowLog.getLogsForTag("zoulujibuqi").stream().anyMatch(l -> l.msg.equals("忽略更新")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AccountServer.setLatestVersion("9.9.9", true);
        Robolectric.setupActivity(MainActivity.class);
        Robolectric.buildActivity(UpgradeActivity.class, started(UpgradeActivity.class)).setup();
        // A forced upgrade has no cancel button; "立即更新" is the only way out.
        assertNull(find(latestDialog().getWindow().getDecorView(), "取消"));
        clickInDialog("立即更新");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The download opens as an ACTION_VIEW intent on HOST_URL followed by
        // "download/zoulujibuqi-9.9.9.apk".
        assertEquals(AccountUtils.HOST_URL + "download/zoulujibuqi-9.9.9.apk", link.getDataString());
    }

    /**
     * The pay dialog shows the amount and the two channels the server lists. Choosing the second
     * channel ends in a failure toast. A WeChat success response alone toasts "支付成功" but grants
     * VIP only after the server marks the order paid.
     */
    @Test
    public void payDialogListsServerChannelsAndOrdersStayUnpaid() throws Exception {
        setUpUser();
        login("13800000005");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        PayDialog dialog = openPayDialog(main);
        ListView list = dialog.findViewById(R.id.pay_list);
        assertEquals("支付金额：18.80", text(dialog.getWindow().getDecorView(), R.id.dialog_pay_title));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("微信支付", ((Map<?, ?>) list.getAdapter().getItem(0)).get("desc"));
        assertEquals("支付宝", ((Map<?, ?>) list.getAdapter().getItem(1)).get("desc"));
        View extra = new View(main);
        // A view passed to Builder.setView gets a parent once the dialog is shown, so it is
        // attached inside the dialog.
        new PayDialog.Builder(main).setView(extra).show().dismiss();
        assertTrue(extra.getParent() != null);
        shadowOf(list).performItemClick(1);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> toasted("开通失败!"));

        openPayDialog(main).findViewById(R.id.dialog_button_ok).performClick();
        // Confirming again creates an order; waiting for WX_ORDER_ID ensures there is an id to
        // mark paid later.
        waitFor(() -> !AccountUtils.WX_ORDER_ID.isEmpty());
        PayResp resp = new PayResp();
        resp.errCode = 0;
        WXPayEntryActivity entry = Robolectric.setupActivity(WXPayEntryActivity.class);
        entry.onResp(resp);
        waitFor(entry::isFinishing);
        assertTrue(toasted("支付成功"));
        // The client's success callback is not enough: the server still holds the order as unpaid,
        // so the account is not VIP.
        assertFalse(AccountUtils.isVipAccount(app));

        // After the server marks that order paid, the same success response ends in "开通成功!" and
        // VIP status.
        AccountServer.markPaid(AccountUtils.WX_ORDER_ID);
        Robolectric.setupActivity(WXPayEntryActivity.class).onResp(resp);
        waitFor(() -> toasted("开通成功!"));
        assertTrue(AccountUtils.isVipAccount(app));
    }

    @Test
    public void expiredAccountIdIsRenewedAndBadTokenLogsOut() throws Exception {
        setUpUser();
        String mobile = "13800000006";
        String firstId = login(mobile);
        // After the server expires the account id, MainActivity's account fetch stores a new id
        // that differs from the first login's.
        AccountServer.expireAccountId(mobile);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> AccountUtils.getAccountInfoResult(app) != null);
        assertNotEquals(firstId, AccountUtils.getAccountId(app));
        click(main, R.id.ll_tab_3);
        ImageView photo = main.findViewById(R.id.img_user_photo);
        // Waits until the avatar has been decoded into a 64 px wide bitmap and shown on the mine
        // tab.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals("用户：" + mobile, text(main, R.id.tv_user_id));

        // With the account id expired and the token invalid, setting needRefreshLoginInfo makes
        // the next resume send the user to LoginActivity, and the session ends logged out.
        AccountServer.expireAccountId(mobile);
        AccountServer.invalidateToken(mobile);
        AccountUtils.needRefreshLoginInfo = true;
        controller.pause().resume();
        Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup();
        controller.pause().stop();
        assertFalse(AppConfig.isLogined());
    }
}
