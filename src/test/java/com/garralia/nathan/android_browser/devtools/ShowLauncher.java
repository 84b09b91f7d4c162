/*
 * Finds the launcher activity through the package manager and builds it with Robolectric. It then
 * pumps the main looper for about two seconds so that posted work lands. Finally it prints an
 * indented tree of the visible views and draws the decor view into a PNG. NATIVE graphics mode
 * makes the drawing produce real pixels.
 */
package com.garralia.nathan.android_browser.devtools;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test of the app: opens the manifest's launcher activity under Robolectric,
 * prints its view tree and writes a screenshot. Started by {@link Start#main}.
 * (Its name does not match Surefire's patterns, so `mvn test` does not run it.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowLauncher {

    @Test
    public void show() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // This is null when no activity declares the launcher category, which the assertion
        // reports.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        // The cast is unchecked because the class is known only from the intent's component name
        // at run time.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // visible() attaches the window, so the decor view gets a size that can be drawn below.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        // replies and image loads arrive on other threads and are posted to the main looper
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Launcher activity: " + cls.getName()
                + "  title=\"" + activity.getTitle() + "\"");
        dump(activity.getWindow().getDecorView(), "");

        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on the layout done by
        // visible() and the idles.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The "screenshot" system property overrides the output path. The default is relative to
        // the working directory and is made absolute so the printed path is exact.
        File out = new File(System.getProperty("screenshot", "target/screenshots/launcher.png")).getAbsoluteFile();
        // The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream below
        // throws.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void dump(View v, String indent) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids that have no resource entry, and then only the
            // class name is printed.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (RuntimeException ignored) { }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level down adds two spaces of indent.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
