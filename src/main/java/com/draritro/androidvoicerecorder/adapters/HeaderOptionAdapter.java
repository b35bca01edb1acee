/*
 * Feeds a single-choice list that previews every font. The base adapter inflates each row and
 * holds the font names from arrayFonts. getView then replaces the row text with the header and
 * sets the row's typeface from assets/fonts/<name>.ttf.
 */
package com.draritro.androidvoicerecorder.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.draritro.androidvoicerecorder.MyApplication;
import com.draritro.androidvoicerecorder.R;

/**
 * A row for each font in arrayFonts, in array order, showing the header in that font, with the
 * saved font checked.
 */
public class HeaderOptionAdapter extends ArrayAdapter<String> {
    private final String header;
    /**
     * Read once at construction, so a choice saved while the list is shown does not appear until a
     * new adapter is built.
     */
    private final int selected;

    public HeaderOptionAdapter(Context context, String header) {
        super(context, android.R.layout.simple_list_item_single_choice, context.getResources().getStringArray(R.array.arrayFonts));
        this.header = header;
        selected = MyApplication.preferences.getInt("selectedfontindex", 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        row.setText(header);
        // A typeface is loaded from assets on every bind, recycled rows included.
        row.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getItem(position) + ".ttf"));
        // Set on every call because a recycled row keeps its previous check state.
        row.setChecked(position == selected);
        return row;
    }
}
