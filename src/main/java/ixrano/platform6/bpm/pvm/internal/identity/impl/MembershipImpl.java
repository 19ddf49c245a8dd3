/*
 * Wraps one user id; chosen reads these grouped by activity name.
 */
package ixrano.platform6.bpm.pvm.internal.identity.impl;

import lombok.Data;

@Data
public class MembershipImpl {
	private String userId;
}
