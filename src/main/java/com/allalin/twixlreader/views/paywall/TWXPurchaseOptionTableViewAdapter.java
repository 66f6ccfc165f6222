/*
 * Builds paywall rows, one per purchase option. Each row holds a centred message label and a
 * purchase button laid over each other at the same size, and only one of them is made visible. A
 * new row is inflated on every getView call. reload swaps both the adapter's own items and the
 * list that getView reads positions from.
 */
package com.allalin.twixlreader.views.paywall;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXLabel;

import java.util.ArrayList;

public class TWXPurchaseOptionTableViewAdapter extends ArrayAdapter<TWXPurchaseOption> {

    private Context context;
    /**
     * The list given to the superclass at construction; getView reads positions from this field.
     */
    private ArrayList<TWXPurchaseOption> options;

    public TWXPurchaseOptionTableViewAdapter(Context context, ArrayList<TWXPurchaseOption> purchaseOptions) {
        super(context, 0, purchaseOptions);

        this.context = context;
        this.options = purchaseOptions;
    }

    /**
     * clear and addAll update the superclass items and notify observers; the field is then pointed
     * at the new list so getView indexes the same options.
     */
    public void reload(ArrayList<TWXPurchaseOption> purchaseOptions) {
        this.clear();
        this.addAll(purchaseOptions);
        options = purchaseOptions;
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TWXPurchaseOption option = options.get(i);
        return configureWithPurchaseOption(option, viewGroup);
    }

    private View configureWithPurchaseOption(TWXPurchaseOption purchaseOption, final ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rowLayout = (RelativeLayout) inflater.inflate(R.layout.purchase_rowlayout, viewGroup, false);
        // With descendant focus blocked, and the label and button made non-focusable and
        // non-clickable below, the row itself takes list clicks.
        rowLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Both children share these params: full screen width and 50 scaled pixels high. They
        // overlap, so visibility decides which one shows.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(TWXDeviceKit.getScreenWidth(getContext()),TWXPixelKit.scaledPixel(50, getContext()));

        // The placeholder text is replaced before the label is shown, which happens only when the
        // option is unavailable.
        TWXLabel label = new TWXLabel(getContext(), "error");
        label.setFocusable(false);
        label.setClickable(false);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(View.INVISIBLE);
        label.setHeight(TWXPixelKit.scaledPixel(TWXAppConstants.kButtonHeight, context));
        rowLayout.addView(label, params);

        TWXPurchaseButton purchaseButton = new TWXPurchaseButton(getContext(), "");
        purchaseButton.setFocusable(false);
        purchaseButton.setClickable(false);
        purchaseButton.setVisibility(View.INVISIBLE);
        rowLayout.addView(purchaseButton, params);

        TWXCollection collection = purchaseOption.collection;
        // The colours are hex strings without a hash. The label uses the collection's text colour
        // and the button uses the project tint.
        label.setTextColor(Color.parseColor("#" + collection.getCollectionStyle().getTextColor()));
        purchaseButton.setTextColor(Color.parseColor("#" + collection.getProject().getAppTintColor()));

        // Reviewer apps show a sandbox title for each option whatever its availability. Otherwise
        // an available option shows its name and price on the button, and an unavailable one shows
        // a label instead.
        if (TWXReaderSettings.appType(getContext()) == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {
            String title = getContext().getResources().getString(R.string.paywall_sandbox, purchaseOption.productName);
            purchaseButton.setText(title);
            purchaseButton.setVisibility(View.VISIBLE);
            label.setVisibility(View.INVISIBLE);

        } else if (purchaseOption.available) {
            String title = getContext().getResources().getString(R.string.paywall_buy, purchaseOption.productName, purchaseOption.price);
            purchaseButton.setText(title);
            purchaseButton.setVisibility(View.VISIBLE);
            label.setVisibility(View.INVISIBLE);

        } else {
            String title = getContext().getResources().getString(R.string.paywall_not_available, purchaseOption.productName);
            label.setText(title);
            label.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.INVISIBLE);
        }

        return rowLayout;
    }
}
