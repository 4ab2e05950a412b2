/*
 * Compares two texts line by line and keeps the differing regions as a list of DiffResult ranges
 * with one-based, inclusive line numbers. The two-argument constructor splits each text into
 * FileLine arrays. makeDiff then runs Diff over those arrays and turns each non-empty hunk of the
 * returned change chain into a DiffResult. The navigation methods walk that list by position:
 * first, last, and the neighbour before or after a given result.
 */
package com.mia.gen.diff;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DiffManager
{
	//	Types of modification
	public static final int ADDED		= 0;
	public static final int	DELETED		= 1;
	public static final int	MODIFIED	= 2;
	
	protected String lineSeparator;

	protected String oldText;
	protected String newText;
	/**
	 * One FileLine per line of the text, in order, so index i holds line i+1.
	 */
	protected FileLine[] oldLines;
	protected FileLine[] newLines;
	
	/**
	 * Set only by makeDiff. With the no-argument constructor it stays null until makeDiff runs,
	 * and every lookup below reads it directly.
	 */
	protected List<DiffResult> diffResults;
	
	/**
	 * Returns null when the texts produced no differences.
	 */
	public DiffResult getLastDiff() {
        if (!getDiffResults().isEmpty()) {
            return getDiffResults().get(getDiffResults().size() - 1);
        }
        return null;
    }
	
	public DiffManager(String oldText, String newText) {
    	this.lineSeparator = "\n";
        this.oldText = oldText;
        this.newText = newText;
        this.oldLines = getFileLines(oldText);
        this.newLines = getFileLines(newText);
        // makeDiff reads both line arrays, so it must run after they are built.
        makeDiff();
    }

    /**
     * Leaves the texts, the line arrays and diffResults unset. makeDiff needs oldLines and
     * newLines in place before the navigation methods can be used.
     */
    public DiffManager() {
    	this.lineSeparator = "\n";
    }
    
    /**
     * Classifies a hunk by which side is empty. Inserts 0 and deletes 3 gives DELETED; inserts 2
     * and deletes 0 gives ADDED; both non-zero gives MODIFIED. Both zero would also give DELETED,
     * but makeDiff never passes that case.
     */
    protected static int getChangeType(int inserts, int deletes) {
    	if (inserts == 0) return DELETED;
		if (deletes == 0) return ADDED;
		else return MODIFIED;
    }

    public DiffResult getDiffAfter(DiffResult currentDiff) {
        DiffResult nextDiff = null;
        // DiffResult does not override equals, so contains and indexOf match by identity. Only
        // objects taken from this list are found; any other argument yields null.
        if (getDiffResults().contains(currentDiff)) {
            int  currentIndex = getDiffResults().indexOf(currentDiff);
            // The last entry has no successor, so null is returned for it.
            if (currentIndex < getDiffResults().size() - 1) {
                nextDiff = 
                	getDiffResults().get(currentIndex + 1);
            }
        }
        return nextDiff;
    }

    public DiffResult getDiffBefore(DiffResult currentDiff) {
        DiffResult previousDiff = null;
            if (getDiffResults().contains(currentDiff)) {
                int currentIndex = getDiffResults().indexOf(currentDiff);
                // The first entry has no predecessor, so null is returned for it.
                if (currentIndex > 0)
                    previousDiff =
                    	getDiffResults().get(currentIndex - 1);
            }
        return previousDiff;
    }

    public List<DiffResult> getDiffResults() {
        return diffResults;
    }
    
    private FileLine[] getFileLines(String textFile) {
        // readLine splits on \n, \r or \r\n and drops the terminator. A final line counts once
        // whether or not a newline follows it.
        BufferedReader reader = new BufferedReader(new StringReader(textFile));
        String line = null;
        ArrayList<String> linesList = 
		    			new ArrayList<String>(0);
        try {
        	while ((line = reader.readLine()) != null)
        		linesList.add(line);
        } catch (IOException e) {}
        
        FileLine[] lines = new FileLine[linesList.size()];
        for (int i =linesList.size() - 1; i >= 0; i --) {
			String text = linesList.get(i);
			// No normalisation is applied: the canonical form is the raw line text.
			String canonical = text;
			lines[i] = new FileLine(text, canonical);
        }
        return lines;
    }
    
    public DiffResult getFirstDiff() {
        if (!getDiffResults().isEmpty()) {
            return getDiffResults().get(0);
        }
        return null;
    }
    
	public FileLine[] getNewLines() {
		return newLines;
	}
	
	public FileLine[] getOldLines() {
		return oldLines;
	}

    protected void makeDiff() {
        Diff diff = new Diff(oldLines, newLines);
        // diff_2 returns the head of a chain of change hunks linked through link. When there are
        // no changes the head is null and the list stays empty.
        Diff.change script = diff.diff_2(false);
        List<DiffResult> allDifferences = new Vector<DiffResult> (0);
        Diff.change hunk = script;
        while (hunk != null) {
            int delete = hunk.deleted;
            int insert = hunk.inserted;
            // A hunk that neither deletes nor inserts carries no change and is skipped.
            if (delete != 0 || insert != 0) {
            	int startOldFile = hunk.line0;
            	int startNewfile = hunk.line1;
            	// Ends are inclusive. In an insert-only hunk deleted is 0, so the old end falls
            	// one before the old start. For example, line0 4, deleted 0, line1 4 and inserted
            	// 2 give an old range of 5 to 4 and a new range of 5 to 6 after the shift below.
            	int endOldFile = (hunk.line0 + hunk.deleted - 1);
            	int endNewFile = (hunk.line1 + hunk.inserted - 1);
     
            	int changeType = getChangeType(insert, delete);
     
            	// Convert zero-based line indices to one-based line numbers
            	startOldFile++;
            	endOldFile++;
            	startNewfile++;
            	endNewFile++;
            	allDifferences.add(new DiffResult(changeType, 
            			                          startOldFile, endOldFile, 
            			                          startNewfile, endNewFile));
            }
            hunk = hunk.link;
        }
        this.diffResults = allDifferences;
    }
}
