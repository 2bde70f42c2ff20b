/*
 * AppDetailActivity implements it; success passes the structure URL together with the resolved
 * key.
 */
package com.lanmetra.thechurchapp.api;

/**
 * Receives the result of Lanmetra.resolveAppKey.
 */
public interface AppKeyResolutionDelegate {
	void AppKeyResolved(String structureUrl, String appKey);

	void AppKeyResolutionError(Exception ex);
}
