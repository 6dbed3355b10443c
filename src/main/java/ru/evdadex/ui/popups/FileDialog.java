/*
 * Lets the user browse folders and pick a file inside an AlertDialog. The nested Builder collects
 * the start path, name filter, icons and listener, and then creates the FileDialog. The FileDialog
 * inflates the layout and binds its views. show() attaches a FileAdapter to the shared mFiles list
 * and lists the start folder. From there, rebuildFiles refills mFiles and mPath whenever a folder
 * row or the back view is tapped. Tapping a file closes the dialog and reports the file's path,
 * but only when a listener is set.
 */
package ru.evdadex.ui.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.evdadex.R;
import ru.evdadex.logger.Logger;

/**
 * Extends the platform AlertDialog.Builder, so show() both builds and displays the dialog; the
 * nested Builder below is a separate settings holder.
 */
public class FileDialog extends AlertDialog.Builder {

  public interface FileDialogListener {

    void onFileSelected(String path);
  }

  /**
   * Defaults: the path is the external storage root, icons are 0 (no icon), the filter is null so
   * every entry is listed, and the listener is null.
   */
  public static class Builder {

    private Context mContext;
    private FileDialogListener mListener;
    private String mPath;
    private FilenameFilter mFileNameFilter;
    private int mFolderIcon;
    private int mFileIcon;

    public Builder(Context context) {
      mContext = context;
      mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public Builder setPath(String path) {
      this.mPath = path;
      return this;
    }

    public Builder setFileDialogListener(FileDialogListener listener) {
      this.mListener = listener;
      return this;
    }

    public Builder setFolderIcon(int icon) {
      this.mFolderIcon = icon;
      return this;
    }

    public Builder setFileIcon(int icon) {
      this.mFileIcon = icon;
      return this;
    }

    /**
     * Directories always pass so they can still be opened; a file passes only if its whole name
     * matches the regex, e.g. ".*\\.txt" accepts "notes.txt" but rejects "notes.txt.bak".
     */
    public Builder setFileNameFilter(final String filter) {
      this.mFileNameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
          File f = new File(String.format("%s/%s", dir.getPath(), filename));
          return f.isFile() ? f.getName().matches(filter) : true;
        }
      };
      return this;
    }

    public FileDialog build() {
      return new FileDialog(this);
    }

    public Context getContext() {
      return mContext;
    }

    public String getPath() {
      return mPath;
    }

    public FileDialogListener getFileDialogListener() {
      return mListener;
    }

    public int getFolderIcon() {
      return mFolderIcon;
    }

    public int getFileIcon() {
      return mFileIcon;
    }

    public FilenameFilter getFileNameFilter() {
      return mFileNameFilter;
    }
  }

  @InjectView(R.id.breadcrumbs)
  TextView mBreadcrumbs;

  @InjectView(R.id.list)
  ListView mList;

  private Context mContext;
  private Builder mBuilder;
  private AlertDialog mDialog;
  /**
   * The same list object is handed to FileAdapter, so it must be changed in place and never
   * replaced.
   */
  private List<File> mFiles = new ArrayList<File>();
  /**
   * The folder currently listed; the breadcrumbs show it and the back view resolves its parent.
   */
  private String mPath;

  public FileDialog(Builder builder) {
    super(builder.getContext());
    mContext = builder.getContext();
    mBuilder = builder;
    mPath = mBuilder.getPath();
    View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_file, null);
    // Sets the minimum height to the full display height in pixels (e.g. 1920 on a 1080x1920
    // screen), so the dialog stays tall even for short listings.
    view.setMinimumHeight(getScreenSize(mContext).y);
    // Fills mBreadcrumbs and mList and wires the back click; it must run before mList is used on
    // the next line.
    ButterKnife.inject(this, view);
    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        FileAdapter fileAdapter = (FileAdapter) adapter.getAdapter();
        File f = fileAdapter.getItem(position);
        // A folder tap only navigates; the dialog stays open.
        if (f.isDirectory()) {
          rebuildFiles(fileAdapter, f.getPath());
        } else {
          // With no listener set, a file tap only refreshes the rows, and the dialog stays open.
          fileAdapter.notifyDataSetChanged();
          if (mBuilder.getFileDialogListener() != null) {
            try {
              // mDialog is set only by show() below; if the dialog was displayed some other way it
              // is null, and the NullPointerException is logged while the callback still runs.
              mDialog.dismiss();
            } catch (NullPointerException | IllegalStateException e) {
              Logger.debug("Unable to dismiss dialog: " + e);
            }
            mBuilder.getFileDialogListener().onFileSelected(f.getPath());
          }
        }
      }
    });
    mList.setDivider(null);
    mBreadcrumbs.setText(mPath);
    setView(view);
  }

  @OnClick(R.id.back)
  public void onClick(View view) {
    // At the filesystem root getParentFile returns null, so tapping back there does nothing.
    File directory = new File(mPath);
    File parent = directory.getParentFile();
    if (parent != null) {
      rebuildFiles((FileAdapter) mList.getAdapter(), parent.getPath());
    }
  }

  @Override
  public AlertDialog show() {
    // Entries load only on show(). The adapter is given this same mFiles list, so rebuildFiles
    // fills it in place and notifies the adapter; a path that can't be listed leaves it empty.
    mList.setAdapter(new FileAdapter(getContext(), mFiles, mBuilder));
    rebuildFiles((FileAdapter) mList.getAdapter(), mPath);
    // Kept so that a file tap can dismiss the dialog.
    mDialog = super.show();
    return mDialog;
  }

  private List<File> getFiles(String path) {
    File f = new File(path);
    // listFiles returns null when the path is not a readable folder, and Arrays.asList then throws
    // the NullPointerException that rebuildFiles catches.
    List<File> files = Arrays.asList(f.listFiles(mBuilder.getFileNameFilter()));
    Collections.sort(files, new Comparator<File>() {
      @Override
      public int compare(File f1, File f2) {
        // Folders sort before files. Within each group the full path strings are compared
        // case-sensitively, e.g. "/a/B" before "/a/a", because 'B' (66) is less than 'a' (97).
        if (f1.isDirectory() && f2.isFile()) {
          return -1;
        } else if (f1.isFile() && f2.isDirectory()) {
          return 1;
        } else {
          return f1.getPath().compareTo(f2.getPath());
        }
      }
    });
    return files;
  }

  private void rebuildFiles(ArrayAdapter<File> adapter, String path) {
    try {
      // The new listing is read before mPath and mFiles change, so a failed read leaves the
      // shown folder, entries and breadcrumbs as they were.
      List<File> files = getFiles(path);
      mPath = path;
      mFiles.clear();
      mFiles.addAll(files);
      mBreadcrumbs.setText(mPath);
      adapter.notifyDataSetChanged();
    } catch (NullPointerException e) {
      Toast.makeText(getContext(), R.string.dialog_file_access_denied, Toast.LENGTH_SHORT)
          .show();
    }
  }


  private Display getDefaultDisplay(Context context) {
    return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
  }

  /**
   * Fills a Point with the default display's width and height in pixels.
   */
  private Point getScreenSize(Context context) {
    Point screenSize = new Point();
    getDefaultDisplay(context).getSize(screenSize);
    return screenSize;
  }

  /**
   * Draws each entry of the shared file list as its name with a folder or file icon taken from the
   * Builder.
   */
  static class FileAdapter extends ArrayAdapter<File> {

    static class ViewHolder {
      @InjectView(R.id.text)
      TextView mText;
      View mView;

      private ViewHolder(View view) {
        mView = view;
        ButterKnife.inject(this, view);
      }
    }

    private Context mContext;
    private List<File> mFiles;
    private Builder mBuilder;

    public FileAdapter(Context context, List<File> files, Builder builder) {
      super(context, R.layout.item_file_dialog, files);
      mContext = context;
      mFiles = files;
      mBuilder = builder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row already carries its ViewHolder in its tag, so inflating and binding happen
      // once per row view.
      View view = convertView;
      ViewHolder holder;
      if (view == null) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.item_file_dialog, parent, false);
        holder = new ViewHolder(view);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }
      File currentFile = mFiles.get(position);
      holder.mText.setText(currentFile.getName());
      if (currentFile.isDirectory()) {
        setDrawable(holder.mText, mBuilder.getFolderIcon());
      } else {
        setDrawable(holder.mText, mBuilder.getFileIcon());
      }
      return view;
    }

    private void setDrawable(@NonNull TextView view, int id) {
      // When the id is 0, the icon is cleared rather than left alone, because a recycled row would
      // otherwise keep the icon of the entry it showed before.
      if (id != 0) {
        view.setCompoundDrawablesWithIntrinsicBounds(
            mContext.getResources().getDrawable(id), null, null, null);
      } else {
        view.setCompoundDrawables(null, null, null, null);
      }
    }
  }
}
