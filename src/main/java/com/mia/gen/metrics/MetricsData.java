package com.mia.gen.metrics;

import scriptor.generic.trace.TraceStep;

/**
 * Contient les données métriques   
 */
public interface MetricsData {
	/**
	 * Name of the file or root step these metrics describe.
	 */
	public String getName();
	
	
	 /*
     * la taille du fichier final généré
     */
    public long getTotalSize(); 
    
    /*
     * la taille du code protégé
     */
    public long getHandCodedSize(); 
    
    /*
     * le pourcentage de code généré (entre 0 et 1)
     */
    public float getGeneratedPercent(); 
    
    /*
     * le nb de zones de codes protégées
     */
    public int getMarkedOutAreas(); 
    
    /*
     * le nb de zones de codes protégées modifiées
     */
    public int getModifiedAreas();
    
    /*
     * le path du fichier généré
     */
    public String getPath(); 
    
    /*
     * le nom du step
     */
    public String getRootStepName();
    
    /*
     * son pourcentage relativement au step racine
     */
    public float getTimePercentage();
    
    /*
     * son pourcentage relativement au total des temps d'exécution de tous les rootSteps
     */
    public float getTimePercentageRelativeTo(MetricsTotalData totalData);
    
    /*
     * le temps de génération
     */
    public float getGenerationTime(); 
    
    /**
     * Trace step these metrics are attached to and read times from.
     */
    public TraceStep getStep();
    
    /**
     * Refreshes the time figures from the step's current execution time.
     */
    public void update();
	
}
