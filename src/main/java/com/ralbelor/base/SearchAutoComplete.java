package com.ralbelor.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text field of the search dialogs; layouts name it com.ralbelor.base.SearchAutoComplete.
 */
public class SearchAutoComplete extends CustomAutoComplete {

    public SearchAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
