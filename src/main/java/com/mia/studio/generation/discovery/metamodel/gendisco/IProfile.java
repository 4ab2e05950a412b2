package com.mia.studio.generation.discovery.metamodel.gendisco;

import java.util.List;

/**
 * A profile in the cartography.
 */
public interface IProfile extends INamedElement {

    List<IProfileElement> getOwnedElements();
}
