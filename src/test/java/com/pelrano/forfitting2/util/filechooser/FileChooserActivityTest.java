/*
 * Walks FileChooserActivity through a folder tree built on Robolectric's external storage. It
 * checks that the activity returns the tapped file's absolute path as the "path" extra with
 * RESULT_OK. The tap helper finds list items by their exact text.
 */
package com.pelrano.forfitting2.util.filechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

    private static void tap(FileChooserActivity activity, String name) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // Clicks through the list's shadow, so the activity's item listener runs as it
                // would on a real tap.
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // A missing entry fails the test, with the current folder (the activity title) in the
        // message.
        throw new AssertionError(name + " not listed in " + activity.getTitle());
    }

    @Test
    public void walksFoldersAndReturnsTheChosenPath() throws Exception {
        File app = new File(Environment.getExternalStorageDirectory(), "4Fitting2");
        File sub = new File(app, "old");
        // mkdirs and createNewFile must return true, so none of these files existed before the
        // test.
        assertTrue(sub.mkdirs());
        File backup = new File(sub, "backup.db");
        assertTrue(backup.createNewFile());
        assertTrue(new File(app, "b.csv").createNewFile());

        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class)
            .setup().get();
        // The app's folder first: parent entry, then folders, then files.
        assertEquals(app.getAbsolutePath(), activity.getTitle().toString());
        // Folder names end in a slash, which tap() must match exactly.
        assertEquals("old/", activity.getListView().getAdapter().getItem(1));
        assertEquals("b.csv", activity.getListView().getAdapter().getItem(2));

        // Going up to the parent, back into the app folder and down into old/ checks that folder
        // navigation works in both directions before a file is chosen.
        tap(activity, "..");
        tap(activity, "4Fitting2/");
        tap(activity, "old/");
        tap(activity, "backup.db");

        // Tapping a file ends the activity at once.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(backup.getAbsolutePath(),
            shadowOf(activity).getResultIntent().getStringExtra("path"));
    }
}
