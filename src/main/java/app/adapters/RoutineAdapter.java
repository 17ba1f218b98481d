package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppSettings;
import com.simpleroutine.app.model.RoutineData;
import app.holders.RoutineViewHolder;
import app.listeners.RoutineActionListener;

import com.google.android.material.card.MaterialCardView;
import com.privifen.simpleroutine.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * Lists routines and tracks which of today's routines are ticked in the "checklist" string set of
 * the "Settings" preferences.
 */
public final class RoutineAdapter extends RecyclerView.Adapter {
    public final Set<String> checked;
    /**
     * The set written back to preferences. Entries are routine ids as strings.
     */
    public final Set<String> checkedCopy;
    public final Context context;
    public final SharedPreferences.Editor editor;
    public final RoutineActionListener listener;
    public final SharedPreferences preferences;
    public final List<RoutineData> routines;

    @Override
    public int getItemCount() {
        return this.routines.size();
    }

    public final void removeRoutine(RoutineData routineData) {
        // The index has to be taken before the list removal, while the routine is still in the
        // list.
        int indexOf = this.routines.indexOf(routineData);
        // notify the adapter's observers that one item at indexOf was removed
        notifyItemRangeRemoved(indexOf, 1);
        this.routines.remove(routineData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.routine_layout, viewGroup, false);
        return new RoutineViewHolder(inflate);
    }

    /**
     * Switches the card between two colours per theme. In dark mode it is cardColorDark unless
     * already so, then colorTop. In light mode it is white unless already so, then colorAccent.
     */
    public final void updateCardColor(MaterialCardView materialCardView) {
        int i;
        if (AppSettings.darkMode) {
            if (!Objects.equals(materialCardView.getCardBackgroundColor(), ColorStateList.valueOf(this.context.getColor(R.color.cardColorDark)))) {
                i = this.context.getColor(R.color.cardColorDark);
            } else {
                i = this.context.getColor(R.color.colorTop);
            }
        } else if (!Objects.equals(materialCardView.getCardBackgroundColor(), ColorStateList.valueOf(Color.WHITE))) {
            materialCardView.setCardBackgroundColor(Color.WHITE);
            return;
        } else {
            i = this.context.getColor(R.color.colorAccent);
        }
        materialCardView.setCardBackgroundColor(i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final RoutineViewHolder routineViewHolder = (RoutineViewHolder) viewHolder;
        final RoutineData routineData = this.routines.get(position);
        routineViewHolder.icon.setImageResource(routineData.icon);
        routineViewHolder.titleView.setText(routineData.title);
        routineViewHolder.startView.setText(routineData.startTime);
        routineViewHolder.endView.setText(routineData.endTime);
        routineViewHolder.detailView.setText(routineData.description);
        String day = routineData.week;
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // "EEEE" in English gives the full weekday name as R.array.weeks holds it, so it matches
        // routineData.week whatever the device's language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String format = simpleDateFormat.format(instance.getTime());
        if (Objects.equals(day, format)) {
            routineViewHolder.todayView.setVisibility(View.VISIBLE);
            // A row can come back bound to another routine, so its tick and card colour switch
            // only where they differ from this routine's entry in the set.
            if (this.checkedCopy.contains(String.valueOf(routineData.id)) != routineViewHolder.checkBox.isChecked()) {
                routineViewHolder.checkBox.setChecked(!routineViewHolder.checkBox.isChecked());
                updateCardColor(routineViewHolder.cardView);
            }
        } else {
            // INVISIBLE keeps the row layout steady. A tick only lasts for its
            // routine's day, so binding a routine of another day clears its id and saves the set.
            routineViewHolder.todayView.setVisibility(View.INVISIBLE);
            this.checkedCopy.remove(String.valueOf(routineData.id));
            this.editor.putStringSet("checklist", this.checkedCopy).apply();
        }
        routineViewHolder.itemView.setOnClickListener(new unnamed.RoutineClickListener(0, this, routineData, routineViewHolder));
        routineViewHolder.todayView.setOnClickListener(new unnamed.RoutineClickListener(1, this, routineViewHolder, routineData));
    }

    public RoutineAdapter(Context context2, List<RoutineData> list, RoutineActionListener routineActionListener) {
        this.context = context2;
        this.routines = list;
        this.listener = routineActionListener;
        // When the key is absent an empty set is used, so nothing starts ticked.
        this.preferences = context2.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
        this.checked = this.preferences.getStringSet("checklist", new LinkedHashSet<>());
        this.checkedCopy = new LinkedHashSet<>(this.checked);
    }
}
