/*
 * Renders each TWXLine as one RecyclerView item: a LinearLayout holding the line's cells in order,
 * with spacer views between them, laid out across the scroll direction. Each cell is a
 * RelativeLayout stacking a cover image, an optional web view, title and subtitle labels, border
 * strips and a status overlay. It is tagged with its content item so the shared onClick can pass
 * it to the activity. Sizes come in unscaled units and go through TWXPixelKit. The line's own size
 * is summed from its cells and spacers, and its margins come from the collection padding and
 * spacing according to its position in the list.
 */
package com.allalin.twixlreader.views.browse;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXViewKit;
import com.allalin.twixlreader.shared.model.TWXCellStyle;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXLine;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.base.TWXWebView;

import java.util.List;

public final class TWXBrowseCollectionViewLayoutAdapter extends RecyclerView.Adapter<TWXBrowseCollectionViewLayoutAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The same list built by TWXBrowseCollectionViewLayout; getItemCount and the margin logic both
     * depend on its size.
     */
    private List<TWXLine> lines;
    private Context context;
    private TWXProject project;
    /**
     * Receives contentItemClicked for any tapped cell, through onClick.
     */
    TWXBrowseCollectionActivity twxBrowseCollectionActivity;
    /**
     * Collection padding in unscaled units, converted only when line margins are set in
     * onBindViewHolder.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;


    /**
     * The holder's item view is always the LinearLayout created in onCreateViewHolder, so the cast
     * in the constructor holds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            this.linearLayout = (LinearLayout) itemView;
        }
    }


    public TWXBrowseCollectionViewLayoutAdapter(List<TWXLine> lines,
                                                TWXProject project,
                                                Context context,
                                                TWXBrowseCollectionActivity twxBrowseCollectionActivity,
                                                int left, int top, int right, int bottom) {

        this.lines = lines;
        this.project = project;
        this.context = context;
        this.twxBrowseCollectionActivity = twxBrowseCollectionActivity;
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    @Override
    public TWXBrowseCollectionViewLayoutAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Created without layout params or orientation; both are set on every bind because
        // recycled rows may have belonged to a line of another size.
        LinearLayout rowLayout = new LinearLayout(context);

        return new ViewHolder(rowLayout);
    }

    @Override
    public void onBindViewHolder(TWXBrowseCollectionViewLayoutAdapter.ViewHolder viewHolder, int position) {

        TWXLine line = lines.get(position);

        LinearLayout linearLayout = viewHolder.linearLayout;
        // A recycled row still holds the cells of the line it showed before, so they are cleared
        // first to avoid duplicates.
        linearLayout.removeAllViews();

        // Cells run across the scroll axis: when scrolling horizontally a line is a column of
        // cells stacked vertically, otherwise a row of cells side by side.
        if (line.getScrollDirection().equals("horizontal")) {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

        // Along the line the cell and spacer sizes are summed; across it the value is overwritten
        // by each cell, so the last cell's size wins, not the largest.
        float lineWidth = 0;
        float lineHeight = 0;

        for (int i = 0; i < line.getItems().size(); i++) {

            TWXContentItem item = line.getItems().get(i);
            TWXCellStyle cellStyle = item.getCellStyle();

            float width;
            float height;

            // Portrait or landscape sizes are chosen at bind time, so rows bound after a rotation
            // use the other set.
            if (TWXDeviceKit.isPortrait(context)) {
                width = item.getWidthPortrait();
                height = item.getHeightPortrait();
            } else {
                width = item.getWidthLandscape();
                height = item.getHeightLandscape();
            }

            // check for cell style row height
            if (cellStyle.getRowHeight() > 0) {
                if (line.getScrollDirection().equalsIgnoreCase("horizontal")) {
                    width = cellStyle.getRowHeight();
                } else {
                    height = cellStyle.getRowHeight();
                }
            }

            // Adjust linewidth & linheight
            if (line.getScrollDirection().equalsIgnoreCase("horizontal")) {
                lineWidth = width;
                lineHeight += height;
            } else {
                lineWidth += width;
                lineHeight = height;
            }



            // Add item to line
            RelativeLayout rl = new RelativeLayout(context);
            // onClick reads this tag to know which content item was tapped.
            rl.setTag(R.id.my_btn, item);
            rl.setOnClickListener(this);

            // These params are reused for the web view below, so a web view covers the whole cell.
            RelativeLayout.LayoutParams params = TWXPixelKit.layoutWithScaledSize(width, height, context);
            rl.setLayoutParams(params);
            TWXViewKit.logLayoutParams(params, "LineParams", "line-" + String.valueOf(position) + ", item-" + String.valueOf(i), context);



            ImageView imageView = new ImageView(context);

            // The image is the cell size minus its cover padding, inset by the same padding as
            // margins. For example, width 200 with left and right padding 10 gives a 180-wide
            // image starting 10 in.
            RelativeLayout.LayoutParams layoutParams = TWXPixelKit.layoutWithScaledSize(width - cellStyle.getCoverPaddingLeft() - cellStyle.getCoverPaddingRight(),
                    height - cellStyle.getCoverPaddingTop() - cellStyle.getCoverPaddingBottom(), context);
            TWXPixelKit.setScaledMargins(layoutParams,
                cellStyle.getCoverPaddingLeft(), cellStyle.getCoverPaddingTop(),
                cellStyle.getCoverPaddingRight(), cellStyle.getCoverPaddingBottom(), context);

            // The cover background color is optional; when it is empty the image view keeps no
            // background of its own.
            if (!TextUtils.isEmpty(item.getCellStyle().getCoverBackgroundColor())) {
                imageView.setBackgroundColor(Color.parseColor("#" +item.getCellStyle().getCoverBackgroundColor()));
            }

            imageView.setScaleType(item.getCellStyle().coverContentMode());
            TWXViewKit.logLayoutParams(layoutParams, "ImageParams", "line-" + String.valueOf(position) + ", item-" + String.valueOf(i), context);

            rl.addView(imageView, layoutParams);

            if (item.getCoverImageUrl() != null) {
                // Picasso loads the image asynchronously into the view. A coverScaling of "none"
                // (any case) skips loading and shows only the background color, and that value
                // must not be null when a URL exists.
                if (!cellStyle.getCoverScaling().equalsIgnoreCase("none")) {
                    Picasso.with(context).load(item.getCoverImageUrl()).into(imageView);
                }
            }


            // Handle the web content type
            if (item.getContentType().equalsIgnoreCase("webviewer")) {
                TWXWebView webView = new TWXWebView(context, project);
                webView.loadUrl(item.getContentData());

                rl.addView(webView, params);
            }



            // Create the title & subtitle labels
            TWXTitleLabel twxTitleLabel = new TWXTitleLabel(context);
            TWXTitleLabel twxSubtitleLabel = new TWXTitleLabel(context);

            // Check if we need to show a title
            if (!TextUtils.isEmpty(item.getTitleText())) {

                twxTitleLabel.setText(item.getTitleText());
                // This id is what the subtitle's BELOW rule points to when the two are stacked.
                twxTitleLabel.setId(R.id.my_title);

                twxTitleLabel.setTextSize(TWXFontKit.scaledFontSize(item.getCellStyle().getTitleSize()));

                // Adds no extra spacing and uses the style's line height as the multiplier.
                twxTitleLabel.setLineSpacing(0f, item.getCellStyle().getTitleLineHeight());
                twxTitleLabel.setGravity(item.getCellStyle().getTextAlignment(item.getCellStyle().getTitleHorizontalAlignment()));

                if (item.getCellStyle().getTitleFont() != null) {
                    try {
                        Typeface typeface = item.getCellStyle().getTitleFont().getTypeface(context);
                        twxTitleLabel.setTypeface(typeface);
                    } catch (Exception ex) {
                        // A font that fails to load is only logged, and the label keeps its
                        // default typeface.
                        TWXLogger.error(ex);
                    }
                }


                // Unlike the background color, the title color is parsed without an empty check,
                // so it must be set whenever title text is present.
                twxTitleLabel.setTextColor(Color.parseColor("#" + item.getCellStyle().getTitleColor()));

                if (!TextUtils.isEmpty(item.getCellStyle().getTitleBackgroundColor())) {
                    twxTitleLabel.setBackgroundColor(Color.parseColor("#" + item.getCellStyle().getTitleBackgroundColor()));
                    // Opacity is read as 0 to 1 and mapped to an alpha of 0 to 255; for example
                    // 0.5 gives 127.
                    twxTitleLabel.getBackground().setAlpha((int) (255 * item.getCellStyle().getTitleBackgroundOpacity()));
                }

                twxTitleLabel.setPadding(TWXPixelKit.scaledPixel(cellStyle.getTitlePaddingLeft(), context), TWXPixelKit.scaledPixel(cellStyle.getTitlePaddingTop(), context),
                        TWXPixelKit.scaledPixel(cellStyle.getTitlePaddingRight(), context), TWXPixelKit.scaledPixel(cellStyle.getTitlePaddingBottom(), context));

            }

            // Check if we need to show a subtitle
            if (!TextUtils.isEmpty(item.getSubtitleText())) {

                twxSubtitleLabel.setText(item.getSubtitleText());

                twxSubtitleLabel.setTextSize(TWXFontKit.scaledFontSize(item.getCellStyle().getSubtitleSize()));

                twxSubtitleLabel.setLineSpacing(0f, item.getCellStyle().getSubtitleLineHeight());
                twxSubtitleLabel.setGravity(item.getCellStyle().getTextAlignment(item.getCellStyle().getSubtitleHorizontalAlignment()));

                if (item.getCellStyle().getSubtitleFont() != null) {
                    try {
                        Typeface typeface = item.getCellStyle().getSubtitleFont().getTypeface(context);
                        twxSubtitleLabel.setTypeface(typeface);
                    } catch (Exception ex) {
                        TWXLogger.error(ex);
                    }
                }

                twxSubtitleLabel.setTextColor(Color.parseColor("#" + item.getCellStyle().getSubtitleColor()));

                if (!TextUtils.isEmpty(item.getCellStyle().getSubtitleBackgroundColor())) {
                    twxSubtitleLabel.setBackgroundColor(Color.parseColor("#" + item.getCellStyle().getSubtitleBackgroundColor()));
                    twxSubtitleLabel.getBackground().setAlpha((int) (255 * item.getCellStyle().getSubtitleBackgroundOpacity()));
                }

                twxSubtitleLabel.setPadding(TWXPixelKit.scaledPixel(cellStyle.getSubtitlePaddingLeft(), context), TWXPixelKit.scaledPixel(cellStyle.getSubtitlePaddingTop(), context),
                        TWXPixelKit.scaledPixel(cellStyle.getSubtitlePaddingRight(), context), TWXPixelKit.scaledPixel(cellStyle.getSubtitlePaddingBottom(), context));
            }

            // Check if we have to stack the title & subtitle labels
            if (!TextUtils.isEmpty(item.getTitleText()) && !TextUtils.isEmpty(item.getSubtitleText()) &&
                    item.getCellStyle().getTitleVerticalAlignment().equals(item.getCellStyle().getSubtitleVerticalAlignment())) {

                // We have both a title & a subtitle with the same vertical alignment,
                // so they are stacked in one container

                RelativeLayout titleContainer = new RelativeLayout(context);

                RelativeLayout.LayoutParams titleContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams subTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                subTitleParams.addRule(RelativeLayout.BELOW, R.id.my_title);

                // Title Container
                titleContainerParams.addRule(item.getCellStyle().getTitleVerticalAlignmentForRule());
                titleContainer.addView(twxTitleLabel, titleParams);
                titleContainer.addView(twxSubtitleLabel, subTitleParams);

                rl.addView(titleContainer, titleContainerParams);

            } else {

                if (!TextUtils.isEmpty(item.getTitleText())) {

                    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    titleParams.addRule(item.getCellStyle().getTitleVerticalAlignmentForRule());
                    rl.addView(twxTitleLabel, titleParams);
                }

                if (!TextUtils.isEmpty(item.getSubtitleText())) {

                    RelativeLayout.LayoutParams subTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    subTitleParams.addRule(item.getCellStyle().getSubtitleVerticalAlignmentForRule());
                    rl.addView(twxSubtitleLabel, subTitleParams);
                }
            }

            // The cell is added before its spacer, giving the child order cell, spacer, cell and
            // so on.
            linearLayout.addView(rl);

            // Items spacing
            if (i < (line.getItems().size() - 1)) {
                View view = new View(context);

                RelativeLayout.LayoutParams dividerParams;
                if (line.getScrollDirection().equalsIgnoreCase("horizontal")) {
                    dividerParams = TWXPixelKit.layoutWithScaledSize(width, line.getSpacingVertical(), context);
                    lineHeight += line.getSpacingVertical();
                } else {
                    dividerParams = TWXPixelKit.layoutWithScaledSize(line.getSpacingHorizontal(), height, context);
                    lineWidth += line.getSpacingHorizontal();
                }

                TWXViewKit.logLayoutParams(dividerParams, "DividerParams", "line-" + String.valueOf(position) + ", item-" + String.valueOf(i), context);
                view.setLayoutParams(dividerParams);
                linearLayout.addView(view);
            }

            // Borders are separate colored strips added after the content, so they draw on top of
            // it. The left strip starts at the cell's origin and spans its full height.
            if (cellStyle.getBorderWidthLeft() != 0) {
                View borderLeftView = new View(context);
                borderLeftView.setBackgroundColor(Color.parseColor("#" + cellStyle.getBorderColorLeft()));
                RelativeLayout.LayoutParams borderLeftParams = TWXPixelKit.layoutWithScaledSize(cellStyle.getBorderWidthLeft(), height, context);
                borderLeftView.setLayoutParams(borderLeftParams);

                rl.addView(borderLeftView);
            }

            if (cellStyle.getBorderWidthTop() != 0) {
                View borderTopView = new View(context);
                borderTopView.setBackgroundColor(Color.parseColor("#" + cellStyle.getBorderColorTop()));
                RelativeLayout.LayoutParams borderTopParams = TWXPixelKit.layoutWithScaledSize(width, cellStyle.getBorderWidthTop(), context);
                borderTopView.setLayoutParams(borderTopParams);

                rl.addView(borderTopView);
            }

            if (cellStyle.getBorderWidthRight() != 0) {
                View borderRightView = new View(context);
                borderRightView.setBackgroundColor(Color.parseColor("#" + cellStyle.getBorderColorRight()));
                RelativeLayout.LayoutParams borderRightParams = TWXPixelKit.layoutWithScaledSize(cellStyle.getBorderWidthRight(), height, context);
                // The right strip is pushed into place by a left margin of width minus border
                // width; for example, width 200 with a border of 2 gives a margin of 198.
                TWXPixelKit.setScaledMargins(borderRightParams, width - cellStyle.getBorderWidthRight(), 0,0,0, context);
                borderRightView.setLayoutParams(borderRightParams);

                rl.addView(borderRightView);
            }

            if (cellStyle.getBorderWidthBottom() != 0) {
                View borderBottomView = new View(context);
                borderBottomView.setBackgroundColor(Color.parseColor("#" + cellStyle.getBorderColorBottom()));
                RelativeLayout.LayoutParams borderBottomParams = TWXPixelKit.layoutWithScaledSize(width, cellStyle.getBorderWidthBottom(), context);
                // The bottom strip is pushed down the same way, by height minus border width.
                TWXPixelKit.setScaledMargins(borderBottomParams, 0, height - cellStyle.getBorderWidthBottom(),0,0, context);
                borderBottomView.setLayoutParams(borderBottomParams);

                rl.addView(borderBottomView);
            }


            // Show status overlay if required
            if (TWXPreferences.showStatusOverlays(context)) {
                TWXContentItemStatusView statusView = new TWXContentItemStatusView(context, item);
                RelativeLayout.LayoutParams statusViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                statusViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                statusViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                rl.addView(statusView, statusViewLayoutParams);
            }
        }


        // Configure layout params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(TWXPixelKit.scaledPixel(lineWidth, context), TWXPixelKit.scaledPixel(lineHeight, context));

        // In a vertical collection only the first line gets the top padding
        int marginTop = 0;
        if (line.getScrollDirection().equals("horizontal")) {
            marginTop = paddingTop;
        } else {
            if (position == 0) {
                marginTop = paddingTop;
            }
        }


        // Lines other than the last are separated by a margin on their far side: right spacing
        // between columns, or bottom spacing between rows. Only the first column gets the left
        // padding, while every row gets it.
        if (position < (lines.size() - 1)) {

            if (line.getScrollDirection().equalsIgnoreCase("horizontal")) {
                if (position == 0) {
                    TWXPixelKit.setScaledMargins(params, paddingLeft, marginTop, line.getSpacingHorizontal(), 0, context);
                } else {
                    TWXPixelKit.setScaledMargins(params, 0, marginTop, line.getSpacingHorizontal(), 0, context);
                }
            } else {
                TWXPixelKit.setScaledMargins(params, paddingLeft, marginTop, 0, line.getSpacingVertical(), context);
            }
        } else if (position > 0 && line.getScrollDirection().equalsIgnoreCase("horizontal")) {
            TWXPixelKit.setScaledMargins(params, 0, marginTop, 0, paddingBottom, context);
        } else {
            TWXPixelKit.setScaledMargins(params, paddingLeft, marginTop, 0, paddingBottom, context);
        }

        linearLayout.setLayoutParams(params);

        TWXViewKit.logLayoutParams(params, "LineParams", "line-" + String.valueOf(position), context);
    }


    @Override
    public void onClick(View v) {

        // The tag was set on the cell's RelativeLayout in onBindViewHolder, and that view is the
        // one registered with this listener.
        TWXContentItem item = (TWXContentItem) v.getTag(R.id.my_btn);
        twxBrowseCollectionActivity.contentItemClicked(item);
    }


    @Override
    public int getItemCount() {
        // One adapter item per line, not per content item.
        return lines.size();
    }
}
