/*
 * Passes the stored file paths and MIME types to the system media scanner in one call, with no
 * completion callback. The lists are kept as given, so items added later are scanned too. The
 * one-argument constructor starts both lists empty, so it scans nothing.
 */
package com.priletec.tools;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.ArrayList;
import java.util.List;

public class SingleMediaScanner {

    private final Context context;
    private final List<String> paths;
    private final List<String> mimeTypes;

    public SingleMediaScanner(Context context) {
        this(context, new ArrayList<>(), new ArrayList<>());
    }

    public SingleMediaScanner(Context context, List<String> paths, List<String> mimeTypes) {
        this.context = context;
        this.paths = paths;
        this.mimeTypes = mimeTypes;
    }

    public void scanFile() {
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), mimeTypes.toArray(new String[0]), null);
    }
}
