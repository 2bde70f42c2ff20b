/*
 * The tabs screen forwards the URL to loadStructure and errors to StructureLoadError.
 */
package com.lanmetra.thechurchapp.api;

/**
 * Receives the result of Lanmetra.setup: the URL of the app's structure feed.
 */
public interface SetupDelegate {
	void SetupLoaded(String structureUrl);

	void SetupLoadError(Exception ex);
}
