package com.mia.core.modules.licenses;

/**
 * Receives the licence manager's events about one module's licence.
 */
public interface ModuleLmConnectionListener {

    /**
     * The licence was obtained.
     */
    void opened();

    void opened(String message);

    /**
     * The licence was released.
     */
    void closed();

    void closed(String message);

    /**
     * The licence was refused.
     */
    void refused();

    void refused(String message);

    /**
     * The licence manager failed.
     */
    void failed(String message);

    /**
     * The licence is an evaluation one that ends in the given number of days.
     */
    void evaluation(int nbDays);
}
