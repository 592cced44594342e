/*
 * Waits until the result and the first list are showing, draws the window's decor view into an
 * ARGB bitmap of the same size, then walks the view tree depth first for the printout.
 */
package com.belvilia.currencyconverter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app against the market stand-in, types an amount, writes a
 * picture of the main screen to target/main-screen.png and prints the texts that the screen shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        final MainActivity activity = startApp();
        ((EditText) activity.findViewById(R.id.fromAmountEditText)).setText("100");
        final TextView result = activity.findViewById(R.id.resultAmountTextView);
        // android.R.id.list matches the first such list on the screen; waiting for its rows keeps
        // the picture from showing it empty.
        waitFor(() -> result.getVisibility() == View.VISIBLE
                && ((ListView) activity.findViewById(android.R.id.list)).getChildCount() > 0);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(screen);
        System.out.println("Picture: target/main-screen.png");
    }

    /**
     * A view that is not VISIBLE is skipped with its whole subtree; EditText and Button print too,
     * as TextView subclasses, but empty texts are left out.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
