/*
 * Draws the rows of the history list. Each row is the layout given as resource, and its
 * android.R.id.text1 view shows the item's formatted value from getTxtVal1.
 */
package info.telrerel.timer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import info.telrerel.timer.util.CountTimerHistoryUtil;

import java.util.List;

public class CountTimerHistoryAdapter extends ArrayAdapter<CountTimerHistoryUtil> {
    private final int resource;

    public CountTimerHistoryAdapter(Context context, int resource, List<CountTimerHistoryUtil> list) {
        super(context, resource, list);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused when the list offers one. Inflating with attachToRoot false
        // applies the parent's layout params without adding the row to the parent twice.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView text1 = convertView.findViewById(android.R.id.text1);
        // The text is set on every call, so a reused row never keeps the previous item's value.
        text1.setText(getItem(position).getTxtVal1());
        return convertView;
    }
}
