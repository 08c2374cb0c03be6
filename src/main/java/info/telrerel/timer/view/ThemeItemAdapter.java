/*
 * Draws each ThemeCardItem as a card. The card background, a primary swatch and an accent swatch
 * take the item's three colours, and the theme name is written in the accent colour. The row
 * layout comes from the resource given to the constructor and must contain the themeCard,
 * themePrimary, themeAccent and themeName views.
 */
package info.telrerel.timer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import info.telrerel.timer.R;
import info.telrerel.timer.util.ThemeCardItem;

import java.util.List;

public class ThemeItemAdapter extends ArrayAdapter<ThemeCardItem> {
    private final int resource;

    public ThemeItemAdapter(Context context, int resource, List<ThemeCardItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused. Every colour and the text are set again on each call, so a
        // reused card never shows the previous theme.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ThemeCardItem item = getItem(position);
        Context context = getContext();
        // Items store resource ids, so each one is resolved here with ContextCompat.getColor
        // against the adapter's context.
        convertView.findViewById(R.id.themeCard)
                .setBackgroundColor(ContextCompat.getColor(context, item.getColorBackground()));
        convertView.findViewById(R.id.themePrimary)
                .setBackgroundColor(ContextCompat.getColor(context, item.getColorPrimary()));
        convertView.findViewById(R.id.themeAccent)
                .setBackgroundColor(ContextCompat.getColor(context, item.getColorAccent()));
        TextView name = convertView.findViewById(R.id.themeName);
        name.setText(item.getText2());
        name.setTextColor(ContextCompat.getColor(context, item.getColorAccent()));
        return convertView;
    }
}
