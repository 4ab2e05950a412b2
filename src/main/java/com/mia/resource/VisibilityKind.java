package com.mia.resource;

/**
 * Visibility of a model in a {@link MiaResourceSet}: public models are the ones given to generations,
 * private ones are auxiliary models loaded internally.
 */
public enum VisibilityKind {
    PUBLIC,
    PRIVATE
}
