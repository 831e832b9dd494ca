/*
 * Contract for types that parse an XML string into a list of entities.
 */
package com.norvazo.api;

import java.util.List;

public interface Entity {
	public List<Entity> parseList(String xml) throws Exception;
}
