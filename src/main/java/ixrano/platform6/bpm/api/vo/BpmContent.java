/*
 * A value holder for an instance summary: ids, process, state, activity, users, starter, start
 * time and a flag.
 */
package ixrano.platform6.bpm.api.vo;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class BpmContent {
	private String instanceId, formId, processName, state, activityName;
	private List<String> users;
	private String startUserId;
	private Date startTime;
	private boolean canHandle;
}
