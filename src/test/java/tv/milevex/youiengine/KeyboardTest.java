/*
 * Tests the keyboard and text-editing paths between the engine and CYIEditText. Each test calls
 * the activity's underscore methods as the engine would. It drives the field through an
 * InputConnection, the activity's ResultReceiver and its text ActionMode menu. It then checks
 * Robolectric's input-method shadow, focus and the recorded native calls. Private fields are read
 * by reflection through field, and idleKeyboard lets the delayed keyboard show run before the
 * engine queue is drained.
 */
package tv.milevex.youiengine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.milevex.youiengine.EngineRun.call;
import static tv.milevex.youiengine.EngineRun.calls;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.InputType;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import enginestub.EngineRecorder;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest
{
    @After
    public void tearDown()
    {
        EngineRun.finish();
    }

    /**
     * Looks the field up on CYIActivity itself, whatever the target's class is.
     */
    private static Object field(Object target, String name) throws Exception
    {
        Field f = CYIActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Lets the keyboard's delayed show run, then the engine queue. */
    private static void idleKeyboard()
    {
        // Advances the main looper's clock by 100 ms so that work posted with a delay up to that
        // long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        EngineRun.idle();
    }

    @Test
    public void keyboardTypingAndEnterReachTheEngine() throws Exception
    {
        CYIActivity activity = EngineRun.launch();
        CYIEditText edit = (CYIEditText) field(activity, "mEditText");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The 20 is the length the engine gives, and it is read back from the field below.
        call(activity, "_showKeyboard", 20);
        idleKeyboard();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(edit.hasFocus());
        assertEquals(20, edit.getMaxCharacters());

        // The input method connects with the type, action and length the engine gives.
        EditorInfo info = new EditorInfo();
        // Once the connection is made, the maximum length reads 256 rather than the 20 given to
        // _showKeyboard.
        InputConnection ic = edit.onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType);
        // Both the done action and the no-fullscreen flag must be set, and no other option.
        assertEquals(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN, info.imeOptions);
        assertEquals(256, edit.getMaxCharacters());

        ic.commitText("abc", 1);
        EngineRun.idle();
        // Collapses the cursor to just after "a". Selection changes may be recorded more than
        // once, so only the last one is checked.
        ic.setSelection(1, 1);
        EngineRun.idle();
        // The commit of "abc" is recorded once. The prefix stops before the cursor argument.
        assertEquals(1, calls("CYIEditText.nativeOnTextChanged(abc, ").size());
        List<String> selections = calls("CYIEditText.nativeOnSelectionChanged");
        assertEquals("CYIEditText.nativeOnSelectionChanged(1)", selections.get(selections.size() - 1));
        assertEquals("abc", call(activity, "getCurrentText"));

        edit.onKeyPreIme(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // 66 is Android's KEYCODE_ENTER. The next action arrives at the engine as 61, KEYCODE_TAB.
        assertEquals(1, calls("CYITextureView.nativeOnKeyEvent(66, ").size());
        edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(1, calls("CYITextureView.nativeOnKeyEvent(61, ").size());

        // The engine sets the text and cursor; a cursor past the text is refused, not thrown.
        call(activity, "_setCurrentText", "hello", 4);
        EngineRun.idle();
        assertEquals("hello", edit.getText().toString());
        assertEquals(4, edit.getSelectionEnd());
        // A cursor of 9 is past the end of "hi" (length 2). The text is still set and the cursor
        // refused, with nothing thrown.
        call(activity, "_setCurrentText", "hi", 9);
        EngineRun.idle();
        assertEquals("hi", edit.getText().toString());
        call(activity, "_setSelection", 0, 2);
        EngineRun.idle();
        assertEquals(0, edit.getSelectionStart());
        assertEquals(2, edit.getSelectionEnd());

        call(activity, "_hideKeyboard");
        EngineRun.idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(activity.getTextureView().hasFocus());

        // The input method reports the keyboard shown, then hidden, against the activity's own
        // state: the field and the engine view take focus in turn.
        ResultReceiver receiver = (ResultReceiver) field(activity, "mKBResultReceiver");
        receiver.send(InputMethodManager.RESULT_SHOWN, null);
        idleKeyboard();
        assertTrue(activity.isSoftKeyboardShown());
        assertTrue(edit.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        receiver.send(InputMethodManager.RESULT_HIDDEN, null);
        EngineRun.idle();
        assertFalse(activity.isSoftKeyboardShown());
        assertTrue(activity.getTextureView().hasFocus());
    }

    @Test
    public void eachTextChangeReachesTheEngineWithItsOwnTextAndCursor() throws Exception
    {
        CYIActivity activity = EngineRun.launch();
        CYIEditText edit = (CYIEditText) field(activity, "mEditText");
        // The connection is made and the recorder cleared before typing, so only the commits below
        // are recorded.
        InputConnection ic = edit.onCreateInputConnection(new EditorInfo());
        EngineRun.idle();
        EngineRecorder.clear();
        // The user types on while the engine thread is busy, so each change waits in its queue.
        CountDownLatch engine = EngineRun.holdEngine();
        ic.commitText("a", 1);
        ic.commitText("b", 1);
        // Released only after both commits are queued. Each must still carry its own text and
        // cursor, "a" at 1 and then "ab" at 2.
        engine.countDown();
        EngineRun.idle();
        // The prefix covers both text and selection changes, so the exact list also shows that no
        // selection change was recorded.
        assertEquals(Arrays.asList("CYIEditText.nativeOnTextChanged(a, 1)", "CYIEditText.nativeOnTextChanged(ab, 2)"),
                calls("CYIEditText.nativeOn"));
    }

    @Test
    public void textMenuPastesTheClipboardAndOpensAgainAfterClosing() throws Exception
    {
        CYIActivity activity = EngineRun.launch();
        CYIEditText edit = (CYIEditText) field(activity, "mEditText");
        call(activity, "_showKeyboard", 5);
        idleKeyboard();
        // The cursor is at the end of "abc", so the paste appends: "abc" + "de" = "abcde", with
        // the cursor at 3 + 2 = 5.
        call(activity, "_setCurrentText", "abc", 3);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "de"));

        call(activity, "_showSelectionMenu", true);
        EngineRun.idle();
        ActionMode menu = (ActionMode) field(activity, "mActionMode");
        assertNotNull(menu);
        // Runs the paste item as if it were tapped.
        menu.getMenu().performIdentifierAction(android.R.id.paste, 0);
        EngineRun.idle();
        assertEquals("abcde", edit.getText().toString());
        assertEquals(5, edit.getSelectionEnd());
        assertEquals(1, calls("CYIEditText.nativeOnTextChanged(abcde, ").size());

        // Paste closed the menu; the engine can open it again.
        assertNull(field(activity, "mActionMode"));
        call(activity, "_showSelectionMenu", false);
        EngineRun.idle();
        assertNotNull(field(activity, "mActionMode"));
        // Hiding the menu clears the activity's ActionMode field again.
        call(activity, "_hideSelectionMenu");
        EngineRun.idle();
        assertNull(field(activity, "mActionMode"));
    }
}
