/*
 * Tests MainActivity's home tab, where a target is picked and reaching it shows a congratulation
 * dialog, and its mine tab, with totals, logout, and an avatar load outliving the screen. The
 * tests work on the static current record, and walk pushes step counts through AppConfig to show
 * their effect. The user logs in through the stub server first, so the mine tab has an account to
 * show.
 */
package com.meldavan.zoulujibuqi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavan.zoulujibuqi.activity.MainActivity;
import com.meldavan.zoulujibuqi.activity.TargetStepCountActivity;
import com.meldavan.zoulujibuqi.data.StepData;
import com.meldavan.zoulujibuqi.net.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's target and congratulation, and the mine tab's totals and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndMineTest extends TestSupport {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sets today's steps on the static current record, saves it and asks the screen to redraw.
     * idle then runs posted work, so any dialog the new count triggers is showing when walk
     * returns.
     */
    private static void walk(MainActivity main, long steps) {
        StepData today = AppConfig.getCurStepData();
        today.setStepCount(steps);
        AppConfig.saveCurData();
        main.updateShowView();
        idle();
    }

    @Test
    public void pickedTargetCongratulatesOncePerTargetAndNextAddsFiveHundred() throws Exception {
        setUpUser();
        login("13800000011");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        click(main, R.id.action_target_step);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The result round trip is driven by hand in lifecycle order: home pauses while the picker
        // starts, stops behind it, then restarts, receives the result and resumes.
        home.pause();
        TargetStepCountActivity target = Robolectric.buildActivity(TargetStepCountActivity.class, pick).setup().get();
        home.stop();
        ListView list = target.findViewById(R.id.list_view);
        // The picker lists 80 targets. Position 1 gives 1000, as the label checked below shows.
        assertEquals(80, list.getCount());
        shadowOf(list).performItemClick(1);
        home.restart();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(target).getResultIntent());
        home.resume();
        idle();
        assertEquals("目标步数：1000", text(main, R.id.tv_target_step_count));

        walk(main, 1000);
        assertEquals("恭喜！1000步目标已达成", text(latestDialog(), R.id.dialog_title));
        // "下一目标" raises the target by 500, from 1000 to 1500, and saves it as the user's target.
        clickInDialog("下一目标");
        assertEquals("目标步数：1500", text(main, R.id.tv_target_step_count));
        assertEquals(1500, AppConfig.getMyTargetStep());

        walk(main, 1500);
        Dialog second = latestDialog();
        assertEquals("恭喜！1500步目标已达成", text(second, R.id.dialog_title));
        clickInDialog("取消");
        walk(main, 1600);
        // After cancelling at 1500, walking on to 1600 opens no new dialog: each target
        // congratulates once.
        assertSame(second, latestDialog());
    }

    @Test
    public void mineTabShowsTotalsAndPhotoLogsOut() throws Exception {
        setUpUser();
        login("13800000012");
        // Rows are inserted straight into the DAO, bypassing AppConfig's current record.
        StepApp.getInstance().getDaoSession().getStepDataDao().insert(new StepData(null, "2025年01月01日", 8000, 560000, 300.5, 3600000));
        StepApp.getInstance().getDaoSession().getStepDataDao().insert(new StepData(null, "2025年02月01日", 2000, 140000, 100, 1800000));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.ll_tab_3);
        // 300.5 + 100 = 400.50 kcal. 560000 + 140000 cm = 7.00 km. 3600000 + 1800000 ms = 90
        // minutes, shown as 1小时30分钟.
        assertEquals("400.50千卡", text(main, R.id.tv_hot_all));
        assertEquals("7.00公里", text(main, R.id.tv_distance_all));
        assertEquals("1小时30分钟", text(main, R.id.tv_time_all));
        waitFor(() -> text(main, R.id.tv_user_id).equals("用户：13800000012"));
        assertFalse(main.findViewById(R.id.img_vip).isActivated());

        // Tapping the photo of a logged-in user asks to confirm logout; "确定" logs out and resets
        // the label.
        click(main, R.id.img_user_photo);
        clickInDialog("确定");
        waitFor(() -> text(main, R.id.tv_user_id).equals("登录开通更多权限"));
        assertFalse(AppConfig.isLogined());
    }

    @Test
    public void leavingWhileTheAvatarLoadsDoesNotCrash() throws Exception {
        setUpUser();
        login("13800000014");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are collected instead of ending the test run, so a
        // crash in a background load shows up in the final assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AccountUtils.getAccountInfoResult(home.get()) != null);
        // The server answers one request at a time: holding it keeps the avatar loading.
        synchronized (AccountServer.class) {
            click(home.get(), R.id.ll_tab_3);
            assertEquals("用户：13800000014", text(home.get(), R.id.tv_user_id));
            // The screen is destroyed while the server is held, so the avatar reply comes only
            // after the activity is gone.
            home.pause().stop().destroy();
        }
        // This gives the released request time to finish and deliver to the destroyed screen
        // before the handler is restored.
        Thread.sleep(500);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(List.of(), crashes);
    }
}
