package com.mia.gen.metrics;

import com.mia.openapi.oem.GenerationMetricsData;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import scriptor.generic.trace.FileTemplateStep;
import scriptor.generic.trace.ScriptStep;
import scriptor.generic.trace.TraceRootStep;
import scriptor.generic.trace.TraceStep;

/**
 * Base of the metrics kept for one trace step: sizes, protected-area counts, generation time and
 * time percentages, measured against a reference root step.
 */
public abstract class AbstractMetricsData implements MetricsData, GenerationMetricsData {

    /*
     * fileTemplate/rootStep : le nom du fichier/du rootStep 
     */
    private String name;

    /*
     * le nom cumulé des steps parents (ex: myFile.txt/if(Spooled==true)/for(element : obj))
     */
    private String rootStepName;

    /*
     * le nb de caractères total généré
     */
    private long totalSize;

    /*
     * le nb de caractères total codé à la main
     */
    private long handCodedSize;

    /*
     * le pourcentage de code généré
     */
    private float generatedPercent;

    /*
     * le nb de zones de codes protégées
     */
    private int markedOutAreas;

    /*
     * le nb de zones de codes protégées modifiées
     */
    private int modifiedAreas;

    /*
     * le temps de génération
     */
    private float generationTime;

    /*
     * son pourcentage relativement à la racine qui a déclenché la génération
     */
    private float generationTimePercent;

    /*
     * le step de référence utilisé comme 100% dans les stats
     */
    private TraceStep referenceRootStep;

    public AbstractMetricsData(TraceStep root, TraceStep referenceStep) {
        // A null reference falls back to root itself, so root then counts as 100% in
        // getTimePercentage.
        this.setReferenceRootStep((referenceStep == null ? root : referenceStep));
        // Only the ancestors' names go in; root's own name is kept separately in name.
        this.setRootStepName(getStepName(root));
        this.setName(root);
    }

    public String getName() {
        return name;
    }

    public void setName(String element) {
        this.name = element;
    }

    public String getRootStepName() {
        return rootStepName;
    }

    public void setRootStepName(String element) {
        this.rootStepName = element;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long element) {
        this.totalSize = element;
    }

    public long getHandCodedSize() {
        return handCodedSize;
    }

    public void setHandCodedSize(long element) {
        this.handCodedSize = element;
    }

    public float getGeneratedPercent() {
        return generatedPercent;
    }

    public void setGeneratedPercent(float element) {
        this.generatedPercent = element;
    }

    public int getMarkedOutAreas() {
        return markedOutAreas;
    }

    public void setMarkedOutAreas(int element) {
        this.markedOutAreas = element;
    }

    public int getModifiedAreas() {
        return modifiedAreas;
    }

    public void setModifiedAreas(int element) {
        this.modifiedAreas = element;
    }

    public float getGenerationTime() {
        return generationTime;
    }

    public void setGenerationTime(float element) {
        this.generationTime = element;
    }

    public float getGenerationTimePercent() {
        return generationTimePercent;
    }

    public void setGenerationTimePercent(float element) {
        this.generationTimePercent = element;
    }

    public TraceStep getReferenceRootStep() {
        return referenceRootStep;
    }

    public void setReferenceRootStep(TraceStep element) {
        this.referenceRootStep = element;
    }

    /**
     * Retourne le pourcentage de génération pour ce step relatif à la somme des temps d'exécution de totalData
     */
    public float getTimePercentageRelativeTo(MetricsTotalData totalData) {
        // Example: 2s of generation against a sum of 10s gives 0.2.
        return (this.getGenerationTime() / totalData.getSumGenerationTime());
    }

    /**
     * The value is cached: it is only recomputed while it is 0 or less, so once positive it stays
     * fixed even if the step's time changes.
     */
    public float getTimePercentage() {
        if (generationTimePercent <= 0.0f) {
            generationTimePercent = getTimePercentage(this.getStep());
        }
        return generationTimePercent;
    }

    public void update() {
        // Copies the step's execution time; subclasses add their own recomputation after this.
        this.setGenerationTime(this.getStep().getExecutionTime());
    }

    /**
     * Retourne le nom formaté des steps parents de root
     */
    private String getStepName(TraceStep root) {
        // Walks from the parent up to the top, inserting at the front, so the topmost name comes
        // first, e.g. "main/gen" for a file under gen under main.
        TraceStep node = root;
        if (root != null) {
            node = root.getParent();

            LinkedList<String> names = new LinkedList<String>();
            while (node != null) {
                names.add(0, node.getName());
                node = node.getParent();
            }
            return formatName(names);
        } else {
            return "";
        }
    }

    /**
     * Retourne les noms joints par "/"
     */
    private String formatName(Collection<String> names) {
        // Example: ["a", "b"] gives "a/b"; an empty collection gives "".
        String res = "";
        for (String name : names) {
            res = res + name + "/";
        }
        if (res.length() > 0) {
            return res.substring(0, res.length() - 1);
        } else {
            return res;
        }
    }

    /**
     * Permet d'affecter name
     */
    protected void setName(TraceStep root) {
        // Steps of any other type leave name unchanged, null unless set before.
        if (root instanceof TraceRootStep) {
            setName(root.getName());
        } else if (root instanceof FileTemplateStep) {
            FileTemplateStep fileTemplateStep = (FileTemplateStep) root;
            // Both cases produce the same fixed label, since no file was written.
            if (fileTemplateStep.hasFailedPrecondition() || fileTemplateStep.getFilename() == null) {
                setName("failed precondition");
            } else {
                File target = new File(fileTemplateStep.getFilename().getBody());
                // Keeps only the last path element, e.g. "out/src/A.java" gives "A.java".
                setName(target.getName());
            }
        }

    }

    /**
     * Met à jour les données de metrics du parent avec celles de child
     */
    protected void updateParent(MetricsData child) {
        // Top-level steps have no parent, so nothing is propagated.
        MetricsTotalData parent = getParent();
        if (parent != null) {
            parent.update(child);
        }
    }

    /**
     * Retourne les metrics d'un rootSteps parent si ce noeud en a
     */
    protected MetricsTotalData getParent() {
        // The parent step's metrics data must be a MetricsTotalData or null, otherwise the cast
        // throws.
        TraceStep parent = this.getStep().getParent();
        return (parent != null ? (MetricsTotalData) parent.getMetricsData() : null);
    }

    /**
     * Retourne la somme des temps d'exécution des fichiers générés sous rootStep
     */
    protected float getExecutionTime(TraceStep rootStep) {
        float number = 0;
        TraceStep node;
        Iterator<TraceStep> i = rootStep.getSubsteps().iterator();
        while (i.hasNext()) {
            node = i.next();
            // Recurses into nested roots, so files at any depth below rootStep are summed.
            if (node instanceof TraceRootStep) {
                number += getExecutionTime(node);
            } else if (node instanceof FileTemplateStep) {
                // on ne prend en compte que les fichiers générés
                if (!((ScriptStep) node).hasFailedPrecondition()) {
                    number += node.getExecutionTime();
                }
            }
        }
        return number;
    }

    /**
     * Retourne le pourcentage de génération pour ce step
     * 
     * @param step TraceStep
     */
    private float getTimePercentage(TraceStep step) {
        // si step est égal au referenceRootStep  alors pourcentage=100%
        if (step == referenceRootStep) {
            // Returned before any division, so the reference step is 1 whatever its time.
            return 1;
        } else if (step instanceof FileTemplateStep) {
            // Example: a file taking 2s when the files under the reference take 8s gives 0.25.
            return (step.getExecutionTime() / getExecutionTime(referenceRootStep));
        } else if (step instanceof TraceRootStep) {
            return step.getExecutionPercentage();
        } else {
            // Steps that are neither files nor roots count as 0%.
            return 0;
        }
    }
}
