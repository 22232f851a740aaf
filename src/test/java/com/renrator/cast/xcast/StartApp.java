package com.renrator.cast.xcast;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android does, MyApplication and then the launcher MainActivity, with
 * Robolectric as the host. Not a test: README.md gives the command. It writes a PNG of the
 * screen shown (target/screen.png, or -Dxcast.screen=FILE) and prints the texts on it;
 * -Dxcast.open=ID first selects the drawer item with that id (video, audio, image,
 * web_browser, history, bookmarks, recent_video, remove_ad, setting, help ...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The user allows storage when the app asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        NavigationView drawer = (NavigationView) screen.findViewById(R.id.nav_view);

        String item = System.getProperty("xcast.open", "");
        // The default "" leaves the main screen as it starts.
        if (!item.isEmpty()) {
            // Screens the app started by itself (the ad host DummyActivity) are passed over.
            while (shadowOf(screen).getNextStartedActivity() != null) {
            }
            // getIdentifier returns 0 for an unknown name; no menu item has id 0, so nothing runs
            // and the main screen is pictured.
            int id = screen.getResources().getIdentifier(item, "id", screen.getPackageName());
            drawer.getMenu().performIdentifierAction(id, 0);
            idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // null when the item acts inside the main screen instead of starting another screen;
            // that screen is then pictured.
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                idle();
            }
        }

        View root = screen.getWindow().getDecorView();
        // A fixed 1080x1920 layout, so the picture has the same size whatever display Robolectric
        // sets up.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The NATIVE graphics mode on the class is what makes draw() put real pixels into this
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory; its parent directory must
        // already exist or FileOutputStream throws.
        File png = new File(System.getProperty("xcast.screen", "target/screen.png")).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless; the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", picture: " + png);
        printTexts(root, drawer);
        if (screen instanceof MainActivity) {
            System.out.println("Drawer:");
            Menu menu = drawer.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                // Hidden menu items are left out of the listing.
                if (menu.getItem(i).isVisible()) {
                    System.out.println("  " + menu.getItem(i).getTitle());
                }
            }
        }
    }

    /** Prints the text of each shown view, leaving out the closed drawer. */
    private static void printTexts(View view, View drawer) {
        // Hidden views are skipped along with their children; the drawer is left out by identity,
        // whether it is open or not.
        if (view.getVisibility() != View.VISIBLE || view == drawer) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), drawer);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
