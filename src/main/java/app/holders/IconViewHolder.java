/*
 * Looks up an icon item's single image view once, when the holder is made, so that binding never
 * searches the layout again.
 */
package app.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privifen.simpleroutine.R;

public final class IconViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;

    public IconViewHolder(View itemView) {
        super(itemView);
        this.icon = itemView.findViewById(R.id.iv_icon_item);
    }
}
