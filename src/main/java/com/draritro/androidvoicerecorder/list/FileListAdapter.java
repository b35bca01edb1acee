/*
 * Binds Recording names to rows of a layout the caller supplies, reusing convertView when one is
 * given. Every bind rewrites the name, the bold style and the tag and listener of the four
 * buttons, so a recycled row never keeps another position's state. The shared listener can tell
 * rows apart only by that Integer tag.
 */
package com.draritro.androidvoicerecorder.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draritro.androidvoicerecorder.R;

import java.util.ArrayList;

/**
 * Rows of recordings. Each row's buttons carry the row position as their tag and send their clicks
 * to the given listener. The row of currentFile, the clip just recorded, is shown in bold.
 */
public class FileListAdapter extends ArrayAdapter<Recording> {
    /**
     * Every one of these ids must exist in the layout, since getView calls setTag on each view it
     * finds without a null check.
     */
    private static final int[] BUTTONS = {R.id.imgPlayPause, R.id.imgShare, R.id.imgRename, R.id.imgDelete};
    private final int layout;
    private final View.OnClickListener listener;
    private final String currentFile;

    public FileListAdapter(Context context, int layout, ArrayList<Recording> files, View.OnClickListener listener, String currentFile) {
        super(context, layout, files);
        this.layout = layout;
        this.listener = listener;
        this.currentFile = currentFile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        String name = getItem(position).getName();
        TextView txtName = row.findViewById(R.id.txtName);
        txtName.setText(name);
        // Both styles are set explicitly so that a recycled bold row returns to normal.
        txtName.setTypeface(null, name.equals(currentFile) ? Typeface.BOLD : Typeface.NORMAL);
        for (int id : BUTTONS) {
            View button = row.findViewById(id);
            // The position is autoboxed to an Integer, which the listener can read back to find
            // the recording.
            button.setTag(position);
            button.setOnClickListener(listener);
        }
        return row;
    }
}
