/*
 * Opens FileDialog over a fresh MainActivity on folders built in a JUnit temporary folder, then
 * checks the breadcrumb text, the rows, stepping into and back out of folders, the name filter,
 * picking a file, and the notice for a folder that cannot be listed. open builds a new dialog each
 * time with the filter ".*\.txt|x\.mp3" and a listener that adds the picked path to mPicked. names
 * and tap read the list through its adapter.
 */
package ru.evdadex;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.evdadex.ui.popups.FileDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FileDialogTest extends AppTestCase {

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /**
     * mPicked collects the paths the dialog hands to its listener, in the order they come.
     */
    private final List<String> mPicked = new ArrayList<>();
    private AlertDialog mDialog;

    @Test
    public void listsFoldersFirstStepsInAndBackFiltersAndHandsTappedFile() throws Exception {
        File root = mTemp.getRoot();
        // make returns the file's folder, so docs is the docs folder, whose path the breadcrumbs
        // must show after stepping in.
        File docs = make(root, "docs/note.txt");
        make(root, "music/x.mp3");
        make(root, "a.txt");
        make(root, "b.pdf");
        make(root, "c.txt");
        open(root);

        assertEquals(root.getPath(), crumbs());
        // Folders come before files. b.pdf fails the filter and is dropped. music is listed
        // although it holds only x.mp3.
        assertEquals(Arrays.asList("docs", "music", "a.txt", "c.txt"), names());
        tap("docs");
        assertEquals(docs.getPath(), crumbs());
        assertEquals(Collections.singletonList("note.txt"), names());
        // Back returns to the parent, and the parent's rows are listed again, filter applied.
        mDialog.findViewById(R.id.back).performClick();
        idle();
        assertEquals(root.getPath(), crumbs());
        assertEquals(Arrays.asList("docs", "music", "a.txt", "c.txt"), names());

        tap("c.txt");
        // Tapping a file hands its full path to the listener once, and the dialog then closes.
        assertEquals(Collections.singletonList(new File(root, "c.txt").getPath()), mPicked);
        assertFalse(mDialog.isShowing());
    }

    @Test
    public void folderThatCannotBeListedShowsAccessDenied() throws Exception {
        // Permissions don't lock out root (who runs the CI), so the parent is made unlistable by
        // removing it: File.listFiles then gives null, as it does for an unreadable folder.
        File inner = make(mTemp.getRoot(), "gone/inner/note.txt");
        // The dialog is opened while inner still exists, so its rows are read before the folders
        // are removed.
        open(inner);
        new File(inner, "note.txt").delete();
        inner.delete();
        // Files and folders are deleted innermost first, since File.delete removes only empty
        // folders.
        inner.getParentFile().delete();

        mDialog.findViewById(R.id.back).performClick();
        idle();
        assertEquals("Access to this folder is denied.", ShadowToast.getTextOfLatestToast());
        // After the refused step back, the dialog stays on inner and keeps its old rows.
        assertEquals(inner.getPath(), crumbs());
        assertEquals(Collections.singletonList("note.txt"), names());

        // Opened on such a folder, the dialog shows empty with the same notice.
        open(inner);
        // The count is 2, one toast from the refused step back and one from this open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Collections.emptyList(), names());
    }

    /** Creates the file (and its folders) under root; returns the file's folder. */
    private static File make(File root, String path) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        // The parent is returned rather than the file, so callers can open or compare the folder.
        return f.getParentFile();
    }

    private void open(File folder) {
        mDialog = new FileDialog.Builder(startMain().get())
                .setPath(folder.getPath())
                .setFileNameFilter(".*\\.txt|x\\.mp3")
                .setFileDialogListener(mPicked::add)
                .build()
                .show();
        idle();
    }

    private String crumbs() {
        return ((TextView) mDialog.findViewById(R.id.breadcrumbs)).getText().toString();
    }

    /** The rows' texts as the list shows them. */
    private List<String> names() {
        ListView list = mDialog.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row anew, so rows not laid out on screen
            // still yield their texts.
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private void tap(String name) {
        ListView list = mDialog.findViewById(R.id.list);
        // The index in names equals the adapter position only because each row yields exactly one
        // text.
        int i = names().indexOf(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }
}
