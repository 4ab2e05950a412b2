/*
 * Holds one difference region: its change kind plus an inclusive start/end line range in each of
 * the old and new texts, as filled in by DiffManager with one-based numbers.
 */
package com.mia.gen.diff;

public class DiffResult {
    /**
     * Same values as DiffManager's constants, so getChangeType can be compared with either set.
     */
    public static final int ADDED = 0;

    public static final int DELETED = 1;

    public static final int MODIFIED = 2;

    private int changeType;

    private DiffPosition oldFilePosition;
    private DiffPosition newFilePosition;
    
    /**
     * Inner class, so each position belongs to a DiffResult instance. Nothing ties start to end;
     * an ADDED old range or a DELETED new range has its end one less than its start.
     */
    public class DiffPosition {
        private int start;
        private int end;

        public DiffPosition(int start, int end) {
            setStart(start);
            setEnd(end);
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }
    
    /**
     * Leaves both positions null and changeType at 0, which equals ADDED.
     */
    public DiffResult() {};
    
    public DiffResult(int changeType, 
    				  int startOldFile, int endOldFile, 
    				  int startNewFile, int endNewFile) {
        setChangeType(changeType);
        setOldFilePosition(startOldFile, endOldFile);
        setNewFilePosition(startNewFile, endNewFile);
    }

    public int getChangeType() {
        return changeType;
    }
    
    public DiffPosition getNewFilePosition() {
        return newFilePosition;
    }
    
    public DiffPosition getOldFilePosition() {
        return oldFilePosition;
    }
    
    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
    
    /**
     * Replaces the position object rather than editing it, so a DiffPosition fetched earlier keeps
     * its old values.
     */
    public void setNewFilePosition(int start, int end) {
        this.newFilePosition = new DiffPosition(start, end);
    }

    public void setOldFilePosition(int start, int end) {
        this.oldFilePosition = new DiffPosition(start, end);
    }
}
