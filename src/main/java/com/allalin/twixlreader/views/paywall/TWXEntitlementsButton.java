/*
 * A transparent text button on the paywall that opens the entitlements flow for a collection's
 * project. configureWithCollection must run before any click, because it stores the project id
 * that onClick looks up again. It also sets the button's visibility and whether it reads as
 * sign-in or sign-out. When the entitlements dialog opened by a click is dismissed, the completion
 * callback given at construction is called with null.
 */
package com.allalin.twixlreader.views.paywall;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.entitlements.TWXEntitlementsDialog;

public class TWXEntitlementsButton extends Button implements View.OnClickListener {

    private TWXCallbackCompletion callback;
    private String projectId;

    public TWXEntitlementsButton(Context context, TWXCallbackCompletion callback) {
        super(context);

        this.callback = callback;

        setOnClickListener(this);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void configureWithCollection(TWXCollection collection) {
        projectId = collection.getProjectId();
        TWXProject project = TWXContentRepository.projectById(projectId);
        // Hidden when the project is unknown or does not support entitlements; INVISIBLE keeps the
        // button's layout space.
        boolean hideButton = project == null || !project.supportsEntitlements();
        setVisibility(hideButton ? View.INVISIBLE : View.VISIBLE);
        if (project == null) {
            return;
        }

        // An empty or null token means the user is not signed in, so the login title is shown; any
        // other token gets the logout title.
        String title = TextUtils.isEmpty(project.getEntitlementToken()) ? project.getEntitlementsLoginTitle() : project.getEntitlementsLogoutTitle();
        setText(title);

        String tintColor = project.getAppTintColor();
        setTextColor(Color.parseColor("#" + tintColor));
    }

    public void onClick(View view) {
        // Looked up again at click time, so the current project is used; this is null if the
        // stored id matches no project.
        TWXProject project = TWXContentRepository.projectById(projectId);
        TWXNavigator.navigateToEntitlementsForProject(project, getContext());
        // Once the dialog closes (signed in, out or not), the paywall is told, so it can reload.
        if (project != null) {
            TWXEntitlementsDialog.alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.complete(null);
                }
            });
        }
    }
}
