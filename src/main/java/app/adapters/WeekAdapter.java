/*
 * Builds a dropdown list of days in which each row's checkbox reflects and toggles that day's
 * membership in a shared selectedDays list. Tapping a row flips the checkbox, adds or removes the
 * day, and reports the whole list through onWeekChanged. The row's button asks the listener to
 * close the dropdown. Each row is freshly inflated and then handed to ArrayAdapter.getView as its
 * convertView.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;

import app.ViewIds;
import app.listeners.SelectionListener;

import java.util.List;

public final class WeekAdapter extends ArrayAdapter<String> {
    public final int layoutResId;
    public final List<String> items;
    public List<String> selectedDays;
    public final SelectionListener listener;

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated every call, so no checkbox state
        // carries over from another row.
        View inflate = LayoutInflater.from(getContext()).inflate(this.layoutResId, null);
        final String item = this.items.get(position);
        final CheckBox checkBox = inflate.findViewById(ViewIds.cb_week_layout);
        Button button = inflate.findViewById(ViewIds.btn_week_layout);
        if (this.selectedDays.contains(item)) {
            checkBox.setChecked(true);
        }
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                checkBox.setChecked(!checkBox.isChecked());
                if (checkBox.isChecked()) {
                    // The list is changed in place, so the caller holding the same list sees the
                    // change.
                    WeekAdapter.this.selectedDays.add(item);
                } else {
                    // remove(Object) drops only the first matching entry.
                    WeekAdapter.this.selectedDays.remove(item);
                }
                WeekAdapter.this.listener.onWeekChanged(WeekAdapter.this.selectedDays);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                WeekAdapter.this.listener.dismissWeekDropdown();
            }
        });
        // ArrayAdapter reuses the passed row and sets the text of the view with textViewResourceId
        // to the item.
        return super.getView(position, inflate, parent);
    }

    /**
     * resource serves both as ArrayAdapter's layout and as the row inflated in getView. weekList
     * is kept by reference, not copied.
     */
    public WeekAdapter(Context context, int resource, int textViewResourceId, List<String> data, List<String> weekList, SelectionListener selectionListener) {
        super(context, resource, textViewResourceId, data);
        this.layoutResId = resource;
        this.items = data;
        this.selectedDays = weekList;
        this.listener = selectionListener;
    }
}
