/*
 * Looks up every view of a routine row once, in the constructor, so that an adapter rebinding the
 * holder can set texts, icon, card colour and tick state without searching the layout again.
 * RoutineClickListener hands icon on as the shared view and uses cardView and checkBox to toggle
 * today's tick.
 */
package app.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.privifen.simpleroutine.R;

/**
 * The views of one routine_layout row. todayView is the tick control that holds checkBox.
 */
public final class RoutineViewHolder extends RecyclerView.ViewHolder {
    public final MaterialCardView cardView;
    public final ImageView icon;
    public final TextView titleView;
    public final TextView startView;
    public final TextView endView;
    public final TextView detailView;
    public final View todayView;
    public final CheckBox checkBox;

    public RoutineViewHolder(View itemView) {
        super(itemView);
        this.cardView = itemView.findViewById(R.id.card_routine);
        this.icon = itemView.findViewById(R.id.iv_routine);
        this.titleView = itemView.findViewById(R.id.tv_title_routine);
        this.startView = itemView.findViewById(R.id.tv_start_routine);
        this.endView = itemView.findViewById(R.id.tv_end_routine);
        this.detailView = itemView.findViewById(R.id.tv_detail_routine);
        // A view missing from the inflated layout leaves its field null, so the row layout must
        // contain all eight ids.
        this.todayView = itemView.findViewById(R.id.fl_today_routine);
        this.checkBox = itemView.findViewById(R.id.cb_routine);
    }
}
