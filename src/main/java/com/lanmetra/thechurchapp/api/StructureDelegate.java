/*
 * Success passes the feed's raw XML text; implementers parse it themselves.
 */
package com.lanmetra.thechurchapp.api;

/**
 * Receives the result of Lanmetra.loadStructure.
 */
public interface StructureDelegate {
	void StructureLoaded(String xmlString);

	void StructureLoadError(Exception ex);
}
