/*
 * The start: runs the setup wizard on Robolectric as the watch would, from the intent the system
 * starts a setup wizard with. Not a test (surefire's patterns skip it); run it by name:
 *   mvn -q test -Dtest=SetupWizardLauncher
 * It prints each screen's activity and texts, writes its picture to target/screens/, and stops
 * when the app starts nothing more, naming the screen that waits for the user.
 */
package com.google.android.wearable.setupwizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.clockwork.home.CompanionRelayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp-round-watch")
public class SetupWizardLauncher {

    /** Time that may pass on one screen before it counts as waiting for the user. */
    private static final Duration PATIENCE = Duration.ofSeconds(60);
    private static final Duration FRAME = Duration.ofMillis(20);

    private int mShown;

    @After
    public void tearDown() throws ReflectiveOperationException {
        WizardHost.resetProcess();
    }

    @Test
    public void run() {
        // The phone: accepts what the watch asks of it.
        CompanionRelayService.sPhone = (path, data) -> 1;
        WizardHost host = new WizardHost();
        host.start(WizardHost.setupIntent());
        Duration waited = Duration.ZERO;
        while (host.top() != null && waited.compareTo(PATIENCE) < 0) {
            Activity before = host.topActivity();
            // A frame later the screen has drawn its first texts.
            host.advance(FRAME);
            if (host.topActivity() != before || mShown == 0) {
                show(host.topActivity());
            }
            Duration next = host.nextTaskDelay();
            if (next == null) {
                break;
            }
            before = host.topActivity();
            host.advance(next);
            waited = host.topActivity() == before ? waited.plus(next).plus(FRAME) : Duration.ZERO;
        }
        for (android.content.Intent intent : host.services) {
            System.out.println("Service started: " + intent);
        }
        for (android.content.Intent intent : host.outside) {
            System.out.println("Started outside the app: " + intent);
        }
        Activity waiting = host.topActivity();
        System.out.println(waiting == null ? "The wizard has ended."
                : "Waiting for the user on " + waiting.getClass().getSimpleName());
    }

    private void show(Activity activity) {
        if (activity == null) {
            return;
        }
        mShown++;
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // The first pass starts the screen's animations, which may set its texts.
        for (int pass = 0; pass < 2; pass++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 320, 320);
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + mShown + ": " + name + " " + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(
                new File(dir, String.format("%02d-%s.png", mShown, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
