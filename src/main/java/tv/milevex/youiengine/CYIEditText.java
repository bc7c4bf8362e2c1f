package tv.milevex.youiengine;

import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Bridges the Android soft keyboard to the native engine. Text and selection changes are posted to
 * the engine queue, so native callbacks run on the surface thread. Implementing IYIFocusHandler
 * stops CYITextureView from taking focus back while this field is focused.
 */
public class CYIEditText extends EditText implements IYIFocusHandler
{
    private static final String LOG_TAG = "CYIEditText";

    int mMaxCharacters = Integer.MAX_VALUE;
    int mPreviousSelectionEnd;
    int mActionType = EditorInfo.IME_ACTION_DONE;
    View mSurfaceView;

    public CYIEditText(CYIActivity activity, View surfaceView)
    {
        super(activity);
        mSurfaceView = surfaceView;
        setSingleLine(true);
    }

    public void setMaxCharacters(int maxCharacters)
    {
        mMaxCharacters = maxCharacters;
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxCharacters) });
    }

    public int getMaxCharacters()
    {
        return mMaxCharacters;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        // When Fire TV digit filtering rewrites the text, the nested onTextChanged call posts the
        // notification for the filtered text. This call then skips its own post, so the unfiltered
        // text is never sent to native.
        boolean notifyTextChanged = true;

        //apply specific input restrictions required by certain device types
        if(text.length() > 0 )
        {
            //restrict direct character entry to digits only, for number input on Fire TV
            if(CYIDeviceTypeBridge.isFireTV() && isOfInputType(InputType.TYPE_CLASS_NUMBER))
            {
                String newText = "";
                int numberOfRemovedCharacters = 0;
                for(int i = 0; i < text.length(); i++)
                {
                    char c = text.charAt(i);
                    if(Character.isDigit(c))
                        newText += String.valueOf(c);
                    else
                        numberOfRemovedCharacters++;
                }

                if( numberOfRemovedCharacters > 0 )
                {
                    //this causes a recursive call to back onTextChanged.
                    //to continue we need to check that the text has changed
                    setCurrentText(newText , start + lengthAfter - numberOfRemovedCharacters);
                    notifyTextChanged = false;
                }
            }
        }

        if (notifyTextChanged)
        {
            // The text and selection are read here on the UI thread, when the text changed, not
            // when the task runs on the engine thread.
            final String currentText = getText().toString();
            final int selectionEnd = getSelectionEnd();
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run()
                {
                    // Recording the selection here stops onSelectionChanged from reporting the
                    // same position a second time.
                    mPreviousSelectionEnd = selectionEnd;
                    nativeOnTextChanged(currentText, mPreviousSelectionEnd);
                }}
            );
        }
    }

    //convenience function to check for masked flags set
    private boolean isOfInputType(int inputType)
    {
        // True when every bit of the given value is set in the current input type; other bits are
        // ignored.
        return (getInputType() & inputType) == inputType;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd)
    {
        CYITextureView.postToEngineQueue(new Runnable() {
            @Override
            public void run()
            {
                // Only the selection end reaches native, as the UI thread reported it, and only
                // when it differs from the last value sent.
                int newSelectionEnd = selEnd;
                if (mPreviousSelectionEnd != newSelectionEnd)
                {
                    mPreviousSelectionEnd = newSelectionEnd;
                    nativeOnSelectionChanged(newSelectionEnd);
                }
            }}
        );
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        InputConnection ic = super.onCreateInputConnection(outAttrs);

        // Native values 0 and any unlisted value fall back to plain text.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        int inputType = nativeGetInputType();
        if (inputType == 1)
            outAttrs.inputType = InputType.TYPE_CLASS_PHONE;
        else if (inputType == 2) // TextInput::InputTypeMode::NumericPad
            outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        else if (inputType == 3) // TextInput::InputTypeMode::Email
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        else if (inputType == 4)
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        else if (inputType == 5) // TextInput::InputTypeMode::Password
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        outAttrs.initialCapsMode = ic.getCursorCapsMode(inputType);

        int actionType = nativeGetActionType();
        if (actionType == 1)
            outAttrs.imeOptions = EditorInfo.IME_ACTION_GO;
        else if (actionType == 2)
            outAttrs.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        else if (actionType == 3)
            outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;
        else if (actionType == 4 || actionType == 0)
            outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // The action is saved before IME_FLAG_NO_FULLSCREEN is OR-ed in, so onEditorAction
        // compares plain action codes. For action values not listed above, imeOptions keeps
        // whatever super set.
        mActionType = outAttrs.imeOptions;

        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;

        int[] maximumCharacterCount = {0};
        int[] currentCursorPosition = {0};

        // Native fills these one-element arrays as out parameters.
        nativeSynchronizeKeyboard(maximumCharacterCount, currentCursorPosition);

        // Replaces the length filter every time a new input connection is created.
        setMaxCharacters(maximumCharacterCount[0]);

        outAttrs.initialSelStart = currentCursorPosition[0];
        outAttrs.initialSelEnd = currentCursorPosition[0];

        return ic;
    }

    /**
     * Setting the text fires onTextChanged again. The cursor is applied only when it lies in [0,
     * text length]; otherwise it is logged and the selection stays where setText left it.
     */
    void setCurrentText(String updatedText, int newCursorPosition)
    {
        if ("".equals(updatedText))
            setText((String)null);
        else
            setText(updatedText);

        if(newCursorPosition <= getText().length() && newCursorPosition >= 0) {
            setSelection(newCursorPosition, newCursorPosition);
        } else {
            Log.e(LOG_TAG, "Requested selection is out of bounds for current text. "
                    + "Android EditText may be out of sync with the active CYITextEditView.");
        }
    }

    /**
     * Inserts at the selection end and turns line separators into spaces, because the field is
     * single-line. setText applies the length filter, so long pastes are trimmed.
     */
    void pasteText(String pastedText)
    {
        int selectionEnd = getSelectionEnd();

        String originalText = getText().toString();

        String resultText = originalText.substring(0, selectionEnd)
                    + pastedText
                    + originalText.substring(selectionEnd);
        resultText = resultText.replaceAll(System.getProperty("line.separator")," ");

        setText(resultText);

        // Example: "abc" with the cursor at 3, pasting "defgh" with a maximum of 10. The result is
        // "abcdefgh", and the cursor goes to min(8, 8) = 8.
        int newSelection = Math.min(selectionEnd + pastedText.length(), getText().toString().length() );
        if( newSelection <= getText().length() && newSelection>= 0)
            setSelection(newSelection, newSelection);
        else
        {
            Log.e(LOG_TAG, "Requested selection is out of bounds for current text. "
                    + "Android EditText may be out of sync with the active CYITextEditView.");
        }
    }

    /**
     * Both ends must lie in [0, current length], or nothing changes and the request is logged.
     */
    void setSelectionFromNative(int selStart, int selEnd)
    {
        String currentText = getText().toString();
        int currentTextLength = currentText.length();
        if(selStart >= 0 && selStart <= currentTextLength && selEnd >= 0 && selEnd <= currentTextLength) {
            setSelection(selStart, selEnd);
        } else {
            Log.e(LOG_TAG, "Requested selection is out of bounds for current text. "
                    + "Android EditText may be out of sync with the active CYITextEditView.");
        }
    }

    /**
     * Maps the key action to engine event types: down 0, up 1, anything else 3.
     */
    private void SendFocusKeyEvent(int keyCode, KeyEvent event)
    {
        final int metaState = event.getMetaState();
        final int keyValue = event.getUnicodeChar(metaState);
        final boolean shiftKey = event.isShiftPressed();
        final boolean controlKey = event.isCtrlPressed();
        final boolean altKey = event.isAltPressed();
        final boolean metaKey = event.isMetaPressed();

        final int action = event.getAction();
        int type;
        switch (action)
        {
            case KeyEvent.ACTION_DOWN:
                type = 0;
                break;
            case KeyEvent.ACTION_UP:
                type = 1;
                break;
            default:
                type = 3;
                break;
        }

        // Do the back actions manually to dismiss the keyboard before forwarding the key
        nativeBackKeyPressedPreIME();
        ((CYIActivity) getContext()).onKeyboardHidden();
        nativeOnKeyEvent(keyCode, keyValue, type, shiftKey, altKey, controlKey, metaKey);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        boolean result = false;

        // On Fire TV, back and Enter release are not intercepted here.
        if (!CYIDeviceTypeBridge.isFireTV())
        {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            {
                result = nativeBackKeyPressedPreIME();
                ((CYIActivity) getContext()).onKeyboardHidden();
            }

            // Consume the release of the ENTER key
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
            {
                result = true;
            }
        }

        boolean bIs10ft = CYIDeviceTypeBridge.isDeviceTV(mSurfaceView.getContext());

        // Key presses only from this point forward, and only for non-10ft devices
        if (event.getAction() != KeyEvent.ACTION_DOWN || bIs10ft)
            return result;

        // Fill out and forward all navigation and tabbing keys to the engine itself
        if (KeyEvent.KEYCODE_DPAD_DOWN  == keyCode  ||
            KeyEvent.KEYCODE_DPAD_UP    == keyCode  ||
            KeyEvent.KEYCODE_TAB        == keyCode  ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && keyCode >= KeyEvent.KEYCODE_DPAD_UP_LEFT && keyCode <= KeyEvent.KEYCODE_DPAD_DOWN_RIGHT ))
        {
            SendFocusKeyEvent(keyCode, event);
            result = true;
        }
        else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
        {
            // Check if at the beginning of text, otherwise do nothing, allow text navigation
            if (getSelectionStart() == 0 && getSelectionEnd() == 0)
            {
                SendFocusKeyEvent(keyCode, event);
                result = true;
            }
        }
        else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
        {
            // Check if at the end of text, otherwise do nothing, allow text navigation
            int length = getText().toString().length();
            if (getSelectionStart() == length && getSelectionEnd() == length)
            {
                SendFocusKeyEvent(keyCode, event);
                result = true;
            }
        }
        else if (KeyEvent.KEYCODE_ENTER == keyCode)
        {
            // Enter press runs the action saved by the last onCreateInputConnection.
            onEditorAction(mActionType);
            result = true;
        }

        return result;
    }

    /**
     * Editor actions are replayed as key presses on the surface. Action codes not listed below are
     * ignored.
     */
    @Override
    public void onEditorAction(int actionCode)
    {
        // Key events are sent to the surface to simulate the button press
        if(actionCode == EditorInfo.IME_ACTION_GO
           || actionCode == EditorInfo.IME_ACTION_DONE
           || actionCode == EditorInfo.IME_ACTION_SEARCH )
        {
            mSurfaceView.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

            boolean bShouldSendTabEvent = CYIDeviceTypeBridge.isDeviceTV(mSurfaceView.getContext());
            //on Fire TV, also send a tab event so the surface takes input focus to navigate further
            if(bShouldSendTabEvent && CYIDeviceTypeBridge.isFireTV()) {
                mSurfaceView.onKeyDown(KeyEvent.KEYCODE_TAB, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB, 0, KeyEvent.META_CTRL_ON));
            }
        }
        else if(actionCode == EditorInfo.IME_ACTION_NEXT)
        {
            //send a tab key so that focus moves to the next edit field
            mSurfaceView.onKeyDown(KeyEvent.KEYCODE_TAB, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB, 0, KeyEvent.META_CTRL_ON));
        }
        else if(actionCode == EditorInfo.IME_ACTION_PREVIOUS)
        {
            // Shift together with Ctrl on Tab moves focus backwards.
            mSurfaceView.onKeyDown(KeyEvent.KEYCODE_TAB, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB, 0, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
        }
    }

    native void nativeOnTextChanged(String text, int selEnd);
    native void nativeOnKeyEvent(int keyCode, int keyValue, int eventType, boolean shiftKey, boolean altKey, boolean controlKey, boolean metaKey);
    native void nativeOnSelectionChanged(int selEnd);
    native int nativeGetInputType();
    native int nativeGetActionType();
    native boolean nativeBackKeyPressedPreIME();
    native int nativeSynchronizeKeyboard(int[] maximumCharacterCount, int[] currentCursorPosition);
}
