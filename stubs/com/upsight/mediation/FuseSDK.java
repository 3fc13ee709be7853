// Stand-in for the Upsight (Fuse) SDK class com.upsight.mediation.FuseSDK, named only to detect that SDK; the host app supplies the real one.
package com.upsight.mediation;

public class FuseSDK {
}
