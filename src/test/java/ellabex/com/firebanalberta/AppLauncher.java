package ellabex.com.firebanalberta;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static ellabex.com.firebanalberta.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: Splash runs, hands over to MainActivity, and the text
 * that the main screen then shows is printed. Not a test (surefire's default includes leave it
 * out): the README runs it against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The map's first line tells where its camera stands once Home has loaded the areas.
        waitFor(() -> ((TextView) ((ViewGroup) main.findViewById(R.id.map)).getChildAt(0)).length() > 0 ? true : null);
        System.out.println("Main screen:");
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
