/*
 * A user code preset for one step of one process instance.
 */
package ixrano.platform6.bpm.api;

import lombok.*;

@Data
@AllArgsConstructor
public class SelectPerson {
	private String userCode, instanceId, stepId;
}
