package com.alretec.reader.adapter.filelist;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.alretec.reader.models.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the file lists of the local import screens: holds the files and tells the handler when
 * a row's check box changes.
 */
public abstract class BaseFileAdapter extends BaseAdapter {

    /**
     * May be set to null through setFileList. getCount then gives 0 and getItem gives null.
     */
    protected List<FileInfo> files = new ArrayList<FileInfo>();
    protected Context context;
    protected LayoutInflater inflater;
    protected Handler handler;

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files == null ? null : files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when the list is replaced.
        return position;
    }

    public void setFileList(List<FileInfo> files) {
        this.files = files;
    }

    public List<FileInfo> getFileList() {
        return files;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
