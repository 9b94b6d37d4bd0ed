package com.telralor.game.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * A text field that offers a fixed list to pick from when tapped.
 */
public class SuperAutoComplete extends AutoCompleteTextView {

    public SuperAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A tap opens the whole list, whatever the field holds.
     */
    public void initDropDown() {
        setThreshold(0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    /**
     * The items to pick from; values, when given, are what the items stand for.
     */
    public void setItems(String[] items, String[] values) {
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, items));
    }
}
