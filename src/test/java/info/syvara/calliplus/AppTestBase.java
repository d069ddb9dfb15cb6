package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import info.syvara.calliplus.db.DatabaseHelper;
import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.utils.MyPreferenceManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs AsyncTasks in place, and drops the app's singletons after each test, since each test has a
 * new Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void runTasksInPlace() {
        // AsyncTasks run on the calling thread, so their results are in place once the looper
        // idles. Tests that need other threads set another executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void dropSingletons() throws Exception {
        // Each test has a new Application, so the old helper is closed before it is dropped and
        // its database is not left open.
        DatabaseHelper helper = (DatabaseHelper) setStatic(DatabaseHelper.class, "helper");
        if (helper != null) {
            helper.closeDataBase();
        }
        setStatic(MyPreferenceManager.class, "mManager");
        setStatic(EventBus.class, "defaultInstance");
        // Glide keeps its own singleton; tearDown drops it.
        Glide.tearDown();
    }

    /**
     * Clears a static field by reflection and returns the value it held, or null if it held none.
     */
    private static Object setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work done on other threads), or fails. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds, before the assertion below fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(true, condition.getAsBoolean());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Types the text into a new main screen's search and searches. */
    static MainActivity search(String text) {
        MainActivity activity = start(MainActivity.class, null);
        ((TextView) activity.findViewById(R.id.search_text)).setText(text);
        activity.findViewById(R.id.btn_search).performClick();
        idle();
        return activity;
    }

    /** The characters of the glyphs a grid shows, in order, whatever wraps its adapter. */
    static String glyphs(GridView grid) {
        // Items that are not CharData, which a wrapping adapter may add, are skipped.
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof CharData) {
                chars.append(((CharData) item).character);
            }
        }
        return chars.toString();
    }

    /** Starts the activity that the app asked for last, checking its class. */
    static <T extends Activity> T startNext(Class<T> type) {
        // The intent is taken off the queue, so it is not seen again. With none, next is null and
        // the test fails.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }
}
