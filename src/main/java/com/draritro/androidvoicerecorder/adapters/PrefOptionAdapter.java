/*
 * Lists the options for one recording preference in a single-choice list. arrayOf maps the key to
 * its string array, the base adapter shows the entries, and getView checks the row whose position
 * equals the saved int. Positions, not values, are what gets saved, and MainActivity reads them
 * back that way.
 */
package com.draritro.androidvoicerecorder.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.draritro.androidvoicerecorder.MyApplication;
import com.draritro.androidvoicerecorder.R;

/**
 * The entries of the array behind a preference key, in array order, with the saved position
 * checked.
 */
public class PrefOptionAdapter extends ArrayAdapter<String> {
    private final int selected;

    public PrefOptionAdapter(Context context, String key) {
        super(context, android.R.layout.simple_list_item_single_choice, context.getResources().getStringArray(arrayOf(key)));
        selected = MyApplication.preferences.getInt(key, 0);
    }

    private static int arrayOf(String key) {
        switch (key) {
            case "prefaudiochannel":
                return R.array.arrayAudioChannel;
            case "prefaudiosamplerate":
                return R.array.arrayAudioSampleRate;
            default:
                // Any other key, prefaudiosource included, falls back to the source array, so an
                // unknown key still gets a list.
                return R.array.arrayAudioSource;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        // Set for every row, checked or not, because a recycled row may arrive already checked.
        row.setChecked(position == selected);
        return row;
    }
}
