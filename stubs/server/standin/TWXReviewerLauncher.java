/*
 * Start launcher of the reviewer program for `stubs/start reviewer` (the host's part only, no stand-in): TWXLauncher
 * run with TWXReviewerApplication, so the reviewer settings are in force and TWXLoginActivity is the launcher.
 * Not a test: its name keeps it out of `mvn test`.
 */
package standin;

import org.robolectric.annotation.Config;

@Config(application = TWXReviewerApplication.class)
public class TWXReviewerLauncher extends TWXLauncher {
}
