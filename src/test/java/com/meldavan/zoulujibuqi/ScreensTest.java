/*
 * Drives the app's screens under Robolectric the way a user would. Each test builds an activity
 * and clicks views or dialog entries through the TestSupport helpers. It then follows whatever
 * screen the click started with next() and checks shown texts, settings read back from AppConfig,
 * and whether screens are finishing. Every test runs after TestSupport's @Before, which starts the
 * local account server and restores the static fields of AppConfig, AccountUtils, StepService and
 * SplashActivity. The tests therefore begin from the same static state and can call setUpUser and
 * login as needed.
 */
package com.meldavan.zoulujibuqi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldavan.zoulujibuqi.activity.AboutUsActivity;
import com.meldavan.zoulujibuqi.activity.HistoryListActivity;
import com.meldavan.zoulujibuqi.activity.LoginActivity;
import com.meldavan.zoulujibuqi.activity.MainActivity;
import com.meldavan.zoulujibuqi.activity.PersonSettingActivity;
import com.meldavan.zoulujibuqi.activity.QuestionsActivity;
import com.meldavan.zoulujibuqi.activity.SensitivitySettingActivity;
import com.meldavan.zoulujibuqi.activity.SexSettingActivity;
import com.meldavan.zoulujibuqi.activity.SplashActivity;
import com.meldavan.zoulujibuqi.activity.StepLengthSettingActivity;
import com.meldavan.zoulujibuqi.activity.TargetStepCountActivity;
import com.meldavan.zoulujibuqi.activity.WebViewActivity;
import com.meldavan.zoulujibuqi.activity.WeightHeightSettingActivity;
import com.meldavan.zoulujibuqi.data.StepData;
import com.meldavan.zoulujibuqi.data.StepDataDao;
import com.meldavan.zoulujibuqi.view.CustormItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends TestSupport {

    /** Opens the activity the given one started last, with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the started intent off the shadow's queue, so repeated
        // calls on the same activity return the screens in the order they were started. The class
        // name is checked before anything is built, so a wrong screen fails as a plain name
        // mismatch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the activity with the captured intent hands over its extras, such as
        // isFirstSetting. setup runs create, start and resume, and idle then runs the work those
        // steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static String value(Activity activity, int id) {
        // Reads the value text of one settings row, for example "175cm" for the height row.
        return ((CustormItemLayout) activity.findViewById(id)).getValue();
    }

    private static boolean tabMarked(Activity activity, int id) {
        // A tab counts as marked when its first child is activated; the tab container's own state
        // is not looked at.
        return ((ViewGroup) activity.findViewById(id)).getChildAt(0).isActivated();
    }

    @Test
    public void agreementOpensThePagesAsksAgainOnExitAndGoesOnWhenAgreed() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Dialog agreement = latestDialog();
        TextView message = agreement.findViewById(R.id.message);
        // Collects every ClickableSpan over the full message text; the agreement must carry
        // exactly two links.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Calling the first span's onClick directly stands in for a tap. It must start
        // WebViewActivity from the splash, loading the bundled network.html.
        links[0].onClick(message);
        WebViewActivity page = next(splash, WebViewActivity.class);
        assertEquals("file:///android_asset/network.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Exit does not leave the app; it opens a second dialog. "再看看" closes only that second
        // dialog, leaving the agreement showing and the agreement flag still false.
        agreement.findViewById(R.id.dialog_exit).performClick();
        idle();
        Dialog askAgain = latestDialog();
        assertTrue(askAgain != agreement && askAgain.isShowing());
        clickInDialog("再看看");
        assertFalse(askAgain.isShowing());
        assertTrue(agreement.isShowing());
        assertFalse(AppConfig.isAgreeService());

        // Agreeing sets the flag, closes the dialog and starts the sex screen with isFirstSetting
        // set to true.
        agreement.findViewById(R.id.dialog_agree).performClick();
        idle();
        assertTrue(AppConfig.isAgreeService());
        assertFalse(agreement.isShowing());
        assertTrue(next(splash, SexSettingActivity.class).getIntent().getBooleanExtra("isFirstSetting", false));

        // A second splash launch after agreeing must not show any new dialog, so the count of
        // shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void firstRunGoesThroughEverySettingScreenToMain() {
        AppConfig.setAgreeServce();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The agreement is stored before launch, so the splash skips the dialog. Advancing the
        // clock 1200 ms lets its delayed start of the sex screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        SexSettingActivity sex = next(splash, SexSettingActivity.class);
        assertEquals("下一步", text(sex, R.id.btn_save));
        // Saving before a sex is chosen only shows a toast and starts no activity; the second save
        // after tapping the woman image stores "女".
        click(sex, R.id.btn_save);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sex).getNextStartedActivity());
        click(sex, R.id.img_woman);
        click(sex, R.id.btn_save);
        assertEquals("女", AppConfig.getMySex());

        WeightHeightSettingActivity body = next(sex, WeightHeightSettingActivity.class);
        assertEquals("175cm", value(body, R.id.item_height));
        assertEquals("50.0kg", value(body, R.id.item_weight));
        click(body, R.id.item_height);
        ((NumberPickerView) latestDialog().findViewById(R.id.picker)).setValue(180);
        clickInDialog("保存");
        // The height dialog's picker set to 180 and saved shows as 180cm.
        assertEquals("180cm", value(body, R.id.item_height));
        click(body, R.id.item_weight);
        ((NumberPickerView) latestDialog().findViewById(R.id.picker)).setValue(62);
        ((NumberPickerView) latestDialog().findViewById(R.id.picker_d)).setValue(3);
        clickInDialog("保存");
        // Opening the weight dialog again and saving without changes must keep 62.3kg.
        click(body, R.id.item_weight);
        clickInDialog("保存");
        assertEquals("62.3kg", value(body, R.id.item_weight));
        click(body, R.id.btn_save);
        assertEquals(180, AppConfig.getMyHeight());
        // Height is stored as the int 180 and weight as a float compared with zero tolerance, so
        // 62.3f must come back exactly.
        assertEquals(62.3f, AppConfig.getMyWeight(), 0);

        StepLengthSettingActivity step = next(body, StepLengthSettingActivity.class);
        assertEquals("60cm", text(step, R.id.input_step_length));
        // The step length starts at 60cm, and one tap on plus makes it 61 once saved.
        click(step, R.id.action_plus);
        click(step, R.id.btn_save);
        assertEquals(61, AppConfig.getMyStepLength());

        TargetStepCountActivity target = next(step, TargetStepCountActivity.class);
        ((ListView) target.findViewById(R.id.list_view)).performItemClick(null, 11, 11);
        assertEquals(6000, AppConfig.getMyTargetStep());

        LoginActivity login = next(target, LoginActivity.class);
        // During first run the back key is swallowed on the login screen, and the screen keeps
        // running. The back button instead goes on to MainActivity.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        click(login, R.id.bt_back);
        MainActivity main = next(login, MainActivity.class);
        assertEquals("首页", text(main, R.id.tv_title));
    }

    @Test
    public void personalSettingEditedInItsScreenIsShown() {
        setUpUser();
        ActivityController<PersonSettingActivity> controller = Robolectric.buildActivity(PersonSettingActivity.class).setup();
        PersonSettingActivity person = controller.get();
        // These are the values setUpUser stored. Sensitivity has no value set there and is shown
        // as "中".
        assertEquals("男", value(person, R.id.item_sex));
        assertEquals("175cm", value(person, R.id.item_height));
        assertEquals("60.0kg", value(person, R.id.item_weight));
        assertEquals("70cm", value(person, R.id.item_step));
        assertEquals("中", value(person, R.id.item_sensitivity));

        click(person, R.id.item_sensitivity);
        SensitivitySettingActivity sensitivity = next(person, SensitivitySettingActivity.class);
        ((SeekBar) sensitivity.findViewById(R.id.seek_bar)).setProgress(5);
        assertEquals("敏感度5", text(sensitivity, R.id.tv_sensitivity_count));
        click(sensitivity, R.id.btn_save);
        assertTrue(sensitivity.isFinishing());
        // Pausing and resuming the settings screen makes it read the settings again, and
        // sensitivity 5 then shows as "高".
        controller.pause().resume();
        assertEquals("高", value(person, R.id.item_sensitivity));
    }

    @Test
    public void historyListsEveryStoredDayNewestFirst() throws Exception {
        setUpUser();
        login("13800000013");
        StepDataDao dao = StepApp.getInstance().getDaoSession().getStepDataDao();
        // Stored days use the app's 年月日 date text; the second insert is the later day.
        dao.insert(new StepData(null, "2024年03月01日", 1200, 800, 40, 600));
        dao.insert(new StepData(null, "2024年03月02日", 3400, 2300, 110, 1800));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        click(home.get(), R.id.action_history_list);
        // This mirrors the real lifecycle: home pauses, history opens, then home stops, so coming
        // back later has to go through restart and resume.
        home.pause();
        HistoryListActivity history = next(home.get(), HistoryListActivity.class);
        home.stop();
        ListView list = history.findViewById(R.id.list_view);
        // The list adapter is set after asynchronous loading, so the test polls instead of
        // asserting right away.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is 03月02日, the later day, which shows that rows are ordered newest first; its step
        // count is shown with the suffix 步.
        assertTrue(((TextView) row.findViewById(R.id.tv_date)).getText().toString().startsWith("2024年03月02日"));
        assertEquals("3400步", ((TextView) row.findViewById(R.id.tv_step)).getText().toString());
        history.onBackPressed();
        // After back finishes the history screen, restarting home must show its step counter
        // again.
        home.restart().resume();
        assertTrue(history.isFinishing() && home.get().findViewById(R.id.tv_step_count).isShown());
    }

    @Test
    public void questionOpensItsAnswer() {
        QuestionsActivity questions = Robolectric.setupActivity(QuestionsActivity.class);
        String[] titles = questions.getResources().getStringArray(R.array.array_question_title);
        String[] details = questions.getResources().getStringArray(R.array.array_question_detail);
        ViewGroup container = questions.findViewById(R.id.ly_container);
        // The container holds one child per question title. Tapping the second child must open a
        // dialog whose title and detail come from index 1 of both arrays.
        assertEquals(titles.length, container.getChildCount());
        container.getChildAt(1).performClick();
        idle();
        assertEquals(titles[1], ((TextView) latestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(details[1], ((TextView) latestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        // find searches the whole window for a visible TextView showing the app name.
        assertNotNull(find(about.getWindow().getDecorView(), "走路计步器"));
        assertEquals("版本号：V1.0.1", text(about, R.id.tv_version));
        click(about, R.id.bt_back);
        assertTrue(about.isFinishing());
    }

    @Test
    public void tabsSwitchFragmentTitleAndMark() throws Exception {
        setUpUser();
        login("13800138000");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        assertEquals("首页", text(main, R.id.tv_title));
        // Login lets the 我的 tab fetch the user id. On opening, the home tab (ll_tab_2) is marked
        // and the step counter is visible.
        assertTrue(tabMarked(main, R.id.ll_tab_2));
        assertTrue(main.findViewById(R.id.tv_step_count).isShown());

        click(main, R.id.ll_tab_1);
        assertEquals("报告", text(main, R.id.tv_title));
        assertTrue(tabMarked(main, R.id.ll_tab_1) && !tabMarked(main, R.id.ll_tab_2));
        assertFalse(main.findViewById(R.id.tv_step_count).isShown());
        // In the report tab, day is chosen by default and the week chart stays hidden until
        // type_week is clicked.
        assertTrue(main.findViewById(R.id.type_day).isActivated());
        assertFalse(main.findViewById(R.id.hist_week_view).isShown());
        click(main, R.id.type_week);
        assertTrue(main.findViewById(R.id.type_week).isActivated() && !main.findViewById(R.id.type_day).isActivated());
        assertTrue(main.findViewById(R.id.hist_week_view).isShown());

        click(main, R.id.ll_tab_3);
        assertEquals("我的", text(main, R.id.tv_title));
        assertFalse(main.findViewById(R.id.type_day).isShown());
        // The user id arrives from the account server after the tab opens, so the test waits for
        // it. A fresh account has 0 VIP days there, so the VIP image is not activated.
        waitFor(() -> text(main, R.id.tv_user_id).equals("用户：13800138000"));
        assertFalse(main.findViewById(R.id.img_vip).isActivated());
    }
}
