package ellabex.com.firebanalberta;

import java.time.Duration;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Waiting under Robolectric's paused looper, where network answers and AsyncTask results arrive. */
public final class TestSupport {

    /** Runs the main looper in small steps until the supplier gives a value, for 10 s at most. */
    public static <T> T waitFor(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = supplier.get()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return value;
    }
}
