/*
 * Wraps one user id, which chosen reads when merging user lists.
 */
package ixrano.platform6.bpm.api.vo;

import lombok.Data;

@Data
public class WorkHandUsers {
	private String userId;
}
