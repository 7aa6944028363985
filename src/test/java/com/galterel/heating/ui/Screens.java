/*
 * Plays Android's part for the activities the app starts, using Robolectric's ActivityController,
 * and keeps them in a stack whose last entry is the resumed top. launch opens the splash and lets
 * its delay pass. settle then loops until no activity is pending or finishing. back,
 * leaveAndReturn and recreate each change the top screen and settle. waitFor alternates real
 * sleeps, looper time and settle until a condition holds, and closeAll tears the stack down from
 * the top. The static texts, rows and dialog helpers walk view trees, so tests can assert on
 * visible text.
 */
package com.galterel.heating.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test side: plays Android's part for the activities the app starts. Each started activity is
 * opened on top of the previous one (which is paused and stopped); a finishing activity is
 * destroyed, its result goes to the activity that started it for a result, and the one below is
 * resumed. Also reads a screen's visible texts.
 */
public class Screens {

    /**
     * The last entry is the top, resumed screen, and the ones below are paused and stopped; top()
     * throws when the stack is empty.
     */
    private final List<Entry> stack = new ArrayList<Entry>();

    /** Where each screen is printed when it comes to the top; null prints nothing. */
    private final PrintStream log;

    public Screens() {
        this(null);
    }

    public Screens(PrintStream log) {
        this.log = log;
    }

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        /**
         * -1 for a plain start; close delivers a result to the screen below only when this is zero
         * or more.
         */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Starts the app as the launcher does, lets the splash screen's delay pass, and follows it.
     */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app(), SplashActivity.class);
        open(intent, -1);
        // idleFor runs the main looper's tasks due within 1.6 s of Robolectric's clock, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return settle();
    }

    /**
     * Opens the activities started so far and closes the finished ones, until nothing changes.
     */
    public Activity settle() {
        boolean changed = true;
        // Each round idles the looper, then opens any started activities or, failing that, closes
        // one finishing activity. It repeats because either step can start or finish more.
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            // Robolectric hands out the latest start first: open them in the order they were made.
            List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
            // The application's queue says whether a start is pending; each start is taken from
            // the top activity with its request code, and add(0, …) reverses the newest-first
            // order.
            while (shadowOf(app()).getNextStartedActivity() != null) {
                started.add(0, shadowOf(top()).getNextStartedActivityForResult());
            }
            for (ShadowActivity.IntentForResult next : started) {
                open(next.intent, next.requestCode);
                changed = true;
            }
            if (changed) {
                // Newly opened screens get another round before any finishing screen is closed.
                continue;
            }
            // Searched from the top down, with one close per round, since a close shifts the
            // indexes and may resume the screen below.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    close(i);
                    changed = true;
                    break;
                }
            }
        }
        return top();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Presses back on the top screen.
     */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /**
     * The user leaves the top screen (home button) and comes back to it.
     */
    public Activity leaveAndReturn() {
        // The top controller runs the full pause, stop, restart and resume sequence, so code tied
        // to each of these steps runs as it does when leaving through the home button.
        stack.get(stack.size() - 1).controller.pause().stop().restart().resume();
        return settle();
    }

    /**
     * The system makes the top screen anew, as on a rotation: its fragments come back from their
     * saved state.
     */
    public Activity recreate() {
        // recreate replaces the controller's activity, so callers must use the returned activity
        // rather than one they held before.
        stack.get(stack.size() - 1).controller.recreate();
        return settle();
    }

    /**
     * Lets time pass (the app's polls run on the main looper) and replies arrive, until the
     * condition holds; fails after 30 s, which only a slow machine needs.
     */
    public void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock, while the looper clock moves 500 ms per round. The 20
        // ms sleep gives reply threads real time to post their answers to the looper.
        long end = System.currentTimeMillis() + 30000;
        settle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message includes the top screen's texts to show where the app stopped.
                fail("condition not met within 30 s on " + top().getClass().getSimpleName() + "\n" + texts(top()));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle();
        }
    }

    /**
     * Closes every screen, so that fragments leave the event bus and polls stop.
     */
    public void closeAll() {
        // From the top down, without resuming the screens below on the way.
        if (!stack.isEmpty()) {
            // Only the top is resumed, so only it is paused and stopped; the lower screens are
            // already stopped and are not resumed on the way down.
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        while (!stack.isEmpty()) {
            Entry entry = stack.remove(stack.size() - 1);
            // finish is called before destroy, so the activity reports finishing during its own
            // teardown.
            entry.controller.get().finish();
            entry.controller.destroy();
        }
        // Runs the tasks posted during destruction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The top shown dialog, or null.
     */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that has already been dismissed, hence the isShowing
        // check.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The title and the visible texts of a screen, one a line; list rows come from the list's
     * adapter.
     */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append(activity.getTitle()).append('\n');
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * The visible texts of a dialog.
     */
    public static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * The rows of a list as its adapter makes them, each row's visible texts on one line.
     */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // A null convertView makes the adapter build a fresh row each time, so rows can be
            // read without the list being laid out. trim and the newline swap turn
            // "Kitchen\nComfort\n" into "Kitchen Comfort".
            collect(adapter.getView(i, null, list), row);
            rows.add(row.toString().trim().replace('\n', ' '));
        }
        return rows;
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is invisible or gone adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped, so no blank lines appear.
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        } else if (view instanceof AdapterView) {
            for (String row : rows((AdapterView<?>) view)) {
                out.append(row).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private void open(Intent intent, int requestCode) {
        if (!stack.isEmpty()) {
            // The previous top is paused and stopped before the new screen is created, in the
            // order Android uses.
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Class<? extends Activity> type = activityClass(intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Entry(controller, intent, requestCode));
        // setup takes the new activity through create, start and resume to a visible window, so it
        // becomes the resumed top.
        controller.setup();
        print(controller.get());
    }

    /**
     * Prints the screen's name, title and visible texts to the log.
     */
    public void print(Activity activity) {
        if (log != null) {
            // Idles first so pending posts show up in the printed texts.
            shadowOf(Looper.getMainLooper()).idle();
            log.println("--- " + activity.getClass().getSimpleName() + " ---");
            log.print(texts(activity));
            Dialog dialog = dialog();
            if (dialog != null && dialog.getOwnerActivity() == activity) {
                log.println("  [dialog]");
                // The multiline pattern matches the start of every line, indenting each dialog
                // text by two spaces.
                log.print(texts(dialog).replaceAll("(?m)^", "  "));
            }
        }
    }

    private void close(int index) {
        Entry entry = stack.remove(index);
        // After the removal, index equals the new size exactly when the entry was the last one.
        boolean wasTop = index == stack.size();
        Activity activity = entry.controller.get();
        if (wasTop) {
            // A lower screen is already stopped, so only the top needs pausing and stopping before
            // it is destroyed.
            entry.controller.pause().stop();
        }
        entry.controller.destroy();
        if (wasTop && !stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            if (entry.requestCode >= 0) {
                // The finished screen's result code and data go to the screen below, with the
                // entry's intent passed as the request intent.
                shadowOf(below.controller.get()).receiveResult(entry.intent,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            // Only closing the top resumes the screen below; closing a lower screen leaves the top
            // as it is.
            below.controller.restart().resume();
            print(below.controller.get());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class comes from the intent's component; a class that cannot be loaded fails the
            // test with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
