/* Stand-in for Play Asset Delivery's pack location (see AssetPackManager): the installed folder. */
package com.google.android.play.core.assetpacks;

import java.io.File;

public class AssetPackLocation {
    private final File folder;

    AssetPackLocation(File folder) {
        this.folder = folder;
    }

    public String assetsPath() {
        return new File(folder, "assets").getPath();
    }
}
