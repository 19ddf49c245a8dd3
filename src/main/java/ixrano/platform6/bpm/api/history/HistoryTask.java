/*
 * One task or idea record: candidate users, the assignee once signed or closed, times, outcome,
 * comment and opinion.
 */
package ixrano.platform6.bpm.api.history;

import java.util.Date;
import java.util.List;

import lombok.*;

@Data
@AllArgsConstructor
public class HistoryTask {
	private String id, processInstanceId, activityName;
	private List<String> users;
	private String assignee;
	private Date createTime, endTime;
	private String outcome, comment, opinion;
}
