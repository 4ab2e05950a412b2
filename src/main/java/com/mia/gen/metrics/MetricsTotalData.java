package com.mia.gen.metrics;

import scriptor.generic.trace.TraceRootStep;
import scriptor.generic.trace.TraceStep;

/**
 * Contient les données métriques d'un rootStep  
 * La gestion des pourcentages est faite dans AbstractMetricsData.
 * Les métrics du entre la feuille et la racine sont faites dans le parent
 */
public class MetricsTotalData extends AbstractMetricsData {
    /*
     * le compte total de fichiers générés
     */
    private int totalFiles;

    /*
     * s'il existe c'est la somme des temps d'exécution des nodes fichiers attachés lui étant attaché 
     */
    private float sumGenerationTime;

    /*
     * s'il existe c'est le rapport somme des temps d'exécution des nodes fichiers attachés lui étant attaché/son temps d'exécution
     * si 100% : alors la totalité de son temps est dû à des générations. 50% c'est 50% de son temps de génération est dû à des sous-racines associé à un/des fichiers  
     */
    private float netGenerationTime;

    /*
     * le step auquel sont associées ces métrics
     */
    private TraceRootStep step;

    /**
     * Metrics of a root step; sizes and counts start at 0 and grow as each generated file below
     * reports.
     */
    public MetricsTotalData(TraceRootStep step, TraceStep referenceRootStep) {
        super(step, referenceRootStep);
        this.step = step;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public void setTotalFiles(int element) {
        this.totalFiles = element;
    }

    public float getSumGenerationTime() {
        return sumGenerationTime;
    }

    public void setSumGenerationTime(float element) {
        this.sumGenerationTime = element;
    }

    public float getNetGenerationTime() {
        return netGenerationTime;
    }

    public void setNetGenerationTime(float element) {
        this.netGenerationTime = element;
    }

    public TraceRootStep getStep() {
        return step;
    }

    public void setStep(TraceRootStep element) {
        this.step = element;
    }

    public void update() {
        super.update();
        // Sums only files whose precondition passed, including those under nested roots.
        this.setSumGenerationTime(this.getExecutionTime(step));

        // mise à jour du rapport temps attribué à des générations/temps d'exécution du noeud
        if (step.getExecutionTime() > 0) {
            // Example: files totalling 3s under a root taking 4s gives 0.75.
            this.setNetGenerationTime(this.getSumGenerationTime() / step.getExecutionTime());
        }
    }

    protected void update(MetricsData child) {

        // Each call counts one file, so every ancestor counts all files below it at any depth.
        this.setTotalFiles(this.getTotalFiles() + 1);
        this.setTotalSize(this.getTotalSize() + child.getTotalSize());
        this.setHandCodedSize(this.getHandCodedSize() + child.getHandCodedSize());
        this.setMarkedOutAreas(this.getMarkedOutAreas() + child.getMarkedOutAreas());
        this.setModifiedAreas(this.getModifiedAreas() + child.getModifiedAreas());
        // Recomputed from the summed sizes, not averaged: 1000/250 plus 3000/0 gives 1 - 250/4000
        // = 0.9375.
        this.setGeneratedPercent(1 - ((float) this.getHandCodedSize() / (float) this.getTotalSize()));

        // Passes the leaf's figures, not this root's totals, so each ancestor adds each file
        // exactly once.
        this.updateParent(child);
    }

    public String getPath() {
        // Fixed label, since a root has no single output directory.
        return "Total";
    }

    public String toString() {
        return new StringBuilder().append("Metrics of step : ").append(this.getName()).toString();
    }

}
