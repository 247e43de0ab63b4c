/*
 * An AutoCompleteTextView that shows its suggestions only while it has focus and enough text, asks
 * for the soft keyboard when its window gains focus in portrait, and can cancel a Dialog
 * registered through setHostDialog.
 */
package com.ralbelor.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

public class CustomAutoComplete extends AutoCompleteTextView{
    
    public static String LOG_TAG = CustomAutoComplete.class.getSimpleName();
    
    /**
     * The dialog hosting this view, cancelled by cancelDialog().
     */
    protected Dialog mDialog;

    public CustomAutoComplete(Context context) {
        super(context);
    }

    public CustomAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Replaces the default handling. Nothing happens while the window is GONE. Suggestions appear
     * only when there are results, the text meets the filter threshold, and both the view and its
     * window have focus. The list is dismissed only when the text falls below the threshold, so
     * with zero results but enough text the drop-down stays as it was.
     */
    @Override
    public void onFilterComplete(int count) {
        
        if (getWindowVisibility() == View.GONE) {
            return;
        }
        
        if (count > 0 && enoughToFilter()) {
            if (hasFocus() && hasWindowFocus()) {
                showDropDown();
            }
        } else if (!enoughToFilter()) {
            dismissDropDown();
        }
    }
    
    /**
     * The keyboard is requested only when the window gains focus, and never in landscape.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        boolean horizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (hasWindowFocus && !horizontal) { // don't do this in landscape mode.
            ((InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
        }
    }
    
    /**
     * Sets the dialog hosting this view.
     */
    public void setHostDialog(Dialog dialog){
        mDialog = dialog;
    }
    
    /**
     * Calls AutoCompleteTextView's dismiss
     */
    @Override
    public void dismissDropDown() {
        super.dismissDropDown();
    }
    
    /**
     * @return whether the text is empty after trimming
     */
    private boolean isEmpty() {
        return TextUtils.getTrimmedLength(getText()) == 0;
    }
    
    /**
     * Cancels the calling Dialog
     */
    public void cancelDialog(){
        // Does nothing until a host dialog has been set.
        if (mDialog != null ){
            mDialog.cancel();
        }
    }

    /**
     * Never consumes the key event.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        
        return false;
    }
}
