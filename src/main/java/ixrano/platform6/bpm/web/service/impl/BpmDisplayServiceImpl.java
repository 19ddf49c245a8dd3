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
		throw new UnsupportedOperationException();
	}

	public List<ProcessDefinition> findProcessDefinitionByFormCode(String formCode, String tenantId, Map<String, Object> params, boolean strict) {
		throw new UnsupportedOperationException();
	}

	public List<ProcessDefinition> findStartProcessByUserId(String userId) {
		throw new UnsupportedOperationException();
	}

	public boolean checkStartProcessRight(String processDefineId, String userId) {
		throw new UnsupportedOperationException();
	}

	public List<HistoryTask> getProcessDetailParameter(String formId, String userId, String formCode) {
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
