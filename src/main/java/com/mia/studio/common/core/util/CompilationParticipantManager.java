package com.mia.studio.common.core.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The list-based {@link ICompilationParticipantManager}.
 */
class CompilationParticipantManager implements ICompilationParticipantManager {

    private final List<ICompilationParticipant> participants = new CopyOnWriteArrayList<ICompilationParticipant>();

    public IRegistration install(final ICompilationParticipant participant) {
        participants.add(participant);
        return new IRegistration() {
            public void unregister() {
                participants.remove(participant);
            }
        };
    }
}
