package com.mia.openapi.gen.tags;

/**
 * A portion of a generated file kept from the user between a start tag and an end tag.
 */
public interface UserCode extends CodePortion {

	public String getStartTag();

	public String getEndTag();
}
