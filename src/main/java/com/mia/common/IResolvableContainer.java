package com.mia.common;

import java.util.Collection;

/**
 * A resolvable element that contains other resolvable elements.
 */
public interface IResolvableContainer extends Resolvable {

    /**
     * @return the elements directly contained in this container
     */
    Collection getContainedElements();
}
