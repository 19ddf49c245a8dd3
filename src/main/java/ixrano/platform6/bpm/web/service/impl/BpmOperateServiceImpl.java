/*
 * Carries out the state-changing process actions on the shared ProcessEngineImpl. Task actions run
 * through act, which finds the open task and may check the user. Moves to another activity go
 * through move, which closes the task and then enters the target. The string "1" means success and
 * any other string is a refusal message; the Map-returning methods wrap it with result.
 */
package ixrano.platform6.bpm.web.service.impl;

import static ixrano.platform6.bpm.pvm.internal.ProcessEngineImpl.*;

import ixrano.platform6.bpm.api.SelectPerson;
import ixrano.platform6.bpm.api.history.HistoryTask;
import ixrano.platform6.bpm.pvm.internal.*;
import ixrano.platform6.bpm.web.service.BpmOperateService;

import java.util.*;
import java.util.function.*;
import java.util.stream.*;

import lombok.RequiredArgsConstructor;

/**
 * 集合参数的泛型见接口
 */
@RequiredArgsConstructor
public class BpmOperateServiceImpl implements BpmOperateService {
	private final ProcessEngineImpl engine;

	/** 在未结束的任务上执行 f，给出 userId 时须可办理 */
	String act(String taskId, String userId, Function<HistoryTask, String> f) {
		var t = engine.open(taskId);
		// An unknown id, a closed task and a task whose instance is not active all get the same
		// refusal.
		return t == null || userId != null && !may(t, userId) ? "task is not open to this user" : f.apply(t);
	}

	String move(HistoryTask t, String userId, String outcome, String comment, String opinion, Map vars, String act, List<String> users) {
		engine.close(t, userId, outcome, comment, opinion);
		engine.enter(engine.instance(t), vars, act, users);
		return "1";
	}

	static Map result(String msg) {
		return msg.equals("1") ? Map.of("result", "1") : Map.of("result", "0", "msg", msg);
	}

	public void doDeploy(String definitionId, String configId) {
		engine.deploy(definitionId, configId, false);
	}

	public void doDeployTemp(String definitionId, String configId) {
		engine.deploy(definitionId, configId, true);
	}

	/**
	 * definitionId is a full id such as leave-1. The instance id is the definition key, a dot and
	 * the next counter value, and formCode falls back to the config entry.
	 */
	public String startProcessInstanceById(String definitionId, String formId, String userId, String formCode, Map paramJson) {
		var d = engine.getDefinitions().get(definitionId);
		var i = new ProcessInstanceImpl(d.getKey() + "." + engine.nextId(), d, formId, formCode != null ? formCode : d.getConfig().getProperty("formCode"),
				userId, new Date(), null, "active", null, new HashMap<>());
		engine.getInstances().put(i.getId(), i);
		// No users are given, so candidates come from presets, candidate-users or the starter.
		engine.enter(i, paramJson, first(d), null);
		return i.getId();
	}

	public String getTaskUrl(String taskId, String userId) {
		// Makes no user check. The result is the activity's form attribute followed by taskId,
		// formId and userId query parameters.
		return act(taskId, null, t -> activity(engine.instance(t)).getAttribute("form") + "?taskId=" + taskId + "&formId=" + engine.instance(t).getFormId() + "&userId=" + userId);
	}

	public String completeTask(String taskId, String userId, String formId, String formCode, Map userTask, Map selectUser, Map paramJson, String comment, String opinion, String actionName) {
		return act(taskId, userId, t -> {
			// Users for a target are the userTask memberships plus the selectUser list, both keyed
			// by the target activity name.
			Function<String, List<String>> users = to -> chosen(userTask, to, selectUser == null ? null : (List) selectUser.get(to), null);
			// Each transition scores 2 when its name equals actionName, 1 when users were given
			// for its target, else 0, and the top score wins. With users only for approve and no
			// actionName, the approve transition is taken. An activity without transitions makes
			// get throw.
			var e = elements(activity(engine.instance(t)), "transition")
				.max(Comparator.comparing(x -> x.getAttribute("name").equals(actionName) ? 2 : users.apply(x.getAttribute("to")).isEmpty() ? 0 : 1)).get();
			var outcome = e.getAttribute("name");
			// An empty transition name is recorded as outcome complete.
			return move(t, userId, outcome.isEmpty() ? "complete" : outcome, comment, opinion, paramJson, e.getAttribute("to"), users.apply(e.getAttribute("to")));
		});
	}

	/**
	 * Moves only an active instance that waits in a state element, along the transition named
	 * signalValue.
	 */
	public String signalState(String processInstanceId, String signalValue, Map paramJson) {
		var i = engine.getInstances().get(processInstanceId);
		var to = elements(activity(i), "transition").filter(x -> x.getAttribute("name").equals(signalValue) && i.getState().equals("active") && activity(i).getTagName().equals("state"))
			.map(x -> x.getAttribute("to")).findFirst();
		to.ifPresent(a -> engine.enter(i, paramJson, a, null));
		return to.isPresent() ? "1" : "instance is not waiting for " + signalValue;
	}

	public String doJump(String taskId, String userId, String flowNode, Map userTask, List selectUser, String formId, String formCode, Map paramJson, String comment, String opinion) {
		// The move skips the user check and records outcome jump; the closer recorded is userId,
		// which is null when called from the short form.
		return validateDestActiviity(taskId, flowNode, formId) ? act(taskId, null, t -> move(t, userId, "jump", comment, opinion, paramJson, flowNode, chosen(userTask, flowNode, selectUser, null)))
				: "cannot jump to " + flowNode;
	}

	public String doJump(String taskId, String desActID, Map paramJson) {
		// Reads the task's form only so that the full form's validation passes. No users are
		// given, so the target's own candidates apply.
		return act(taskId, null, t -> doJump(taskId, null, desActID, null, null, engine.instance(t).getFormId(), null, paramJson, null, null));
	}

	public String rejectToFirstAct(String taskId, Map nextUser, List workHands, String formId, String formCode, String userIds, String comment, String opinion) {
		// The first task in creation order marks the activity to reject to.
		return act(taskId, null, t -> reject(t, engine.tasks(engine.instance(t)).findFirst().get(), nextUser, workHands, userIds, comment, opinion));
	}

	public String rejectToPrevAct(String taskId, Map nextUser, List workHands, String formId, String formCode, String userIds, String comment, String opinion) {
		return act(taskId, null, t -> reject(t, engine.prev(t), nextUser, workHands, userIds, comment, opinion));
	}

	String reject(HistoryTask t, HistoryTask to, Map nextUser, List workHands, String userIds, String comment, String opinion) {
		// Refused when there is no target or the target is the current activity, for example
		// rejecting to the first activity while already there.
		if (to == null || to.getActivityName().equals(t.getActivityName())) return "no earlier activity to reject to";
		List<String> users = chosen(nextUser, to.getActivityName(), workHands, userIds);
		// With no users given, the target task's assignee is invited again. The closer recorded is
		// this task's existing assignee, which is null unless the task was signed.
		return move(t, t.getAssignee(), "reject", comment, opinion, null, to.getActivityName(), users.isEmpty() ? chosen(null, null, null, to.getAssignee()) : users);
	}

	public String withdrawCurrAct(String taskId, Map userTask, List selectUser, String businessId, String bpmFormCode, Map paramJson, String userCode, String comment, String opinion) {
		// Only the user who closed the previous step may pull the task back, and that user becomes
		// its sole candidate there.
		return act(taskId, null, t -> engine.prev(t) != null && userCode.equals(engine.prev(t).getAssignee())
				? move(t, userCode, "withdraw", comment, opinion, paramJson, engine.prev(t).getActivityName(), List.of(userCode)) : userCode + " did not send this task");
	}

	public Map withdrawActAssignee(String taskId, List assignee, String businessId, String bpmFormCode, Map paramJson, String userCode, String comment, String opinion) {
		return result(act(taskId, null, t -> {
			if (assignee.containsAll(t.getUsers())) return "nobody would remain";
			t.getUsers().removeAll(assignee);
			engine.finish(of(t).and(v -> assignee.contains(v.getUserId())));
			return "1";
		}));
	}

	public Map supplementAssignee(String taskId, Map userTask, List selectUser, String businessId, String bpmFormCode, Map paramJson, String userCode, String comment, String opinion) {
		return result(act(taskId, null, t -> {
			List<String> added = chosen(userTask, t.getActivityName(), selectUser, null);
			added.removeAll(t.getUsers());
			t.getUsers().addAll(added);
			added.forEach(u -> engine.todo(engine.instance(t), t.getId(), u, userCode, "todo", null));
			return "1";
		}));
	}

	public Map supersede(String taskId, String fromUserId, String toUserId, List selectUser, String iisBPMProcessInstanceId, String iisBPMFormCode, Map paramJson, String comment, String opinion, String actionName) {
		return result(act(taskId, fromUserId, t -> {
			t.getUsers().replaceAll(u -> u.equals(fromUserId) ? toUserId : u);
			if (fromUserId.equals(t.getAssignee())) t.setAssignee(toUserId);
			engine.getTodos().stream().filter(of(t).and(v -> v.getFinishTime() == null && v.getUserId().equals(fromUserId))).forEach(v -> v.setUserId(toUserId));
			return "1";
		}));
	}

	public Map transmit(String taskId, String fromUserId, String iisBPMProcessInstanceId, String iisBPMFormCode, Map selectedUser, List flowUser, String comment, String opinion, Map paramJson, String actionName, String bizDefName) {
		// selectedUser is read across all activities, and bizDefName becomes the item title.
		return circulate("transmit", taskId, fromUserId, iisBPMProcessInstanceId, chosen(selectedUser, null, flowUser, null), bizDefName);
	}

	public Map reader(String taskId, String fromUserId, String iisBPMProcessInstanceId, String iisBPMFormCode, List selectedUser, List flowUser, Map paramJson, String comment, String opinion) {
		// The selectedUser ids are joined so that chosen splits, trims and dedups them together
		// with flowUser; the titles use the default.
		return circulate("reader", taskId, fromUserId, iisBPMProcessInstanceId, chosen(null, null, flowUser, String.join(",", selectedUser)), null);
	}

	Map circulate(String type, String taskId, String fromUserId, String instanceId, List<String> users, String title) {
		users.forEach(u -> engine.todo(engine.getInstances().get(instanceId), taskId, u, fromUserId, type, title));
		return result("1");
	}

	/**
	 * Records the idea as a closed task with outcome idea at the current activity; prev skips such
	 * records.
	 */
	public String writeIdea(String fromUserId, String iisBPMProcessInstanceId, String iisBPMFormCode, String idea) {
		engine.getTasks().add(new HistoryTask(engine.nextId(), iisBPMProcessInstanceId, engine.getInstances().get(iisBPMProcessInstanceId).getActivityName(), List.of(fromUserId),
				fromUserId, new Date(), new Date(), "idea", null, idea));
		engine.finish(circulated(iisBPMProcessInstanceId, fromUserId));
		return "1";
	}

	public Map endProcessInstance(String processInstanceId, String explain) {
		var i = engine.getInstances().get(processInstanceId);
		if (i.getState().equals("ended")) return result("instance has ended");
		// Open tasks close with outcome end and explain as the comment, keeping their assignee.
		// Then every unfinished item on the instance, circulated ones included, is finished.
		engine.tasks(i).filter(t -> t.getEndTime() == null).forEach(t -> engine.close(t, t.getAssignee(), "end", explain, null));
		engine.finish(v -> i.getId().equals(v.getInstanceId()));
		i.setState("ended");
		i.setEndTime(new Date());
		return result("1");
	}

	public Map suspend(String processInstanceId) {
		return state(processInstanceId, "active", "suspended");
	}

	public Map resume(String processInstanceId) {
		return state(processInstanceId, "suspended", "active");
	}

	/**
	 * Changes state only from the expected value. Because open requires active, a suspended
	 * instance refuses all task actions until it is resumed.
	 */
	Map state(String processInstanceId, String from, String to) {
		var i = engine.getInstances().get(processInstanceId);
		if (!i.getState().equals(from)) return result("instance is not " + from);
		i.setState(to);
		return result("1");
	}

	public String sign(String taskId, String userId, String formId) {
		return sign(taskId, userId, formId, null);
	}

	public String sign(String taskId, String userId, String formId, String description) {
		return act(taskId, userId, t -> {
			t.setAssignee(userId);
			t.setComment(description);
			engine.finish(of(t).and(v -> !v.getUserId().equals(userId)));
			return "1";
		});
	}

	public void load() {
		// Deploys each .xml design whose key has no non-temp definition yet, using the .properties
		// file of the same name, so a repeated call deploys nothing.
		Stream.of(engine.getDesignDir().list((dir, name) -> name.endsWith(".xml"))).map(n -> n.replace(".xml", ""))
			.filter(key -> !engine.latest().containsKey(key)).forEach(key -> doDeploy(key, key));
	}

	public String createTodo(String instanceId, String definitionId, String formId, String bizDefKey, String fromUserId, String imageTaskKey, String originUserID, String stepIds, String formCode) {
		throw new UnsupportedOperationException();
	}

	public String finishTodoNew(String todoId, String userId) {
		throw new UnsupportedOperationException();
	}

	public String adminFinishTodo(String todoId, String userId) {
		throw new UnsupportedOperationException();
	}

	public String finishTodoByBId(String todoId, String userId) {
		throw new UnsupportedOperationException();
	}

	public List<HistoryTask> getAllHistoryTaskByFormIds(String formId, String bpmFormCode) {
		// Includes idea records, in creation order, for the latest instance of the form.
		var i = engine.byForm(formId);
		return i == null ? List.of() : engine.tasks(i).toList();
	}

	public void deleteProcessInstanceByFormId(String formId) {
		// Ids are copied to a list first, so the instances map is not modified while it is being
		// streamed.
		engine.getInstances().values().stream().filter(i -> i.getFormId().equals(formId)).map(ProcessInstanceImpl::getId).toList().forEach(this::deleteProcessInstanceCascade);
	}

	public void deleteProcessInstanceCascade(String processInstanceId) {
		engine.getInstances().remove(processInstanceId);
		engine.getTasks().removeIf(t -> t.getProcessInstanceId().equals(processInstanceId));
		engine.getTodos().removeIf(v -> processInstanceId.equals(v.getInstanceId()));
	}

	public void saveUserDefined(String userCode, String instanceId, String stepId) {
		engine.getUserDefined().add(new SelectPerson(userCode, instanceId, stepId));
	}

	public List<SelectPerson> getUserDefinedByStepIdAndProcessInstanceId(String instanceId, String stepId) {
		return engine.userDefined(instanceId, stepId).toList();
	}

	public Map setTodoAsFocusedTask(String todoId, String userId) {
		throw new UnsupportedOperationException();
	}

	public Map cancelTodoAsFocusedTask(String todoId) {
		throw new UnsupportedOperationException();
	}

	public boolean validateDestActiviity(String taskId, String desActID, String businessId) {
		var t = engine.open(taskId);
		var i = t == null ? null : engine.instance(t);
		// The target may be any named element, not only a task, but never the current activity.
		return i != null && i.getFormId().equals(businessId) && i.getDefinition().getActivities().containsKey(desActID) && !desActID.equals(i.getActivityName());
	}

	public Map getActivitynamesByFormid(String formId) {
		var i = engine.byForm(formId);
		// nodes lists task elements in design order. rejectNodes keeps, for each closed activity
		// other than the current one, the newest task as id-activity followed by a comma, in
		// first-seen order.
		return Map.of("nodes", String.join(",", i.getDefinition().getActivities().values().stream().filter(a -> a.getTagName().equals("task")).map(a -> a.getAttribute("name")).toList()),
				"firstNode", first(i.getDefinition()), "rejectNodes", String.join("", engine.tasks(i).filter(t -> t.getEndTime() != null && !t.getActivityName().equals(i.getActivityName()))
					.collect(Collectors.toMap(HistoryTask::getActivityName, t -> t.getId() + "-" + t.getActivityName() + ",", (a, b) -> b, LinkedHashMap::new)).values()));
	}

	public String getInstanceIdByFormid(String formId) {
		var i = engine.byForm(formId);
		return i == null ? null : i.getId();
	}

	public boolean isCapableForRetreat(List<HistoryTask> historyTaskList) {
		// An empty list gives false without reaching get(0).
		return historyTaskList.stream().anyMatch(t -> t.getEndTime() == null && !t.getActivityName().equals(historyTaskList.get(0).getActivityName()));
	}

	public String doBatchRetreat(String formId, String formCode, String userId) {
		var l = getAllHistoryTaskByFormIds(formId, formCode);
		// Moves the first open task back to the first task's activity, with that task's assignee
		// as candidate, outcome retreat and no user check.
		return isCapableForRetreat(l) ? act(l.stream().filter(t -> t.getEndTime() == null).findFirst().get().getId(), null,
				t -> move(t, userId, "retreat", null, null, null, l.get(0).getActivityName(), chosen(null, null, null, l.get(0).getAssignee()))) : "nothing to retreat";
	}
}
