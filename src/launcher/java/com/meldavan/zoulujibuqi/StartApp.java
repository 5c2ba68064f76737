/*
 * Drives one launch in a Robolectric run with native graphics. One test method pumps the main
 * looper in fixed steps, answers each new permission request and switches to any activity that was
 * started, then reports from whichever activity is current at the end. The recursive texts helper
 * walks the view tree of that screen and of each showing dialog. One canvas receives the screen, a
 * dim layer and the centred dialogs before it is written as a PNG.
 */
package com.meldavan.zoulujibuqi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavan.zoulujibuqi.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import stubserver.AccountServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the account server replacement, then StepApp from the manifest and
 * the launcher activity. Permissions it asks for are granted as a user would; started screens are
 * followed. It prints the screen that shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the launch intent is built, so the server is already up when the first
        // screen is created.
        System.out.println("Account server: " + AccountServer.startForApp());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives create, start, post-create, resume and visible, so the splash screen is
        // fully shown before the loop begins.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Activity activity = controller.get();
        ShadowActivity.PermissionsRequest answered = null;
        // Twenty rounds of 500 ms give the app 10 seconds of simulated main-thread time. Work it
        // schedules later than that never runs, and the reported screen is whatever is current
        // after the last round.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ShadowActivity shadow = shadowOf(activity);
            // The shadow keeps only the last request, so comparing by identity with the one
            // already answered stops the same request from being granted again in later rounds.
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                // Grants in the application's shadow first, so later permission checks also pass,
                // then delivers the result the way the system would.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // One PERMISSION_GRANTED entry per requested name; for three names the array is
                // {0, 0, 0}.
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // getNextStartedActivity consumes the intent, so each started screen is followed once.
            // An intent without an explicit component, such as an implicit view action, is
            // skipped.
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // As Android does: the screen below is paused, the new one shows, then the one below stops.
                ActivityController<? extends Activity> below = controller.pause();
                // The class named in the intent is loaded by reflection and must be an Activity
                // subclass, or asSubclass throws ClassCastException.
                controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                below.stop();
                // Later rounds poll the new activity's shadow for requests and starts; the screen
                // below is no longer watched.
                activity = controller.get();
            }
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View decor = activity.getWindow().getDecorView();
        System.out.println("Texts: " + texts(decor, new StringBuilder()));
        // createBitmap rejects a zero width or height, so the decor view must already have been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // getShownDialogs lists every dialog shown during the run, so isShowing filters out the
        // ones already dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                System.out.println("Dialog: " + texts(dialogView, new StringBuilder()));
                // Each showing dialog adds its own dim layer at alpha 120 of 255, so two dialogs
                // darken the screen twice.
                canvas.drawColor(Color.argb(120, 0, 0, 0));
                canvas.save();
                // Centres the dialog: on a 1080x1920 screen a 900x600 dialog is drawn at (90,
                // 660).
                canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                // Undoes the translate, so the next dialog is centred from the origin again.
                canvas.restore();
            }
        }
        // A relative path, resolved against the working directory of the run.
        File png = new File("target", "start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Goes depth-first in child order and appends each qualifying text as [text] plus a space. It
     * returns the builder it was given, so the call fits inside println. Buttons and edit fields
     * count, because they are TextViews. A tree with no qualifying text yields an empty string.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not VISIBLE, so texts on hidden tabs
        // are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
