/*
 * Boots the launcher activity, waits for the home grid and the recommendation strip to fill, then
 * prints the visible text and renders the decor view to a PNG. firstGrid and print both walk the
 * view tree depth-first in child order and skip anything not shown. Because of that, the grid
 * listed later is the same one the first wait watched.
 */
package com.selredex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.selredex.double_assistant.MainActivity;
import com.selredex.double_assistant.R;
import com.selredex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the manifest's application and launcher activity under Robolectric with the stub
 * server up, prints what the home screen shows and saves a screenshot to target/home.png.
 * Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so requests made during setup() find the stub
        // running.
        Stub.up();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lookup is repeated on every poll because the grid may not exist yet; the null check
        // guards getCount.
        Stub.until(() -> firstGrid(activity.getWindow().getDecorView()) != null
                && firstGrid(activity.getWindow().getDecorView()).getCount() > 0, 10000);
        GridView strip = activity.findViewById(R.id.recomment_app_gv);
        Stub.until(() -> strip.getCount() > 0, 10000);
        View root = activity.getWindow().getDecorView();
        System.out.println("=== Home screen ===");
        print(root);
        GridView grid = firstGrid(root);
        StringBuilder items = new StringBuilder();
        // getChildCount counts only the laid-out item views, not the adapter's items, so this list
        // can be shorter than the data.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.home_app_name);
            items.append(i == 0 ? "" : ", ").append(name == null ? "?" : name.getText());
        }
        System.out.println("Grid: " + items);
        // Sized from the laid-out root. At the configured 360x640dp xhdpi screen (density 2), a
        // full-screen decor view gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; target/ must already exist or FileOutputStream
        // throws.
        File shot = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    private static GridView firstGrid(View view) {
        if (view instanceof GridView && view.isShown()) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = firstGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
