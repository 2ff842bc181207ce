package com.telsavia.rider;

import android.net.Uri;

/**
 * What a camera dialog hands back to the page's file chooser: the captured file, or null.
 */
public interface Listener {
    void fileSelected(Uri[] filePath);
}
