/*
 * Click handler for one icon row. At click time it reads the id at its stored position from the
 * adapter's list and passes it to the adapter's listener via onIconSelected.
 */
package app.adapters;

import android.view.View;

public final class IconClickListener implements View.OnClickListener {
    public final IconAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        this.adapter.listener.onIconSelected(this.adapter.icons.get(this.position));
    }

    public IconClickListener(IconAdapter iconAdapter, int position) {
        this.adapter = iconAdapter;
        this.position = position;
    }
}
