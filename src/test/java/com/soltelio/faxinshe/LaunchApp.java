/*
 * Runs the app's launcher activity on the host JVM and keeps a picture of its first screen. main
 * hands this class to JUnit so the Robolectric runner builds the sandbox. launch then starts the
 * stub server through StubBackend, resolves the manifest's launcher activity, draws its window
 * into a bitmap and writes that bitmap as a PNG. The exit code is 0 only when the run had no
 * failures.
 */
package com.soltelio.faxinshe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its users run it here: the stand-in server, then the launcher activity under
 * Robolectric; saves a PNG of the screen it shows (target/screenshots/launch.png). Not a test of its own
 * (surefire's default includes skip it): run it with `mvn -B test-compile exec:exec@launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    public static void main(String[] args) {
        // JUnitCore runs the class under its @RunWith runner, so the Robolectric sandbox and the
        // @Config qualifiers apply even when started from main.
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        StubBackend.ensureStarted();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by name inside the sandbox, so whichever activity the
        // manifest marks as launcher is the one built; asSubclass fails at once if that class is
        // not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        View decor = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels. The bitmap takes the decor view's
        // laid-out size, and the qualifiers' 360 dp width at xhdpi's scale of 2 gives 720 pixels
        // across.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screenshot.dir system property overrides the default folder. The result of mkdirs is
        // not checked, so a folder that cannot be made surfaces as FileOutputStream failing.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, "launch.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + screen.getName() + "; screen saved to " + png.getAbsolutePath());
    }
}
