/*
 * Runs the app once under Robolectric to look at it by hand rather than to check it. It starts the
 * stub servers, builds MainActivity through setup, then idles the main looper in 20 ms steps until
 * the processor reports the inventory ready, the activity finishes, or 30 seconds pass. It then
 * prints the version, the mode in the mode window with its page, the visible tabs, each dealer's
 * listing count and the path of the stub records. Last, it renders the decor view at 480 by 800
 * into a PNG; native graphics mode is what makes the drawing produce real pixels.
 */
package com.velteza.C2GCore;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.velteza.stubs.StubServers;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the stub servers, launches MainActivity under Robolectric, waits for startup,
 * prints what the screen shows and writes a picture of the window to target/launcher.png.
 * Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StubServers.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // A timeout also ends the loop without failing, so the printout may show a startup that
        // hasn't finished.
        while (!main.getProcessor().isInventoryReady() && !main.isFinishing()
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs the tasks posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("=== C2G started ===");
        System.out.println("Version: " + ((TextView) main.findViewById(R.id.app_version)).getText());
        for (Mode m : main.getModes()) {
            // A mode counts as shown when its view is attached directly to the mode window.
            if (m.getView().getParent() == main.getModeWindow()) {
                System.out.println("Mode shown: " + m.getLabel());
                WebView web = (WebView) m.getView().findViewById(R.id.content);
                if (web != null) System.out.println("Page loaded: " + shadowOf(web).getLastLoadedUrl());
            }
        }
        StringBuilder tabs = new StringBuilder();
        ViewGroup nav = (ViewGroup) main.findViewById(R.id.nav);
        for (int i = 0; i < nav.getChildCount(); i++) {
            View tab = nav.getChildAt(i);
            // Only visible text tabs are listed, each followed by a space, and a selected tab gets
            // an asterisk, so a selected tab named X shows as "X* ".
            if (tab.getVisibility() == View.VISIBLE && tab instanceof TextView)
                tabs.append(((TextView) tab).getText()).append(tab.isSelected() ? "* " : " ");
        }
        System.out.println("Tabs: " + tabs.toString().trim());
        for (DealerInfo.Dealer d : main.getProcessor().getDealers())
            System.out.println("Dealer " + d.info.dealerId + ": " + d.info.name + ", " + d.info.phone
                    + ", " + d.listings.size() + " listings");
        System.out.println("Stub records: " + new File("target/stub-records/requests.log").getAbsolutePath());

        View window = main.getWindow().getDecorView();
        // The window is measured at exactly 480 by 800 and laid out at the origin, so the drawing
        // matches the bitmap's size instead of whatever the last layout left.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/launcher.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture of the window: " + png.getAbsolutePath());
    }
}
