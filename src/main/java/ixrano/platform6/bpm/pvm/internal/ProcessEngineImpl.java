package ixrano.platform6.bpm.pvm.internal;

import static java.util.stream.Collectors.*;

import ixrano.platform6.bpm.api.*;
import ixrano.platform6.bpm.api.history.HistoryTask;
import ixrano.platform6.bpm.api.vo.*;
import ixrano.platform6.bpm.pvm.internal.identity.impl.MembershipImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.*;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import lombok.*;

/**
 * 内存流程引擎
 */
@Getter
@RequiredArgsConstructor
public class ProcessEngineImpl {
	private final File designDir;
	private final Map<String, ProcessDefinition> definitions = new LinkedHashMap<>();
	private final Map<String, ProcessInstanceImpl> instances = new LinkedHashMap<>();
	private final List<HistoryTask> tasks = new ArrayList<>();
	/**
	 * Finished work items stay in the list with their finishTime set; they are not removed.
	 */
	private final List<HistoryTaskVo> todos = new ArrayList<>();
	private final List<SelectPerson> userDefined = new ArrayList<>();
	private int counter;

	/**
	 * Pre-increments, so ids start at 1. Tasks, work items and instance suffixes all draw from
	 * this one sequence, so no two of them share an id.
	 */
	public String nextId() {
		return "" + ++counter;
	}

	/**
	 * A non-temp deploy gets the last version plus one, or 1 for a new key. A temp deploy uses
	 * version 0 and the id key-temp, so a second temp deploy replaces the first. Checked parse and
	 * IO errors escape unchecked.
	 */
	@SneakyThrows
	public void deploy(String definitionId, String configId, boolean temp) {
		var root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(designDir, definitionId + ".xml")).getDocumentElement();
		var config = new Properties();
		try (var r = Files.newBufferedReader(new File(designDir, configId + ".properties").toPath())) {
			config.load(r);
		}
		var last = latest().get(definitionId);
		int version = temp ? 0 : last == null ? 1 : last.getVersion() + 1;
		var id = definitionId + "-" + (temp ? "temp" : version);
		// On a duplicate name attribute the first element wins, and document order is kept.
		definitions.put(id, new ProcessDefinition(id, definitionId, root.getAttribute("name"), version, temp, config,
				elements(root, null).collect(toMap(a -> a.getAttribute("name"), a -> a, (a, b) -> a, LinkedHashMap::new))));
	}

	/**
	 * Definitions iterate in deploy order and the merge keeps the later one, so deploying leave-1
	 * then leave-2 maps leave to leave-2. The returned map itself has no order.
	 */
	public Map<String, ProcessDefinition> latest() {
		return definitions.values().stream().filter(d -> !d.isTemp()).collect(toMap(ProcessDefinition::getKey, d -> d, (a, b) -> b));
	}

	public static Stream<Element> elements(Element parent, String tag) {
		var l = parent.getChildNodes();
		return IntStream.range(0, l.getLength()).mapToObj(l::item).filter(n -> n instanceof Element && (tag == null || tag.equals(n.getNodeName()))).map(n -> (Element) n);
	}

	public static Element activity(ProcessInstanceImpl i) {
		return i.getDefinition().getActivities().get(i.getActivityName());
	}

	/**
	 * get throws if no start element has a transition.
	 */
	public static String first(ProcessDefinition d) {
		return d.getActivities().values().stream().filter(a -> a.getTagName().equals("start")).flatMap(a -> elements(a, "transition")).findFirst().get().getAttribute("to");
	}

	/**
	 * The reduce keeps the last match in insertion order, so this is the newest instance for the
	 * form, or null when there is none.
	 */
	public ProcessInstanceImpl byForm(String formId) {
		return instances.values().stream().filter(i -> i.getFormId().equals(formId)).reduce((a, b) -> b).orElse(null);
	}

	public ProcessInstanceImpl instance(HistoryTask t) {
		return instances.get(t.getProcessInstanceId());
	}

	public Stream<HistoryTask> tasks(ProcessInstanceImpl i) {
		return tasks.stream().filter(t -> t.getProcessInstanceId().equals(i.getId()));
	}

	/**
	 * A task counts as open only while it is unclosed and its instance is active, so suspending or
	 * ending an instance blocks every task action.
	 */
	public HistoryTask open(String taskId) {
		return tasks.stream().filter(t -> t.getId().equals(taskId) && t.getEndTime() == null && instance(t).getState().equals("active")).findFirst().orElse(null);
	}

	/**
	 * Once sign or close sets an assignee, only that user may act; before that, any candidate may.
	 */
	public static boolean may(HistoryTask t, String userId) {
		return t.getAssignee() == null ? t.getUsers().contains(userId) : t.getAssignee().equals(userId);
	}

	/**
	 * Returns the newest closed task of the same instance at another activity, skipping idea
	 * records. Reject and withdraw treat it as the step to return to.
	 */
	public HistoryTask prev(HistoryTask t) {
		return tasks(instance(t)).filter(h -> h.getEndTime() != null && !h.getActivityName().equals(t.getActivityName()) && !"idea".equals(h.getOutcome())).reduce((a, b) -> b).orElse(null);
	}

	/** act 为 null 时取 members 的全部环节 */
	public static List<String> chosen(Map<String, List<MembershipImpl>> members, String act, List<WorkHandUsers> hands, String ids) {
		// Merges ids from memberships, hand lists and a comma string, in that order. It drops null
		// and empty ids and keeps the first of each duplicate, so the ids " a, b,,a" give [a, b].
		return Stream.of(Stream.ofNullable(members).flatMap(m -> act == null ? m.values().stream() : Stream.ofNullable(m.get(act))).flatMap(List::stream).map(MembershipImpl::getUserId),
				Stream.ofNullable(hands).flatMap(List::stream).map(WorkHandUsers::getUserId),
				Stream.ofNullable(ids).flatMap(s -> Stream.of(s.split(","))).map(String::trim))
			.flatMap(s -> s).filter(u -> u != null && !u.isEmpty()).distinct().collect(toList());
	}

	public Stream<SelectPerson> userDefined(String instanceId, String stepId) {
		return userDefined.stream().filter(p -> p.getInstanceId().equals(instanceId) && p.getStepId().equals(stepId));
	}

	/**
	 * Variables are merged before the move. An end element ends the instance and a task element
	 * opens a task; any other element, such as a state, only records the activity and waits.
	 */
	public void enter(ProcessInstanceImpl i, Map<String, Object> vars, String act, List<String> users) {
		if (vars != null) i.getVariables().putAll(vars);
		i.setActivityName(act);
		var a = activity(i);
		if (a.getTagName().equals("end")) {
			i.setState("ended");
			i.setEndTime(new Date());
		} else if (a.getTagName().equals("task")) {
			// Candidates are the first non-empty list among: the users passed in, presets for this
			// instance and step, the candidate-users attribute, and the starter alone. They are
			// copied into an ArrayList because later calls add to it and remove from it.
			var t = new HistoryTask(nextId(), i.getId(), act, new ArrayList<>(Stream.of(users, userDefined(i.getId(), act).map(SelectPerson::getUserCode).collect(toList()),
					chosen(null, null, null, a.getAttribute("candidate-users")), List.of(i.getStartUserId())).filter(l -> l != null && !l.isEmpty()).findFirst().get()),
					null, new Date(), null, null, null, null);
			tasks.add(t);
			t.getUsers().forEach(u -> todo(i, t.getId(), u, null, "todo", null));
		}
	}

	public void close(HistoryTask t, String userId, String outcome, String comment, String opinion) {
		t.setEndTime(new Date());
		t.setAssignee(userId);
		t.setOutcome(outcome);
		t.setComment(comment);
		t.setOpinion(opinion);
		finish(of(t));
	}

	/**
	 * The title defaults to the definition name, a dash and the instance's current activity, and
	 * appName comes from the definition's config.
	 */
	public void todo(ProcessInstanceImpl i, String taskId, String userId, String fromUserId, String type, String title) {
		var name = i.getDefinition().getName();
		todos.add(new HistoryTaskVo(nextId(), userId, fromUserId, type, title != null ? title : name + "-" + i.getActivityName(), taskId, i.getId(),
				i.getFormId(), i.getFormCode(), name, i.getDefinition().getConfig().getProperty("appName"), i.getActivityName(), new Date(), null, false));
	}

	public static Predicate<HistoryTaskVo> of(HistoryTask t) {
		return v -> v.getType().equals("todo") && t.getId().equals(v.getTaskId());
	}

	public static Predicate<HistoryTaskVo> circulated(String instanceId, String userId) {
		return v -> v.getUserId().equals(userId) && instanceId.equals(v.getInstanceId()) && List.of("transmit", "reader").contains(v.getType());
	}

	public void finish(Predicate<HistoryTaskVo> p) {
		todos.stream().filter(v -> v.getFinishTime() == null && p.test(v)).forEach(v -> v.setFinishTime(new Date()));
	}
}
