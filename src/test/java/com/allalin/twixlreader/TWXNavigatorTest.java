package com.allalin.twixlreader;

import android.app.Application;
import android.content.Intent;

import com.allalin.twixlreader.shared.model.TWXCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXNavigatorTest {

    @Test
    public void opensACollectionShownAsDetailInTheDetailScreen() {
        Application application = RuntimeEnvironment.getApplication();
        TWXCollection collection = new TWXCollection();
        collection.setId("issue-1");
        collection.setOpenCollectionAs("Detail");

        TWXNavigator.navigateToViewControllerForCollection(collection, null, application);

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals("com.allalin.twixlreader.controllers.reader.TWXDetailCollectionActivity", intent.getComponent().getClassName());
        assertEquals("issue-1", intent.getStringExtra("collectionId"));
        assertFalse(intent.hasExtra("contentItemId"));
        // Started from no activity, the screen needs a task of its own.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
