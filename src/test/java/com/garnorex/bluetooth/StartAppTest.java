/*
 * Starts LoginActivity, draws its whole window into a 480 by 800 bitmap saved as
 * target/screen.png, prints the visible texts and the number of mesh nodes, and checks that the
 * user, password, log-in and register controls are shown. collectTexts walks the view tree depth
 * first to build the printed list.
 */
package com.garnorex.bluetooth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnorex.bluetooth.ui.account.LoginActivity;
import com.telink.bluetooth.light.StandInMesh;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The start command: the app as Robolectric hosts it, with the cloud stand-in and the stand-in mesh. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {
    @Test
    public void startsToTheLoginScreen() throws Exception {
        Activity activity = start(LoginActivity.class);
        // Lets the main thread finish the activity's start before the window is measured.
        idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Measured and laid out by hand at exactly the bitmap's size, so the drawing fills the
        // bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        // mkdirs creates the directory when absent; the PNG is overwritten on each run.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Stand-in mesh: " + StandInMesh.nodes().size() + " lights and remotes in range");
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts);
        assertTrue(activity.findViewById(R.id.edit_user).isShown());
        assertTrue(activity.findViewById(R.id.edit_password).isShown());
        assertTrue(activity.findViewById(R.id.login_btn).isShown());
        assertTrue(activity.findViewById(R.id.add_user_btn).isShown());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden layouts
        // add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty field is listed by its hint in brackets, so blank inputs still appear; a
            // field with neither text nor hint adds nothing.
            if (text.length() > 0) texts.add(text.toString());
            else if (hint != null) texts.add("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
