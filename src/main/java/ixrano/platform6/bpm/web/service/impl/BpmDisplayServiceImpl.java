/*
 * Answers read-only queries against the shared ProcessEngineImpl: definitions filtered by config
 * entries or by who may start them, and the open tasks a user can handle on a form. Only the
 * engine's latest non-temp definitions are considered.
 */
package ixrano.platform6.bpm.web.service.impl;

import static ixrano.platform6.bpm.pvm.internal.ProcessEngineImpl.*;

import ixrano.platform6.bpm.api.ProcessDefinition;
import ixrano.platform6.bpm.api.history.*;
import ixrano.platform6.bpm.api.vo.*;
import ixrano.platform6.bpm.pvm.internal.*;
import ixrano.platform6.bpm.web.service.BpmDisplayService;

import java.io.ByteArrayOutputStream;
import java.util.*;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BpmDisplayServiceImpl implements BpmDisplayService {
	private final ProcessEngineImpl engine;

	public BpmContent getBpmContent(String formId, String userId) {
		throw new UnsupportedOperationException();
	}

	public List<HistoryTaskVo> getTodos(int currentPage, String userId) {
		throw new UnsupportedOperationException();
	}

	public List<ButtonVo> getOperateRights(String formId, String formCode, String userId, String flowCode) {
		throw new UnsupportedOperationException();
	}

	public List<Track> getCharacterTracks(String processId) {
		throw new UnsupportedOperationException();
	}

	public ByteArrayOutputStream getFigureTrack(String processId) {
		throw new UnsupportedOperationException();
	}

	public Map getTodos(int pageSize, int currentPage, Map condition) {
		throw new UnsupportedOperationException();
	}

	public Map getFinishTodos(int pageSize, int currentPage, Map condition) {
		throw new UnsupportedOperationException();
	}

	public Map getFocusedTask(int pageSize, int currentPage, Map condition) {
		throw new UnsupportedOperationException();
	}

	public List<ProcessDefinition> findProcessDefinitionByFormCode(String formCode, String tenantId) {
		return findProcessDefinitionByFormCode(formCode, tenantId, Map.of(), false);
	}

	/**
	 * formCode must equal the config entry. tenantId must equal it too, or, when not strict, the
	 * definition may have no tenantId, so a null tenantId matches only definitions without one.
	 * Extra params must equal config values, which are Strings, so a non-String value never
	 * matches.
	 */
	public List<ProcessDefinition> findProcessDefinitionByFormCode(String formCode, String tenantId, Map<String, Object> params, boolean strict) {
		return engine.latest().values().stream().filter(d -> config(d, "formCode", formCode) && (config(d, "tenantId", tenantId) || !strict && config(d, "tenantId", null))
				&& params.entrySet().stream().allMatch(e -> config(d, e.getKey(), e.getValue()))).toList();
	}

	/**
	 * A missing key reads as null, so a null value matches an absent entry.
	 */
	static boolean config(ProcessDefinition d, String key, Object value) {
		return Objects.equals(d.getConfig().get(key), value);
	}

	/**
	 * Returns the latest definitions that checkStartProcessRight lets the user start.
	 */
	public List<ProcessDefinition> findStartProcessByUserId(String userId) {
		return engine.latest().values().stream().filter(d -> checkStartProcessRight(d.getId(), userId)).toList();
	}

	/**
	 * starters is a comma list. If it is absent or empty every user may start; otherwise only the
	 * listed users may.
	 */
	public boolean checkStartProcessRight(String processDefineId, String userId) {
		var starters = chosen(null, null, null, engine.getDefinitions().get(processDefineId).getConfig().getProperty("starters"));
		return starters.isEmpty() || starters.contains(userId);
	}

	public List<HistoryTask> getProcessDetailParameter(String formId, String userId, String formCode) {
		// Open tasks on any instance of the form whose candidates include the user, or whose
		// assignee is the user once one is set.
		return engine.getTasks().stream().filter(t -> engine.instance(t).getFormId().equals(formId) && engine.open(t.getId()) != null && may(t, userId)).toList();
	}

	public Map getProcessEntryListByPage(int pageNo, int pageSize, Map<String, String> paramCond) {
		throw new UnsupportedOperationException();
	}

	public Map getTodoInstanceListByPage(int pageNo, int pageSize, Map<String, String> condition) {
		throw new UnsupportedOperationException();
	}

	public List<Map<String, String>> getProcessPersonalPerformance(String userCode) {
		throw new UnsupportedOperationException();
	}
}
