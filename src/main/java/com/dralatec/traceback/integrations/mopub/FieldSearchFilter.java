package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
 * Lists the fields of each object visited by the search for the interstitial that holds a VAST config.
 */
final class FieldSearchFilter implements FieldGetter {
    private MopubAdAdapter outer;

    FieldSearchFilter(MopubAdAdapter outer) {
        this.outer = outer;
    }

    @Override
    public final Field[] get(Object object) {
        return outer.getAgent().getFields(object, true);
    }
}
