package com.mia.resource.modisco.internal;

import org.eclipse.emf.common.notify.Notification;

/**
 * Told of each change of a model watched by a {@link MetaclassInstances}.
 */
public interface ModelChangeListener {

    void modelChanged(Notification notification);
}
