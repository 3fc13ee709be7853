/*
 * Tests an ObjectField. IAgent.getObjectField takes one to judge candidates.
 */
package com.dralatec.traceback;

public interface ObjectFieldChecker {

    boolean check(ObjectField field);
}
