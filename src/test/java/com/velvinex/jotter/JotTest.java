/*
 * Robolectric tests for the jot activity and the two screens it starts. Before any test, a single
 * local JotServer starts on a free port, and the jotter.url system property is set to its address.
 * Tests then read the server's delivered list to see what arrived. Sending completes
 * asynchronously, so a test taps send and then calls answer(), which waits for the result toast.
 * The address and draft sit in jot's named preferences file, while the multiline switch sits in
 * the default preferences.
 */
package com.velvinex.jotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import stubs.JotServer;

@RunWith(RobolectricTestRunner.class)
public class JotTest {
    /**
     * This is static, so one server serves every test and its delivered list keeps growing across
     * them.
     */
    private static JotServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and port() then reports the one actually
        // bound.
        server = new JotServer(0);
        // This is set once, before any activity is built.
        System.setProperty("jotter.url", "http://127.0.0.1:" + server.port() + "/");
    }

    private static SharedPreferences jotPrefs() {
        // The file name comes from jot.PREFS_NAME, so tests seed and read the same address and
        // draft the activity uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences(jot.PREFS_NAME, Activity.MODE_PRIVATE);
    }

    private static jot start() {
        // setup() runs create, start, resume and makes the window visible, so views are attached
        // and initial focus is settled.
        return Robolectric.buildActivity(jot.class).setup().get();
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static void tap(Activity activity, int id) {
        // Only an ACTION_UP at (0, 0) is dispatched, with no ACTION_DOWN and no performClick.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    // runs the main looper until the sending toast gives way to the answer
    private static String answer() throws InterruptedException {
        // The send is required to have shown "Sending..." synchronously, before any looping.
        assertEquals("Sending...", ShadowToast.getTextOfLatestToast());
        // This tries at most 200 rounds of 25 ms, about 5 seconds. Each round idles the main
        // looper so posted results can run and show their toast. On timeout, "Sending..." is
        // returned and the caller's assertion fails.
        for (int i = 0; i < 200 && "Sending...".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void opensWithSavedAddressAndDraftOrFocusOnEmptyAddress() {
        jot empty = start();
        // With no saved address, the screen opens without a title bar and with focus on the
        // address field.
        assertTrue(empty.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(field(empty, R.id.EmailAddress).hasFocus());

        jotPrefs().edit().putString("emailAddress", "me@example.com").putString("message", "a draft").commit();
        jot activity = start();
        assertEquals("me@example.com", field(activity, R.id.EmailAddress).getText().toString());
        EditText jotField = field(activity, R.id.JotField);
        assertEquals("a draft", jotField.getText().toString());
        assertTrue(jotField.hasFocus());
        // 7 is the length of "a draft", so the cursor sits at the end of the restored text.
        assertEquals(7, jotField.getSelectionStart());
    }

    @Test
    public void savesAddressWhenEmailFocusChanges() {
        jot activity = start();
        field(activity, R.id.EmailAddress).setText("new@example.com");
        // Moving focus away from the address field must save it at once, with no pause or stop.
        field(activity, R.id.JotField).requestFocus();
        assertEquals("new@example.com", jotPrefs().getString("emailAddress", null));
    }

    @Test
    public void savesDraftOnStop() {
        ActivityController<jot> controller = Robolectric.buildActivity(jot.class).setup();
        field(controller.get(), R.id.JotField).setText("unsent");
        // The draft must be stored under "message" by the time stop completes.
        controller.pause().stop();
        assertEquals("unsent", jotPrefs().getString("message", null));
    }

    @Test
    public void menuOpensPreferencesWithMultilineCheckbox() {
        jot activity = start();
        Menu menu = new RoboMenu(activity);
        // The options menu is filled into a RoboMenu, since no real window menu is opened.
        activity.onCreateOptionsMenu(menu);
        // True means the item was handled. The intent it started is checked next.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.prefs_menu_item)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();
        assertTrue(prefs.findPreference("multilinePref") instanceof CheckBoxPreference);
    }

    @Test
    public void cameraButtonOpensPictureTakerWhichAddsEachPictureToGallery() {
        jot activity = start();
        tap(activity, R.id.TakePicture);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureTaker.class.getName(), started.getComponent().getClassName());
        // The click handler uses the camera field, so setup() must have run onResume first.
        PictureTaker camera = Robolectric.buildActivity(PictureTaker.class, started).setup().get();
        camera.findViewById(R.id.TakePicture).performClick();
        camera.findViewById(R.id.TakePicture).performClick();
        // Two children means each click's picture callback ran before performClick returned.
        assertEquals(2, ((LinearLayout) camera.findViewById(R.id.gallerylayout)).getChildCount());
    }

    @Test
    public void sendButtonDeliversJotAndEmptiesField() throws InterruptedException {
        jot activity = start();
        field(activity, R.id.EmailAddress).setText("me@example.com");
        // The server is expected to receive the first line as "message" and the whole text as
        // "body".
        field(activity, R.id.JotField).setText("Shopping\nmilk and eggs");
        tap(activity, R.id.SendButton);
        assertEquals("Message Sent", answer());
        assertEquals("", field(activity, R.id.JotField).getText().toString());
        // The last entry is read because delivered is shared with every earlier sending test.
        Map<String, String> mail = server.delivered.get(server.delivered.size() - 1);
        assertEquals("me@example.com", mail.get("to"));
        assertEquals("Shopping", mail.get("message"));
        assertEquals("Shopping\nmilk and eggs", mail.get("body"));
    }

    @Test
    public void refusedJotKeepsTextAndReportsFailure() throws InterruptedException {
        jot activity = start();
        // No address is typed, so the server refuses the jot and the field must keep its text.
        field(activity, R.id.JotField).setText("no address");
        tap(activity, R.id.SendButton);
        assertEquals("Failure sending message", answer());
        assertEquals("no address", field(activity, R.id.JotField).getText().toString());
    }

    @Test
    public void enterSendsUnlessMultilineIsOn() throws InterruptedException {
        // The address is seeded before start so Enter has somewhere to send.
        jotPrefs().edit().putString("emailAddress", "me@example.com").commit();
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        field(start(), R.id.JotField).dispatchKeyEvent(enter);
        assertEquals("Message Sent", answer());

        // The multiline switch lives in the default preferences, not in jot's named file.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("multilinePref", true).commit();
        // Clearing old toasts lets a null latest toast prove that this Enter sent nothing.
        ShadowToast.reset();
        field(start(), R.id.JotField).dispatchKeyEvent(enter);
        assertNull(ShadowToast.getLatestToast());
    }
}
