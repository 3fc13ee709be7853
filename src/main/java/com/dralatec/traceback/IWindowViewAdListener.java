/*
 * IAdListener with both type parameters fixed to Object, for window-view ads.
 */
package com.dralatec.traceback;

public interface IWindowViewAdListener extends IAdListener<Object, Object> {
}
