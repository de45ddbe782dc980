/*
 * Extends the standard file chooser in two ways. Whenever the current directory changes, it checks
 * read access and shows an error dialog if the directory cannot be read. On approval under a
 * backslash file separator, with single selection of files only, a chosen .lnk shortcut is
 * followed: a target directory is opened in place of approving, and a target file replaces the
 * selection.
 */
package com.cisco.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import sun.awt.shell.ShellFolder;

public class FileChooser extends JFileChooser {
	public FileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath,fsv);

        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if(JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(e.getPropertyName())) {

                	File file = null;
                	try {
                		// get the new chosen directory
                		file = getCurrentDirectory();
                		// An unreadable directory still becomes current; the dialog only informs
                		// the user.
                		if(!file.canRead()) {
                    		// message to be displayed on the pop up dialog
                    		JOptionPane.showMessageDialog (null, "Failed to to access the directory: " + file.getName() + "\n", "Error", JOptionPane.ERROR_MESSAGE);
                		}
                	} catch (Exception ex) {
                		JOptionPane.showMessageDialog (null, "Failed to to access the directory: " + file.getName() + "; \n" + ex, "Error", JOptionPane.ERROR_MESSAGE);
                    	ex.printStackTrace();
                	}
                }
            }
        });
    }

    public void approveSelection() {
        // Follow shortcuts
        if (File.separatorChar == '\\' && !isMultiSelectionEnabled() && getFileSelectionMode() == FILES_ONLY){
            File selectedFile = getSelectedFile();
            if (selectedFile.getPath().endsWith(".lnk")) {
                ShellFolder folder = null;
                try {
                    // A missing shortcut target throws FileNotFoundException, leaving folder null
                    // so the .lnk file itself is approved.
                    folder = ShellFolder.getShellFolder(selectedFile).getLinkLocation();
                } catch (FileNotFoundException e) {
                }
                if (folder != null) {
                    if (folder.isDirectory()) {
                        // Returning before super.approveSelection keeps the chooser open, now
                        // showing the shortcut's target directory.
                        setCurrentDirectory(folder);
                        return;
                    }
                    if(!folder.equals(selectedFile)){
                        setSelectedFile(folder);
                    }
                }
            }
        }
        super.approveSelection();
    }
	
}
