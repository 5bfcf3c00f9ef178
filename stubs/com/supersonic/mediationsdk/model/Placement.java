/*
 * Stand-in for the Supersonic mediation SDK (see com.supersonic.mediationsdk.sdk.Supersonic).
 */
package com.supersonic.mediationsdk.model;

public class Placement {
}
