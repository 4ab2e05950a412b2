package com.mia.openapi.oem;

import java.io.File;
import java.io.IOException;

/**
 * Receives the progress of a generation (tasks, evaluations, written files, failures) and may
 * cancel it.
 */
public interface EvaluationMonitor {

	/**
	 * The generation of a scenario starts.
	 * 
	 * @param totalWork
	 *            the number of files the scenario generates
	 */
	public void startTask(String name, int totalWork);

	/**
	 * One step of the task is done.
	 * 
	 * @param label
	 *            what the step did
	 */
	public void worked(String label);

	/**
	 * The current sub-task ends.
	 */
	public void endSubTask();

	/**
	 * The task ends.
	 */
	public void endTask();

	/**
	 * A generated file is being written.
	 */
	public void writingFile(File file);

	/**
	 * A generated file is written.
	 */
	public void writtenFile(File file, GenerationFileStatus status);

	/**
	 * Writing a generated file failed.
	 */
	public void writingFailed(File file, IOException e);

	/**
	 * An evaluation failed.
	 */
	public void evaluationFailed(Exception e);

	/**
	 * @return whether the generation is to stop
	 */
	public boolean isCancelled();
}
