/*
 * Drives one process in memory: deploys every design under designs, starts leave-1 for form F1,
 * completes two tasks in turn, then prints each task's closer and outcome and the activity the
 * instance waits in.
 */
import ixrano.platform6.bpm.pvm.internal.ProcessEngineImpl;
import ixrano.platform6.bpm.web.service.impl.BpmOperateServiceImpl;

import java.io.File;

public class BpmExample {
	public static void main(String[] args) {
		var engine = new ProcessEngineImpl(new File("designs"));
		var operate = new BpmOperateServiceImpl(engine);
		operate.load();
		var id = operate.startProcessInstanceById("leave-1", "F1", "alice", null, null);
		// getTasks is in creation order, so index 0 is the task opened by the start.
		operate.completeTask(engine.getTasks().get(0).getId(), "alice", "F1", null, null, null, null, "请审批", null, null);
		operate.completeTask(engine.getTasks().get(1).getId(), "boss", "F1", null, null, null, null, null, "同意", "agree");
		engine.getTasks().forEach(t -> System.out.println(t.getActivityName() + " closed by " + t.getAssignee() + ", outcome " + t.getOutcome()));
		System.out.println(id + " waits in " + engine.getInstances().get(id).getActivityName());
	}
}
