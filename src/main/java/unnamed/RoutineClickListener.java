/*
 * Picks its behaviour by kind on each tap: kind 0 only forwards the tap, and any other kind
 * toggles the row's check box itself and saves the change.
 */
package unnamed;

import android.view.View;

import app.adapters.RoutineAdapter;
import app.holders.RoutineViewHolder;

import com.simpleroutine.app.model.RoutineData;

/**
 * Click on a routine row. Kind 0 hands the routine and its icon to the adapter's listener, which
 * opens the routine's dialog; kind 1 ticks or unticks today's routine and keeps the ticked ids in
 * the adapter's checklist set.
 */
public final class RoutineClickListener implements View.OnClickListener {
    public final int kind;
    public final RoutineAdapter adapter;
    public final RoutineData routineData;
    public final RoutineViewHolder holder;

    public RoutineClickListener(int kind, RoutineAdapter adapter, RoutineData routineData, RoutineViewHolder holder) {
        this.kind = kind;
        this.adapter = adapter;
        this.routineData = routineData;
        this.holder = holder;
    }

    /**
     * Builds the same listener as the other constructor; only the order of holder and routine is
     * swapped.
     */
    public RoutineClickListener(int kind, RoutineAdapter adapter, RoutineViewHolder holder, RoutineData routineData) {
        this(kind, adapter, routineData, holder);
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 0) {
            this.adapter.listener.onRoutineSelected(this.routineData, this.holder.icon);
            return;
        }
        // The tick is flipped by code, and updateCardColor runs after the flip so the card matches
        // the new state.
        this.holder.checkBox.setChecked(!this.holder.checkBox.isChecked());
        this.adapter.updateCardColor(this.holder.cardView);
        if (this.holder.checkBox.isChecked()) {
            // Ids are kept as strings because the set is saved with putStringSet. Adding an id
            // that is already present, or removing one that is absent, leaves the set as it was.
            this.adapter.checkedCopy.add(String.valueOf(this.routineData.id));
        } else {
            this.adapter.checkedCopy.remove(String.valueOf(this.routineData.id));
        }
        // apply() stores the whole set under "checklist" in the background after every tap.
        this.adapter.editor.putStringSet("checklist", this.adapter.checkedCopy).apply();
    }
}
