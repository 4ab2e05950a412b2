package com.mia.openapi.oem;

/**
 * A factory of transformation engines that an OEM host stores in the generation context under
 * "mia.transformationEngineFactory".
 */
public interface TransformationEngineFactory {
}
