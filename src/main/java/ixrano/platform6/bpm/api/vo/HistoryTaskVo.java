/*
 * Holds one history task record as a Lombok data object with accessors and an all-fields
 * constructor.
 */
package ixrano.platform6.bpm.api.vo;

import java.util.Date;

import lombok.*;

@Data
@AllArgsConstructor
public class HistoryTaskVo {
	/**
	 * The generated constructor takes its arguments in this declaration order, strings first, then
	 * dates, then focused.
	 */
	private String id, userId, fromUserId, type, title, taskId, instanceId, formId, formCode, processName, appName, activityName;
	private Date createTime, finishTime;
	private boolean focused;
}
