/*
 * File system view that delegates folder creation to the platform's default view and can label
 * root files with the look and feel's home-folder text.
 */
package com.zalrilio.feapp.ui.util;

import java.io.File;
import java.io.IOException;

import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class GBEFileSystemView extends FileSystemView
{
    public GBEFileSystemView()
    {
        super();
    }

    public File createNewFolder(File file) throws IOException
    {
        // Hands creation to the platform view, since FileSystemView leaves createNewFolder
        // abstract.
        return getFileSystemView().createNewFolder(file);
    }
    
    public String getSystemDisplayName(File file)
    {
        // Root files take the home-folder tooltip text only when the look and feel defines it;
        // otherwise the default name is kept.
        if (isRoot(file) && (UIManager.getString("FileChooser.homeFolderToolTipText") != null))
            return UIManager.getString("FileChooser.homeFolderToolTipText");
        else
            return super.getSystemDisplayName(file);
    }

}
