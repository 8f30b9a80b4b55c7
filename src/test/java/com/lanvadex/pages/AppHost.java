/*
 * Lets a test drive the app as a user would, in a fixed order. launch starts it and answers the
 * permission request, tap clicks a button found by its text, startNext builds the screen that
 * click asked for, and settle or a looper idle lets queued work finish. shown, toasts and views
 * flatten the window into text lines, which start prints and the tests compare. No state is kept
 * here: everything lives in Robolectric's application and shadows.
 */
package com.lanvadex.pages;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: LanvaDex's host under Robolectric. It does what Android does when the app is
 * launched: installs the manifest's content providers, starts the launcher activity, answers the
 * camera permission dialog, and, when Scan is tapped, starts the activity that Scan asks for.
 * Settings (system properties): lanvadex.cameraPermission=deny refuses the camera;
 * lanvadex.portal=URL points the scan screen at the permit portal; lanvadex.camera and
 * lanvadex.scannerModule are the Play services stand-in's (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // Any other value of lanvadex.cameraPermission, or none at all, grants the camera.
        Activity dashboard = launch(!"deny".equals(System.getProperty("lanvadex.cameraPermission")));
        tap(dashboard, "Scan");
        ScanActivity scan = startNext(dashboard, System.getProperty("lanvadex.portal"));
        settle(scan);
        System.out.println("---- scan screen" + (scan.isFinishing() ? " (closed)" : "") + " ----");
        for (String line : shown(scan.getWindow().getDecorView())) {
            System.out.println(line);
        }
        for (String toast : toasts()) {
            System.out.println("toast: " + toast);
        }
    }

    /** Starts the app from its launcher entry and answers the camera permission request. */
    static Activity launch(boolean allowCamera) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each provider the manifest declares is built and registered under its authority before
        // the launcher activity starts, so the activity can reach them as it would on a device.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, post-create, resume and visible, so any permission request
        // made during those steps is already recorded when the next line reads it.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            if (allowCamera) {
                // The grant has to come before the results are read, so that checkSelfPermission
                // reports GRANTED. Without it the result is DENIED, which the dashboard answers
                // with a toast.
                shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            }
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
            }
            // Robolectric shows no permission dialog, so the callback that the dialog would
            // trigger is called by hand with the same request code.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return activity;
    }

    /** Taps the shown button with that text. */
    static void tap(Activity activity, String text) {
        for (View view : views(activity.getWindow().getDecorView())) {
            // Only a shown Button matches, and the first one in layout order wins. contentEquals
            // compares the CharSequence text directly.
            if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
                // performClick runs the listener on this thread, so an exception it throws reaches
                // the caller; crashTestThrows relies on this.
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Starts the scan screen that the activity asked for, its portal at portalUrl when given. */
    static ScanActivity startNext(Activity activity, String portalUrl) {
        // Each call takes the oldest recorded start off Robolectric's queue, so a second call sees
        // the next start, or null when there is none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent);
        if (portalUrl != null) {
            // get() gives the instance before onCreate, so the URLs are swapped before setup lets
            // the screen use them. replace keeps whatever imageBaseUrl adds after baseUrl: with
            // baseUrl B and imageBaseUrl B + "img/", a portal P gives P + "img/".
            ScanActivity scan = controller.get();
            scan.imageBaseUrl = scan.imageBaseUrl.replace(scan.baseUrl, portalUrl);
            scan.baseUrl = portalUrl;
        }
        return controller.setup().get();
    }

    /** Runs the main looper until what the activity shows has not changed for two seconds. */
    static void settle(Activity activity) throws InterruptedException {
        String before = "";
        // The loop ends after 20 unchanged rounds in a row, which is two seconds of looper time.
        // It also ends after 300 rounds, so a screen that never stops changing still returns after
        // 30 seconds of looper time.
        for (int quiet = 0, round = 0; quiet < 20 && round < 300; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives background threads, such as a call to the portal, time to post
            // their results back to the looper.
            Thread.sleep(20);
            String now = shown(activity.getWindow().getDecorView()).toString() + toasts();
            quiet = now.equals(before) ? quiet + 1 : 0;
            before = now;
        }
    }

    /** What the screen shows, in order: texts, images and progress. */
    static List<String> shown(View root) {
        List<String> lines = new ArrayList<>();
        for (View view : views(root)) {
            if (!view.isShown()) {
                continue;
            }
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                lines.add(((TextView) view).getText().toString());
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                // An image is described by its drawable's intrinsic size; a drawable without one
                // reports -1, as in [image -1x-1].
                lines.add("[image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                        + ((ImageView) view).getDrawable().getIntrinsicHeight() + "]");
            } else if (view instanceof ProgressBar && ((ProgressBar) view).getProgress() > 0) {
                lines.add("[progress " + ((ProgressBar) view).getProgress() + "%]");
            }
        }
        return lines;
    }

    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toast has no public getter for its text, so the text is read from the shadow's
            // private field. Toasts stay listed in the order shown.
            texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        return texts;
    }

    /** The view and all views under it, in the order they are laid out. */
    static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        // The tree is walked depth first, with each parent before its children. A view that is not
        // a ViewGroup ends the loop at once and gives only itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }
}
