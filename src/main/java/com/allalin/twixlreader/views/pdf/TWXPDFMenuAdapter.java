/*
 * Backs a RecyclerView menu of PDF entries; each row shows a bold title, a thumbnail of the item's
 * page and a faint divider. Set the colour and listener before rows are created, because each
 * holder captures them when it is built. setMenuItems sets the listener and replaces the whole
 * list. Each bound title carries its position as a tag, which the row's click handler reads back
 * to pass the title and position to the listener.
 */
package com.allalin.twixlreader.views.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.kits.TWXPDFKit;
import com.allalin.twixlreader.views.base.TWXTopCropImageView;

import java.util.ArrayList;
import java.util.List;

public final class TWXPDFMenuAdapter extends RecyclerView.Adapter<TWXPDFMenuAdapter.MenuViewHolder> {
    /**
     * Starts empty, so getItemCount returns zero until setMenuItems is called.
     */
    private List<TWXPDFMenuItem> menuItems = new ArrayList<>();
    private Context context;

    private MenuItemSelectedListener menuItemSelectedListener;
    /**
     * Read only when a holder is created; changing it later does not recolour rows that already
     * exist.
     */
    private int foregroundColor;

    public TWXPDFMenuAdapter(Context context) {
        this.context = context;
    }

    public void setForegroundColor(int color) {
        this.foregroundColor = color;
    }

    public void setMenuItems(List<TWXPDFMenuItem> menuItems, MenuItemSelectedListener menuItemSelectedListener) {
        this.menuItems = menuItems;
        this.menuItemSelectedListener = menuItemSelectedListener;
        notifyDataSetChanged();
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relLayout;
        public TWXTopCropImageView imageView;
        public TextView textView;
        public View divider;

        public MenuViewHolder(final int foregroundColor, final MenuItemSelectedListener menuItemSelectedListener, View v) {
            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the title and position from the views at click time, so a reused
                    // holder reports the item it was last bound to.
                    menuItemSelectedListener.menuItemSelected(textView.getText().toString(), (Integer)textView.getTag(R.integer.TAG_POSITION_ID));
                }
            });

            relLayout = v.findViewById(R.id.menuRelativeLayout);

            textView = v.findViewById(R.id.menuTextview);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(foregroundColor);

            imageView = v.findViewById(R.id.menuImage);
            imageView.setBackgroundColor(Color.WHITE);

            divider = v.findViewById(R.id.menuDivider);

            try {
                divider.setBackgroundColor(foregroundColor);
            } catch (Throwable e) {
                divider.setBackgroundColor(Color.WHITE);
            }
            // The divider shows the foreground colour, or white, at a quarter opacity.
            divider.setAlpha(0.25f);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.menu_toc_item_cell, parent, false);

        return new MenuViewHolder(foregroundColor, menuItemSelectedListener, v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        TWXPDFMenuItem item = menuItems.get(position);
        holder.textView.setText(item.getTitle());
        // The position tag is reset on every bind because holders are reused for other positions.
        holder.textView.setTag(R.integer.TAG_POSITION_ID, position);
        // A thumbnail of the item's page is fetched on every bind, on the thread that calls
        // onBindViewHolder.
        Bitmap thumbnail = TWXPDFKit.getThumbnail(item.getPdfPath(), item.getPageIndex(), 100.0f, context);
        holder.imageView.setImageBitmap(thumbnail);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    public interface MenuItemSelectedListener {
        void menuItemSelected(String title, int position);
    }
}
