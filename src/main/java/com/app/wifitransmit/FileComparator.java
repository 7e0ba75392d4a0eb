/*
 * Sorts the File arrays for PathFragment.loadDirectory by passing each pair to
 * CacheUtil.compareByType. compare casts both arguments to File.
 */
package com.app.wifitransmit;

import java.io.File;
import java.util.Comparator;

import com.app.transfer.CacheUtil;

class FileComparator implements Comparator{
	final PathFragment owner;

    FileComparator(PathFragment owner) {
    	this.owner = owner; 
    }
    public int compareFiles(final File file1, final File file2) {
    	return CacheUtil.compareByType(file1, file2);
    }

    public int compare(Object file1, Object file2) {
    	return compareFiles((File)file1, (File)file2);
    }

}
