/*
 * Builds and fills the rows of a RecyclerView that lists TWXProject records from a RealmResults,
 * with two geometries picked by the isTablet flag given at construction: square grid cells on
 * tablets, full-width 80-unit rows on phones. onCreateViewHolder builds each cell in code as a
 * RelativeLayout holding an image, a bold title, a gray subtitle and, on phones only, a thin
 * separator, and tags the first three with resource ids. MyViewHolder finds those children again
 * by the same ids, and onBindViewHolder fills them from the project at the bound position.
 * updateProjects swaps the list reference without any notify call, so a redraw is left to the
 * caller.
 */
package com.allalin.twixlreader.views.project;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.base.TWXBoldLabel;
import com.allalin.twixlreader.views.base.TWXBorderView;
import com.allalin.twixlreader.views.base.TWXLabel;

import io.realm.RealmResults;

/**
 * Renders the list of projects in the library.
 */
public final class TWXProjectsCollectionViewAdapter extends RecyclerView.Adapter<TWXProjectsCollectionViewAdapter.MyViewHolder> {

    /**
     * Backing list read by position in onBindViewHolder; it may be null, in which case
     * getItemCount reports zero rows.
     */
    private RealmResults<TWXProject> projects;                             // projects that can be shown in the library
    /**
     * Used to construct every child view and as the Picasso context, so it must outlive the
     * adapter's use.
     */
    Context context;
    /**
     * Fixed for the adapter's lifetime; it selects every size and margin branch in
     * onCreateViewHolder.
     */
    private boolean isTablet;
    /**
     * Base spacing unit that is multiplied and passed to the TWXPixelKit scaled helpers. With 8,
     * the phone image is 80 - 16 = 64 units square.
     */
    private int padding = 8;

    public TWXProjectsCollectionViewAdapter(RealmResults<TWXProject> projects, Context context, boolean isTablet) {
        this.projects = projects;
        this.context = context;
        this.isTablet = isTablet;
    }

    /**
     * Replaces the list of projects, e.g. when projects are added in the background.
     *
     * @param updatedProjects The updated list of projects.
     */
    public void updateProjects(RealmResults<TWXProject> updatedProjects) {
        // Only the reference changes here, and the RecyclerView is not notified.
        this.projects = updatedProjects;
    }

    ////////////////////////////////
    // RecyclerViewAdapter
    ////////////////////////////////

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Root view of one cell. Its children are positioned only through RelativeLayout margins
        // and rules, not relative to each other.
        RelativeLayout rl = new RelativeLayout(context);

        // Set the pixel-perfect layout size.
        if (isTablet) {
            // Square cell a quarter of the portrait screen width wide. For example, a width of
            // 1200 gives 300 x 300. The outer size uses the raw width, while the children use the
            // scaled-pixel variant.
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                    TWXDeviceKit.getScreenWidthPortrait(context) / 4,
                    TWXDeviceKit.getScreenWidthPortrait(context) / 4
            );
            rl.setLayoutParams(lParams);
        } else {
            // Full portrait width by 80 scaled pixels, which the phone margins below are built to
            // fit.
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                    TWXDeviceKit.getScreenWidthPortrait(context),
                    TWXPixelKit.scaledPixel(80, context)
            );
            rl.setLayoutParams(lParams);
        }

        ImageView imageView = new ImageView(context);
        // This id, together with my_title and my_subtitle, must match the lookups in MyViewHolder,
        // or those fields stay null.
        imageView.setId(R.id.my_image_view);
        if (isTablet) {
            // With padding 8 and a quarter width of 300, the image is 284 wide and 188 high before
            // scaling.
            float width = TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context) / 4 - padding * 2;
            float height = TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context) / 4 - padding * 14;

            RelativeLayout.LayoutParams layoutParams = TWXPixelKit.layoutWithScaledSize(width, height, context);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The second margin value is 32, so the image spans 32 to 32 + (quarter - 112) =
            // quarter - 80 on that axis.
            TWXPixelKit.setScaledMargins(layoutParams, padding, padding * 4, 0, 0, context);
            imageView.setLayoutParams(layoutParams);
        } else {
            // 64 units, leaving 8 on each side of the 80-unit row.
            float size = 80 - padding * 2;

            RelativeLayout.LayoutParams layoutParams = TWXPixelKit.layoutWithScaledSize(size, size, context);
            // An offset of 8 and 8 puts the 64-unit image between 8 and 72, inside the row.
            TWXPixelKit.setScaledMargins(layoutParams, padding, padding, 0, 0, context);
            imageView.setLayoutParams(layoutParams);
        }

        TWXBoldLabel titleLabel = new TWXBoldLabel(context, "");
        titleLabel.setId(R.id.my_title);
        titleLabel.setMaxLines(1);
        titleLabel.setSingleLine(true);
        // Middle ellipsis keeps both the start and the end of a long name visible on its single
        // line.
        titleLabel.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleLabel.setGravity(Gravity.CENTER);
        if (isTablet) {
            RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The second margin value is quarter - 56, which is 24 units past the image's far edge
            // at quarter - 80. With a quarter of 300, that is 244.
            TWXPixelKit.setScaledMargins(titleLayoutParams, padding, TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context) / 4 - padding * 7, padding, 0, context);
            titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleLabel.setLayoutParams(titleLayoutParams);
        } else {
            // Overrides the CENTER gravity set above, so phone text is left-aligned and vertically
            // centred.
            titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // First margin 88 clears the image ending at 72 by 16 units, and second margin 16
            // places the title near the top of the row.
            TWXPixelKit.setScaledMargins(titleLayoutParams, padding + 80, padding * 2, 0, 0, context);
            titleLabel.setLayoutParams(titleLayoutParams);
        }

        TWXLabel subtitleLabel = new TWXLabel(context, "");
        subtitleLabel.setId(R.id.my_subtitle);
        // Subtitle text is 0.9 times the font kit's scaled base size.
        subtitleLabel.setTextSize(TWXFontKit.scaledFontSize(0.9f));
        subtitleLabel.setTextColor(Color.GRAY);
        subtitleLabel.setMaxLines(1);
        subtitleLabel.setSingleLine(true);
        subtitleLabel.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        subtitleLabel.setGravity(Gravity.CENTER);
        if (isTablet) {
            RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Second margin quarter - 32 sits 24 units past the title's offset, mirroring the
            // phone spacing.
            TWXPixelKit.setScaledMargins(subtitleLayoutParams, padding, TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context) / 4 - padding * 4, padding, 0, context);
            subtitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            subtitleLabel.setLayoutParams(subtitleLayoutParams);
        } else {
            subtitleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Same 88 indent as the title, with a second margin of 40, which is 24 below the
            // title's 16.
            TWXPixelKit.setScaledMargins(subtitleLayoutParams, padding + 80, padding * 5, 0, 0, context);
            subtitleLabel.setLayoutParams(subtitleLayoutParams);
        }

        // Views are added in this order, so later ones, including the separator, draw above
        // earlier ones.
        rl.addView(imageView);
        rl.addView(titleLabel);
        rl.addView(subtitleLabel);

        // Only the list layout gets a divider. Tablet grid cells have none.
        if (!isTablet) {
            TWXBorderView separatorView = new TWXBorderView(context);
            separatorView.setBackgroundColor(Color.parseColor("#EEEEEE"));

            // Set the pixel-perfect layout size.
            RelativeLayout.LayoutParams separatorLayoutParams = TWXPixelKit.layoutWithScaledSize(
                    TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context),
                    1,
                    context
            );

            // A second margin of 79 with a height of 1 places the line on the last unit of the
            // 80-unit row.
            TWXPixelKit.setScaledMargins(separatorLayoutParams, 0, 79, 0, 0, context);
            separatorView.setLayoutParams(separatorLayoutParams);
            rl.addView(separatorView);
        }

        // The holder resolves its fields from rl by id, so all three ids must be set before this
        // point.
        return new MyViewHolder(rl);
    }

    /**
     * Position must be below projects.size(). The RecyclerView bounds it by getItemCount. Picasso
     * fills the recycled ImageView asynchronously.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Resolve the cell data with the content of the project.
        final TWXProject item = projects.get(position);
        holder.title.setText(item.getName());
        holder.subtitle.setText(item.getSummary());
        Picasso.with(context).load(item.getLogoUrl()).into(holder.imageView);
    }

    /**
     * Null-safe, so the adapter can be created before any results exist.
     */
    @Override
    public int getItemCount() {
        return projects != null ? projects.size() : 0;
    }

    ////////////////////////////////
    // Subclasses
    ////////////////////////////////

    /**
     * Holds the project item's cell.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Assigned once in the constructor from the cell built by onCreateViewHolder.
         */
        public TWXBoldLabel title;
        public TWXLabel subtitle;
        public ImageView imageView;

        /**
         * findViewById returns null for a missing id, so any view not built by onCreateViewHolder
         * would make binding fail on setText.
         */
        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.my_title);
            subtitle = view.findViewById(R.id.my_subtitle);
            imageView = view.findViewById(R.id.my_image_view);
        }
    }
}
