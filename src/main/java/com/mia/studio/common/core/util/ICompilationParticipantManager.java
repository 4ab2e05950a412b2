package com.mia.studio.common.core.util;

/**
 * Keeps the compilation participants that the builder of generator projects tells about builds
 * and cleans.
 */
public interface ICompilationParticipantManager {

    /**
     * The manager instance.
     */
    ICompilationParticipantManager INSTANCE = new CompilationParticipantManager();

    /**
     * Adds a participant.
     *
     * @return the registration that removes it
     */
    IRegistration install(ICompilationParticipant participant);
}
