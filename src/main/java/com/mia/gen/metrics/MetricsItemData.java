/*
 * Collects output size, hand-coded size, generated share and protected-area counts for one
 * file-producing trace step, then adds them into the totals of the step's parent. The constructor
 * lets the superclass set the name, parent-chain label and reference step, then resolves the
 * output directory and copies the step's execution time. Size figures stay zero until
 * updateMetricsData receives the build result.
 */
package com.mia.gen.metrics;

import java.io.File;

import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.trace.FileTemplateStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceStep;

/**
 * Contient les données métriques d'une étape FileTemplateStep  
 * La gestion des pourcentages est faite dans AbstractMetricsData.
 * Les métrics du entre la feuille et la racine sont faites dans le parent
 */
public class MetricsItemData extends AbstractMetricsData {

    /*
     * le path du fichier généré
     */
    private String path;

    /*
     * le step auquel sont associées ces métrics
     */
    private TraceActionStep step;

    public MetricsItemData(TraceActionStep step, TraceStep referenceRootStep) {
        super(step, referenceRootStep);
        this.step = step;
        this.setPath(step);
        // Copies the step's execution time into generationTime; it must come after the step field
        // is assigned, since update reads getStep().
        this.update();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String element) {
        this.path = element;
    }

    public TraceActionStep getStep() {
        return step;
    }

    public void setStep(TraceActionStep element) {
        this.step = element;
    }

    /**
     * Order matters: the percentage reads the two sizes set just before it, and the parent is
     * updated last so it adds the final values. Each call adds this entry to the parent's file
     * count and sums once more.
     */
    public void updateMetricsData(BuildFileScriptResult generatedFile) {
        this.setCodeSize(generatedFile);
        this.setHandCodedSize(generatedFile);
        this.setCodePercentage(generatedFile);
        this.setNumberOfTags(generatedFile);
        this.setNumberOfModifiedTags(generatedFile);
        this.updateParent(this);
    }

    private void setCodeSize(BuildFileScriptResult generatedFile) {
        // On a build error the size keeps its previous value, which is zero unless set earlier.
        if (generatedFile.hasError()) {
            return;
        } else {
            this.setTotalSize(generatedFile.getOutput().length());
        }
    }

    private void setHandCodedSize(BuildFileScriptResult generatedFile) {
        if (generatedFile.hasError()) {
            return;
        }

        long handCoded = 0;
        // Only modified manual portions count; for example, modified portions of lengths 30 and 20
        // give 50.
        for (CodePortion manualCode : generatedFile.getModifiedManualCodePortions()) {
            handCoded += manualCode.getContent().length();
        }
        this.setHandCodedSize(handCoded);
    }

    private void setCodePercentage(BuildFileScriptResult generatedFile) {
        // A failed precondition or an empty output gives 0, which also avoids dividing by zero;
        // otherwise 50 hand-coded out of 200 gives 1 - 0.25 = 0.75.
        if (generatedFile.isFailedPrecondition()) {
            this.setGeneratedPercent(0.0f);
            return;
        } else if (getTotalSize() == 0) {
            this.setGeneratedPercent(0.0f);
            return;
        }

        this.setGeneratedPercent(1 - ((float) getHandCodedSize() / (float) getTotalSize()));
    }

    private void setNumberOfTags(BuildFileScriptResult generatedFile) {
        if (generatedFile.hasError()) {
            return;
        } else {
            // Counts every manual portion, whereas modifiedAreas counts only the modified ones.
            this.setMarkedOutAreas(generatedFile.getManualCodePortions().size());
        }
    }

    private void setNumberOfModifiedTags(BuildFileScriptResult generatedFile) {
        if (generatedFile.hasError()) {
            return;
        } else {
            this.setModifiedAreas(generatedFile.getModifiedManualCodePortions().size());
        }
    }

    /**
     * Path stays empty unless the step is a file template that has a filename and no failed
     * precondition.
     */
    protected void setPath(TraceStep root) {
        String path = "";
        if (root instanceof FileTemplateStep) {
            FileTemplateStep node = (FileTemplateStep) root;

            if (node.hasFailedPrecondition() || node.getFilename() == null) {
                // le path reste à ""
            } else {
                File targetDirectory = new File(node.getFilename().getBody());

                // Relative filenames are resolved against the launch's target directory, so path
                // is always a full directory.
                if (!targetDirectory.isAbsolute()) {
                    targetDirectory =
                            new File(node.getTrace().getManager().getLaunchConfiguration().getTargetGenerationDirectory(),
                                    node.getFilename().getBody());
                }
                // Keeps only the directory part; for example, src/A.java resolved under /out gives
                // /out/src.
                path = targetDirectory.getParent();
            }
        }
        this.setPath(path);
    }

    public String toString() {
        return new StringBuilder().append("Metrics of generated file : ").append(this.getName()).toString();
    }

}
