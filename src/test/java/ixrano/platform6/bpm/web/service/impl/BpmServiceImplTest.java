/*
 * Exercises the operate and display services against a fresh engine in each test, since JUnit
 * builds a new test instance each time. startLeave deploys the designs and starts leave-1 on form
 * F1 with a days variable. last is the newest task for the form, and at joins its activity name,
 * candidate list and instance state, so most assertions compare a single string.
 */
package ixrano.platform6.bpm.web.service.impl;

import static org.junit.Assert.*;

import ixrano.platform6.bpm.api.history.HistoryTask;
import ixrano.platform6.bpm.api.vo.WorkHandUsers;
import ixrano.platform6.bpm.pvm.internal.ProcessEngineImpl;
import ixrano.platform6.bpm.pvm.internal.identity.impl.MembershipImpl;

import java.io.File;
import java.util.*;

import org.junit.*;

public class BpmServiceImplTest {
	ProcessEngineImpl engine = new ProcessEngineImpl(new File("designs"));
	BpmOperateServiceImpl operate = new BpmOperateServiceImpl(engine);
	BpmDisplayServiceImpl display = new BpmDisplayServiceImpl(engine);
	String id;

	@Before
	public void startLeave() {
		operate.load();
		id = operate.startProcessInstanceById("leave-1", "F1", "alice", null, Map.of("days", 3));
	}

	HistoryTask last() {
		var l = operate.getAllHistoryTaskByFormIds("F1", null);
		return l.get(l.size() - 1);
	}

	String at() {
		return last().getActivityName() + last().getUsers() + engine.getInstances().get(id).getState();
	}

	/**
	 * Gives no users, comment or opinion, so the transition is picked by actionName alone.
	 */
	String complete(String userId, String actionName) {
		return operate.completeTask(last().getId(), userId, "F1", null, null, null, null, null, null, actionName);
	}

	@Test
	public void deploy() {
		// startLeave already made leave-1, so this adds leave-2 and leave-temp, and load then adds
		// nothing because leave has a non-temp version.
		operate.doDeploy("leave", "leave");
		operate.doDeployTemp("leave", "leave");
		operate.load();
		assertEquals(Set.of("leave-1", "leave-2", "leave-temp"), engine.getDefinitions().keySet());
	}

	@Test
	public void start() {
		assertEquals("fasong[alice]active3", at() + engine.getInstances().get(id).getVariables().get("days"));
	}

	@Test
	public void complete() {
		var m = new MembershipImpl();
		m.setUserId("carol");
		// A non-candidate is refused. Completing with a membership for approve then steers the
		// move there, with that member as the sole candidate.
		assertNotEquals("1", complete("bob", null));
		operate.completeTask(last().getId(), "alice", "F1", null, Map.of("approve", List.of(m)), null, null, null, null, null);
		complete("carol", "refuse");
		// The refuse transition ends the instance, while last still shows the closed approve task.
		assertEquals("approve[carol]ended refuse", at() + " " + last().getOutcome());
	}

	@Test
	public void signal() {
		complete("alice", null);
		complete("hr", "agree");
		// agree leaves the instance waiting where only the signal done can end it.
		assertEquals("1ended", operate.signalState(id, "done", null) + engine.getInstances().get(id).getState());
	}

	@Test
	public void jump() {
		// Jumping to the current activity is refused; jumping to approve without users uses its
		// default candidates.
		assertFalse(operate.validateDestActiviity(last().getId(), "fasong", "F1"));
		operate.doJump(last().getId(), "approve", null);
		assertEquals("approve[boss, hr]active", at());
	}

	@Test
	public void reject() {
		complete("alice", null);
		// Rejects to the first step with an explicit user. A second reject from there has no
		// earlier step, and rejecting to the previous step reopens approve with its default
		// candidates because no assignee was recorded.
		operate.rejectToFirstAct(last().getId(), null, null, "F1", null, "carol", null, null);
		assertNotEquals("1", operate.rejectToFirstAct(last().getId(), null, null, "F1", null, null, null, null));
		operate.rejectToPrevAct(last().getId(), null, null, "F1", null, null, null, null);
		assertEquals("approve[boss, hr]active", at());
	}

	@Test
	public void withdraw() {
		complete("alice", null);
		// Only the user who closed the previous step may withdraw.
		assertNotEquals("1", operate.withdrawCurrAct(last().getId(), null, null, "F1", null, null, "boss", null, null));
		operate.withdrawCurrAct(last().getId(), null, null, "F1", null, null, "alice", null, null);
		assertEquals("fasong[alice]active", at());
	}

	@Test
	public void retreat() {
		complete("alice", null);
		// Retreat returns to the first activity with that activity's closer as the candidate.
		operate.doBatchRetreat("F1", null, "boss");
		assertEquals("fasong[alice]active", at());
	}

	@Test
	public void approvers() {
		// The preset replaces the default candidates for approve. The later calls add a candidate,
		// sign, hand the signed task to another user and drop the preset user.
		operate.saveUserDefined("dave", id, "approve");
		complete("alice", null);
		var t = last().getId();
		var hand = new WorkHandUsers();
		hand.setUserId("boss");
		operate.supplementAssignee(t, null, List.of(hand), "F1", null, null, "x", null, null);
		operate.sign(t, "boss", "F1");
		operate.supersede(t, "boss", "carol", null, id, null, null, null, null, null);
		operate.withdrawActAssignee(t, List.of("dave"), "F1", null, null, null, null, null);
		assertEquals("approve[carol]activecarol", at() + last().getAssignee());
	}

	@Test
	public void circulate() {
		var m = new MembershipImpl();
		m.setUserId("eve");
		operate.reader(last().getId(), "alice", id, null, List.of("eve"), null, null, null, null);
		operate.transmit(last().getId(), "alice", id, null, Map.of("x", List.of(m)), null, null, null, null, null, "T");
		operate.writeIdea("eve", id, null, "ok");
		// Writing the idea finishes both the reader item and the transmit item, which gives the
		// count of 2.
		assertEquals("ok2", last().getOpinion() + engine.getTodos().stream().filter(v -> v.getFinishTime() != null).count());
	}

	@Test
	public void control() {
		operate.suspend(id);
		// A suspended instance has no open tasks, so completion is refused until resume.
		assertNotEquals("1", complete("alice", null));
		operate.resume(id);
		complete("alice", null);
		operate.endProcessInstance(id, "stop");
		// Ending closes the approve task with the explanation as comment; deleting by form then
		// leaves no instance.
		assertEquals("approve[boss, hr]ended stop", at() + " " + last().getComment());
		operate.deleteProcessInstanceByFormId("F1");
		assertNull(operate.getInstanceIdByFormid("F1"));
	}

	@Test
	public void lookups() {
		complete("alice", null);
		var f = engine.getTasks().get(0).getId();
		assertEquals(Map.of("nodes", "fasong,approve", "firstNode", "fasong", "rejectNodes", f + "-fasong,"), operate.getActivitynamesByFormid("F1"));
		assertEquals("/leave/approve?taskId=" + last().getId() + "&formId=F1&userId=hr", operate.getTaskUrl(last().getId(), "hr"));
		assertEquals(List.of(last()), display.getProcessDetailParameter("F1", "hr", null));
	}

	@Test
	public void definitions() {
		operate.doDeploy("leave", "leave");
		operate.doDeployTemp("leave", "leave");
		var latest = List.of(engine.getDefinitions().get("leave-2"));
		// Both queries see only the newest non-temp version, leave-2, and the last user is not
		// among the starters.
		assertEquals(latest, display.findProcessDefinitionByFormCode("LEAVE", null));
		assertEquals(latest, display.findStartProcessByUserId("alice"));
		assertEquals(List.of(), display.findStartProcessByUserId("carol"));
	}
}
