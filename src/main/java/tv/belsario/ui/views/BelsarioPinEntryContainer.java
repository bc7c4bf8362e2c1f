/*
 * Lays out a horizontal row of PinDigitView children, one per PIN digit, with currentIndex marking
 * the next digit to fill. setPinLength adds the digit views. inputDigit writes at currentIndex,
 * advances it and moves the cursor. Once the last digit is filled, it passes the text of all
 * digits to the listener. deleteDigit steps back and clears the digit there, and reset clears
 * every digit and puts the cursor on the first one. In the layout editor, four digits are added so
 * the preview is not empty.
 */
package tv.belsario.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tv.belsario.utils.Logger;

/**
 * Belsario PIN entry layout.
 */
public class BelsarioPinEntryContainer extends LinearLayout {

    private static final String TAG = BelsarioPinEntryContainer.class
            .getSimpleName();
    /**
     * Ranges from 0 to the child count. When it equals the child count, every digit is filled and
     * no cursor is shown.
     */
    private int currentIndex = 0;
    private OnPinSubmittedListener listener;

    public BelsarioPinEntryContainer(Context context) {
        super(context);
        initView();
    }

    public BelsarioPinEntryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BelsarioPinEntryContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioPinEntryContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private PinDigitView getEntry(int index) {
        // Every child is cast to PinDigitView, so the container must hold only views added by
        // addEntry.
        return (PinDigitView) getChildAt(index);
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        if (isInEditMode()) {
            for (int i = 0; i < 4; i++) {
                addEntry();
            }
        }
    }

    private void addEntry() {
        // A weight of 1 on every digit, with wrap_content, splits the row's spare width equally
        // among the digits.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1);
        PinDigitView digit = new PinDigitView(getContext());
        digit.setLayoutParams(layoutParams);

        addView(digit);
    }

    private void refreshCursor() {
        // Hides all cursors first so that only the digit at currentIndex shows one. When the index
        // is past the last digit, none does.
        resetEntries();
        if (currentIndex < getChildCount()) {
            getEntry(currentIndex).showCursor();
        }
    }

    private void resetEntries() {
        for (int i = 0; i < getChildCount(); i++) {
            getEntry(i).hideCursor();
        }
    }

    /** Delete number at cursor postion */
    public void deleteDigit() {
        Logger.v(TAG, "Delete value | index: " + currentIndex + "/"
                + getChildCount());

        // Example with 4 digits all filled: currentIndex goes from 4 to 3, and digit 3 is cleared.
        // At index 0 it stays 0, and the first digit is cleared again.
        if (currentIndex > 0 && currentIndex <= getChildCount()) {
            currentIndex--;
        }

        // Guards an empty container, where there is no digit to clear.
        if (currentIndex >= 0 && currentIndex <= (getChildCount() - 1)) {
            getEntry(currentIndex).clearDigit();
        }

        refreshCursor();
    }

    /** Input number in next available position */
    public void inputDigit(int value) {
        Logger.v(TAG, "Input value | index: " + currentIndex + "/"
                + getChildCount());

        // Once all digits are filled, further input is ignored until deleteDigit or reset moves
        // the index back.
        if (currentIndex <= getChildCount() - 1) {
            getEntry(currentIndex).setText(String.valueOf(value));
            currentIndex++;

            refreshCursor();
            // Reached exactly once per fill, on the digit that makes the index equal the child
            // count. It calls the listener given to setOnEntryCompletedListener.
            if (currentIndex == getChildCount()) {
                Logger.v(TAG, "Submit! " + getPinCode());
                listener.onPinSubmitted(getPinCode());
            }
        }
    }

    /* Reset the view.*/
    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            getEntry(i).clearDigit();
            getEntry(i).hideCursor();
        }

        this.currentIndex = 0;
        refreshCursor();
    }

    public String getPinCode() {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            // Concatenates each digit's text in child order, left to right.
            buffer.append(getEntry(i).getText());
        }
        return buffer.toString();
    }

    public void setOnEntryCompletedListener(OnPinSubmittedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets PIN code length.
     *
     * @param count PIN code count
     */
    public void setPinLength(int count) {
        // Adds to any existing digits rather than replacing them. For example, setPinLength(4)
        // followed by setPinLength(2) leaves six digits.
        for (int i = 0; i < count; i++) {
            addEntry();
        }

        // A count of zero or less adds nothing and leaves the cursor as it was.
        if (count > 0) {
            refreshCursor();
        }
    }

    public interface OnPinSubmittedListener {
        void onPinSubmitted(String code);
    }
}
