// The start command (not app code, not a test): does the host's part for the app under
// Robolectric. Starts the HR backend stand-in on 127.0.0.1, points the app's own settings at it,
// starts MainActivity, lets it settle, prints the screen's visible texts and, where Robolectric's
// native graphics runs, writes a screenshot.
// Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package hrstub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zunhr.MainActivity;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class AppStart {

    /** Robolectric's native graphics ships for some machines only: the screenshot is drawn where it does. */
    static final boolean NATIVE_GRAPHICS = AppStart.class.getClassLoader().getResource(
            "native/linux/" + System.getProperty("os.arch").replace("amd64", "x86_64") + "/librobolectric-nativeruntime.so") != null;

    @Test
    public void start() {
        if (NATIVE_GRAPHICS) System.setProperty("robolectric.graphicsMode", "NATIVE");
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        Assert.assertTrue(result.wasSuccessful());
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {
        @Test
        public void start() throws Exception {
            HrStubServer server = new HrStubServer().start(0);
            try {
                System.out.println("HR backend stand-in: " + server.baseUrl());
                // The app's own setting: pairing codes are resolved at the central URL.
                RuntimeEnvironment.getApplication().getSharedPreferences("zunhr_identity", 0).edit()
                        .putString("central_url", server.baseUrl()).commit();
                Activity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
                shadowOf(Looper.getMainLooper()).idle();
                View root = activity.getWindow().getDecorView();
                System.out.println("== Screen texts:");
                printTexts(root);
                if (!NATIVE_GRAPHICS) {
                    System.out.println("== No screenshot: Robolectric's native graphics is not built for this machine");
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                new File("target").mkdirs();
                try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("== Screenshot: target/app-start.png");
            } finally {
                server.stop();
            }
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : (text.getHint() != null ? "[" + text.getHint() + "]" : "");
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
