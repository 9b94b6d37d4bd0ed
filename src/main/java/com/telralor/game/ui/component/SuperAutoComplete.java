/*
 * Turns AutoCompleteTextView into a picker. setItems fills a string adapter, initDropDown opens
 * the list on a tap, and performFiltering can ignore the typed text so the whole list stays
 * visible. Item clicks are routed to the item-selected listener, and setSelectedPosition writes an
 * item into the field without opening the list.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * A text field that offers a fixed list to pick from when tapped.
 */
public class SuperAutoComplete extends AutoCompleteTextView {
    private boolean showAllListAlways;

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
     * With this on, the list shows every item whatever the field holds.
     */
    public void setShowAllListAlways(boolean showAll) {
        showAllListAlways = showAll;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // An empty prefix makes ArrayAdapter's filter return every item, so the list never narrows
        // to what was typed.
        super.performFiltering(showAllListAlways ? "" : text, keyCode);
    }

    /**
     * The listener also hears of each item the user picks from the list.
     */
    @Override
    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener);
        // Replaces any item click listener set earlier; a pick from the drop-down then reaches the
        // same listener as a selection does.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, position, id);
            }
        });
    }

    /**
     * Shows the item at the position in the field, telling no listener.
     */
    public void setSelectedPosition(int position) {
        // Needs setItems to have run first so that the adapter exists; filter false keeps the
        // drop-down from opening for this text.
        setText((CharSequence) getAdapter().getItem(position), false);
    }

    /**
     * The items to pick from; values, when given, are what the items stand for.
     */
    public void setItems(String[] items, String[] values) {
        // Each call builds a fresh adapter, which drops the previous items.
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, items));
    }
}
