/*
 * A value holder for an activity, a user, times, an action and an opinion.
 */
package ixrano.platform6.bpm.api.history;

import java.util.Date;

import lombok.Data;

@Data
public class Track {
	private String activityName, userId;
	private Date startTime, endTime;
	private String action, opinion;
}
