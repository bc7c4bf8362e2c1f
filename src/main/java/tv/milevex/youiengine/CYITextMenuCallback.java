/*
 * Builds a one-item action mode menu. When Paste is chosen, it reads the clipboard, hands the text
 * to the activity and finishes the mode. Closing always goes through onDestroyActionMode, which
 * calls clearActionMode on the activity. A flag limits that call to at most once per instance.
 */
package tv.milevex.youiengine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The text selection menu the engine opens with _showSelectionMenu. Paste puts the clipboard's text
 * into the engine's text field; when the menu closes, the activity forgets it so that it can open
 * again.
 */
public class CYITextMenuCallback implements ActionMode.Callback
{
    private final CYIActivity mActivity;
    /**
     * Set by the first destroy callback; once it is true, later destroy callbacks on this instance
     * do nothing.
     */
    private boolean mDestroyed = false;

    public CYITextMenuCallback(CYIActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // The only item added is Paste, with the platform's own id and label.
        menu.add(Menu.NONE, android.R.id.paste, Menu.NONE, android.R.string.paste);
        // Returning true lets the mode start.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        if (item.getItemId() == android.R.id.paste) {
            String text = getClipboardText();
            // An empty clipboard, or an item with no text, pastes nothing, but the mode is still
            // finished.
            if (text != null)
                mActivity.pasteText(text);
            mode.finish();
            return true;
        }
        // Items other than Paste are reported as not handled.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // clearActionMode finishes the mode again, which calls back here; the flag ends that loop.
        if (!mDestroyed) {
            mDestroyed = true;
            mActivity.clearActionMode();
        }
    }

    /** The clipboard's first item as text, or null when the clipboard is empty. */
    private String getClipboardText()
    {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0)
            return null;
        CharSequence text = clip.getItemAt(0).coerceToText(mActivity);
        return text != null ? text.toString() : null;
    }
}
