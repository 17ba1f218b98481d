/*
 * Shows a list of drawable resource ids as a RecyclerView of icons. Each row inflates the icon
 * dialog item layout and displays its id's image. When a row is tapped, an IconClickListener hands
 * that id to the DropdownListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.holders.IconViewHolder;
import app.listeners.DropdownListener;

import com.privifen.simpleroutine.R;

import java.util.List;

public final class IconAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Drawable resource ids passed straight to setImageResource. The caller's list is stored, not
     * copied.
     */
    public final List<Integer> icons;
    public final DropdownListener listener;

    @Override
    public int getItemCount() {
        return this.icons.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.icon_dialog_item, viewGroup, false);
        return new IconViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        IconViewHolder iconViewHolder = (IconViewHolder) viewHolder;
        iconViewHolder.icon.setImageResource(this.icons.get(position));
        // A new listener is made on each bind and captures the bind-time position. The id is
        // looked up only at click time.
        iconViewHolder.itemView.setOnClickListener(new IconClickListener(this, position));
    }

    public IconAdapter(Context context2, List<Integer> list, DropdownListener dropdownListener) {
        this.context = context2;
        this.icons = list;
        this.listener = dropdownListener;
    }
}
