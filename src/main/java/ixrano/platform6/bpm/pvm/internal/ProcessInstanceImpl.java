/*
 * Mutable state of one process run. state is active, suspended or ended, and activityName names
 * the element the run waits in.
 */
package ixrano.platform6.bpm.pvm.internal;

import ixrano.platform6.bpm.api.ProcessDefinition;

import java.util.Date;
import java.util.Map;

import lombok.*;

@Data
@AllArgsConstructor
public class ProcessInstanceImpl {
	private String id;
	private ProcessDefinition definition;
	private String formId, formCode, startUserId;
	private Date startTime, endTime;
	private String state, activityName;
	private Map<String, Object> variables;
}
