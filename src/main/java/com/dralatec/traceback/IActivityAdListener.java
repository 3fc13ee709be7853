/*
 * Fixes both IAdListener type parameters to Object for activity ads.
 */
package com.dralatec.traceback;

public interface IActivityAdListener extends IAdListener<Object, Object> {
}
