/*
 * Autocomplete text field that, while it holds text, turns the back key into closing the soft
 * keyboard and showing the suggestion list instead of passing the key on.
 */
package de.ralvolin.app.startpage.startdestination;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = findFocus();
        if (getText().toString().equals("")){ //checks if search is empty
            return super.onKeyPreIme(keyCode, event);
        }
        // Returning true consumes the back key so it is handled no further; an empty field falls
        // through to the default handling above.
        if (keyCode ==  KeyEvent.KEYCODE_BACK && v != null) {
            imm.hideSoftInputFromWindow(findFocus().getWindowToken(), 0);
            this.clearFocus();
            this.showDropDown();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
