/*
 * Fills a dialog list with text labels and shows a matching icon at the start of each row, reusing
 * the platform dialog item layout and only adding the drawable and its padding in getView.
 */
package com.valvania.clipboardmaster;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class IconArrayAdapter extends ArrayAdapter<String>
{
    /**
     * Parallel to the labels: icon at index i goes with label i, so it must have at least as many
     * entries.
     */
    private List<Integer> icons;

    public IconArrayAdapter(final Context context, final String[] labels, final Integer[] icons)
    {
        super(context, android.R.layout.select_dialog_item, labels);

        this.icons = Arrays.asList(icons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = super.getView(position, convertView, parent);

        TextView textView = (TextView)v.findViewById(android.R.id.text1);

        // On API 17 and later the relative form puts the icon on the start side, which is the
        // right side in right-to-left locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icons.get(position), 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
        }

        // 12 dp converted to pixels for the screen density, e.g. 24 px at density 2.0.
        textView.setCompoundDrawablePadding(
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        12,
                        getContext().getResources().getDisplayMetrics()
                )
        );

        return v;
    }
}
