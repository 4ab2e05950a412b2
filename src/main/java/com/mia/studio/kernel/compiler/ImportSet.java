package com.mia.studio.kernel.compiler;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The import clauses (such as "java.util.*") of the compiled classes of scripts.
 */
public class ImportSet {

    private final SortedSet<String> clauses;

    ImportSet(SortedSet<String> clauses) {
        this.clauses = Collections.unmodifiableSortedSet(new TreeSet<String>(clauses));
    }

    /**
     * @return the import clauses, sorted
     */
    SortedSet<String> getClauses() {
        return clauses;
    }
}
