package kaos.kpat.applet;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files ending in one of the added
 * extensions (given without the dot, matched ignoring case).
 */
public class ExampleFileFilter extends FileFilter {
    private Vector _extensions = new Vector();
    private String _description;

    public ExampleFileFilter() {
    }

    public void addExtension(String extension) {
	// Stored lower-case so that accept matches "Policy.XML" against "xml".
	_extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
	_description = description;
    }

    public boolean accept(File f) {
	if (f.isDirectory()) {
	    return true;
	}
	String name = f.getName();
	// Only the text after the last dot counts, so "a.tar.gz" matches "gz" but not "tar.gz"; a name
	// without a dot is refused.
	int dot = name.lastIndexOf('.');
	if (dot < 0) {
	    return false;
	}
	return _extensions.contains(name.substring(dot + 1).toLowerCase());
    }

    public String getDescription() {
	return _description;
    }
}
