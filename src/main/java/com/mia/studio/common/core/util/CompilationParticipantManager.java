/*
 * Keeps the compilation participants in one static list shared by every instance; install appends
 * to it and returns a registration that removes the participant, and the project builder reads the
 * list through getParticipants.
 */
package com.mia.studio.common.core.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The list-based {@link ICompilationParticipantManager}.
 */
class CompilationParticipantManager implements ICompilationParticipantManager {

    /**
     * Copy-on-write lets the builder iterate while participants are installed or unregistered,
     * with no ConcurrentModificationException.
     */
    private static final List<ICompilationParticipant> participants = new CopyOnWriteArrayList<ICompilationParticipant>();

    /**
     * @return the installed participants, for the builder of generator projects
     */
    static List<ICompilationParticipant> getParticipants() {
        return participants;
    }

    public IRegistration install(final ICompilationParticipant participant) {
        participants.add(participant);
        return new IRegistration() {
            public void unregister() {
                participants.remove(participant);
            }
        };
    }
}
