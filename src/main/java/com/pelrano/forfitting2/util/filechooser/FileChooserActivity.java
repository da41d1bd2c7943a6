package com.pelrano.forfitting2.util.filechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrano.forfitting2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user walk the external storage and pick a file. The absolute path of the chosen file
 * is returned as the String extra "path" with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class FileChooserActivity extends ListActivity {

    private static final String APP_FOLDER = "4Fitting2";
    private static final String PARENT = "..";

    private final List<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app's folder (made by the splash screen) when it exists, else the storage root.
        File root = Environment.getExternalStorageDirectory();
        File appDir = new File(root, APP_FOLDER);
        showFolder(appDir.isDirectory() ? appDir : root);
    }

    /**
     * Lists a folder: the parent entry first, then its folders, then its files, each by name.
     */
    private void showFolder(File dir) {
        setTitle(dir.getAbsolutePath());
        entries.clear();

        List<String> names = new ArrayList<String>();
        File parent = dir.getParentFile();

        if (parent != null) {
            entries.add(parent);
            names.add(PARENT);
        }

        File[] files = dir.listFiles();

        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().toLowerCase(Locale.getDefault())
                        .compareTo(b.getName().toLowerCase(Locale.getDefault()));
                }
            });

            for (File file : files) {
                entries.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }

        setListAdapter(new ArrayAdapter<String>(this, R.layout.load_list_text, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File chosen = entries.get(position);

        if (chosen.isDirectory()) {
            showFolder(chosen);
        } else {
            Intent result = new Intent();
            result.putExtra("path", chosen.getAbsolutePath());
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
