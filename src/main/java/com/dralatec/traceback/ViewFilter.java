/*
 * A predicate on a View; AdHandlerRegistry skips any view for which shouldKeep returns false.
 */
package com.dralatec.traceback;

import android.view.View;

public interface ViewFilter {

    boolean shouldKeep(View view);
}
