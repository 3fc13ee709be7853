// Stand-in for the Fyber SDK's listener of the mediated ad's user activity, held by its ad activities and views.
// The host app supplies the real SDK.
package com.fyber.mediation;

public interface MediationUserActivityListener {
}
