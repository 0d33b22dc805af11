/*
 * Launches the app's own launcher activity against the stub server, lets its startup work settle,
 * then prints every visible non-empty text on the screen and draws the screen into a PNG of 800 by
 * 1280 pixels.
 */
package com.zentera.assessment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The host's part of starting the app (README: mvn test -Dtest=StartApp): with the stub server running,
 * launches the manifest's launcher activity, prints the texts on its screen and saves target/screen.png
 * (a true picture with -Drobolectric.graphicsMode=NATIVE, which Robolectric has for x86_64 Linux only).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The stub must be up before the activity starts, since the activity may call it while
        // being created.
        Stub.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The sleep lets background threads progress; the always-true condition then idles the
        // main looper once, so their posted results reach the views.
        Thread.sleep(1000);
        Stub.waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        // Exact specs give the decor view the same 800 by 1280 size as the bitmap drawn below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 800, 1280);
        printTexts(screen);
        Bitmap picture = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }

    /**
     * Walks the tree depth-first, parents before children; a view that is not VISIBLE is skipped
     * together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
