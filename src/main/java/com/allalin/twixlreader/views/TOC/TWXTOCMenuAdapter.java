/*
 * Shows table-of-contents entries as a RecyclerView list, where each row has a bold title, a
 * subtitle, a Picasso-loaded image and a faint divider. setMenuItems swaps in the list and the
 * listener and refreshes every row. onCreateViewHolder inflates a row and passes the current
 * colour and listener to a MenuViewHolder, which styles the row once. onBindViewHolder then fills
 * the row for a position. A tap reports the row's title text and the position that was stored as a
 * tag on that text view.
 */
package com.allalin.twixlreader.views.TOC;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.views.base.TWXTopCropImageView;

import java.util.ArrayList;
import java.util.List;

public final class TWXTOCMenuAdapter extends RecyclerView.Adapter<TWXTOCMenuAdapter.MenuViewHolder> {

    private Context context;

    /**
     * Each holder reads this only when it is created, so a new colour reaches rows created
     * afterwards, not rows already built.
     */
    private int foregroundColor;

    /**
     * Starts empty so that getItemCount returns 0 before setMenuItems is called.
     */
    private List<TWXTOCMenuItem> menuItems = new ArrayList<>();

    private MenuItemSelectedListener menuItemSelectedListener;

    public TWXTOCMenuAdapter(Context context) {
        this.context = context;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    /**
     * The list is kept by reference. Like the colour, the listener is read only when new holders
     * are created.
     */
    public void setMenuItems(List<TWXTOCMenuItem> menuItems, MenuItemSelectedListener menuItemSelectedListener) {
        this.menuItems = menuItems;
        this.menuItemSelectedListener = menuItemSelectedListener;
        this.notifyDataSetChanged();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.menu_toc_item_cell, parent, false);
        return new MenuViewHolder(foregroundColor, menuItemSelectedListener, v);
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, final int position) {
        final TWXTOCMenuItem menuItem = this.menuItems.get(position);
        holder.textView.setText(menuItem.getTitle());
        // The click handler in MenuViewHolder reads the position back from this tag, and rebinding
        // a recycled row overwrites it with the row's new position.
        holder.textView.setTag(R.integer.TAG_POSITION_ID, position);
        holder.subtitleView.setText(menuItem.getSubTitle());

        // Picasso loads the image asynchronously into the row's image view.
        Picasso.with(this.context).load(menuItem.getImagePath()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return this.menuItems.size();
    }

    public interface MenuItemSelectedListener {
        void menuItemSelected(String title, int position);
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relLayout;

        public TextView textView;
        public TextView subtitleView;

        public TWXTopCropImageView imageView;

        public View divider;

        public MenuViewHolder(final int foregroundColor,
                                final MenuItemSelectedListener menuItemSelectedListener, final View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Title and position both come from the title view at tap time, so they
                    // reflect the most recent bind of this row.
                    menuItemSelectedListener.menuItemSelected(textView.getText().toString(),
                            (Integer)textView.getTag(R.integer.TAG_POSITION_ID));
                }
            });
            this.relLayout = v.findViewById(R.id.menuRelativeLayout);

            this.textView = v.findViewById(R.id.menuTextview);
            this.textView.setTextColor(foregroundColor);
            this.textView.setTypeface(null, Typeface.BOLD);

            this.subtitleView = v.findViewById(R.id.menuSubtitleview);
            this.subtitleView.setTextColor(foregroundColor);
            this.subtitleView.setTypeface(null, Typeface.NORMAL);

            this.imageView = v.findViewById(R.id.menuImage);
            this.imageView.setBackgroundColor(Color.WHITE);

            this.divider = v.findViewById(R.id.menuDivider);

            // If setting the foreground colour throws, the divider falls back to white. In both
            // cases it is then drawn at 25% opacity.
            try {
                this.divider.setBackgroundColor(foregroundColor);
            }
            catch (Throwable t) {
                this.divider.setBackgroundColor(Color.WHITE);
            }

            this.divider.setAlpha(0.25f);
        }
    }
}
