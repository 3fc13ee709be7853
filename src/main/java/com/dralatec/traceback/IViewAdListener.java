/*
 * IAdListener with both type parameters fixed to Object, for view ads.
 */
package com.dralatec.traceback;

public interface IViewAdListener extends IAdListener<Object, Object> {
}
