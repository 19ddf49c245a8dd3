package ixrano.platform6.bpm.web.service;

import ixrano.platform6.bpm.api.ProcessDefinition;
import ixrano.platform6.bpm.api.history.HistoryTask;
import ixrano.platform6.bpm.api.history.Track;
import ixrano.platform6.bpm.api.vo.BpmContent;
import ixrano.platform6.bpm.api.vo.ButtonVo;
import ixrano.platform6.bpm.api.vo.HistoryTaskVo;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

public interface BpmDisplayService {
	
	/**
	 * Declared to throw Exception, so every caller must catch or rethrow a checked Exception.
	 */
	public BpmContent getBpmContent(String formId, String userId) throws Exception;//用于在表单台头显示相关流程信息
			
	/**
	 * Unlike the three-argument getTodos, this overload takes no page size or condition map and
	 * returns a bare list, so callers get no totalAmount for paging.
	 */
	public List<HistoryTaskVo> getTodos(int currentPage,String userId) throws Exception;
	
	/**
	 * Both formCode and flowCode are passed, so the two codes are separate inputs that the
	 * implementation receives together with formId and userId.
	 */
	public List<ButtonVo> getOperateRights(String formId, String formCode, String userId, String flowCode)throws Exception;
	
	/**
	 * Keyed by processId, like getFigureTrack; this returns the track as Track objects rather than
	 * an image.
	 */
	public List<Track> getCharacterTracks(String processId) throws Exception;
	
	/**
	 * Returns the track figure as an in-memory stream. Callers take the bytes with toByteArray or
	 * copy them out with writeTo; nothing has to be closed to free a file or socket.
	 */
	public ByteArrayOutputStream getFigureTrack(String processId) throws Exception;

	
	/**
	 * 获得待办分页列表
	 * @param pageSize
	 * @param currentPage
	 * @param condition
	 * ..	userCode 用户code
	 * ..	todoTitle 待办名称
	 * ..	appName   应用名称
	 * ..	processName 流程名称
	 * ..	appView 代办来源
	 * ..	startTime1 发起时间1
	 * ..	startTime2 发起时间2
	 * ..	sort
	 * ..	sortOrder
	 * @return
	 * ..	rows 记录结果集
	 * ..	totalAmount 总记录数
	 * @throws Exception 
	 */
	public Map<String, Object> getTodos(int pageSize, int currentPage, Map condition) throws Exception;
	/**
	 * 获得已办列表
	 * @param currentPage
	 * @param condition
	 * ..	userCode 用户code
	 * ..	todoTitle 已办名称
	 * ..	processName 流程名称
	 * ..	flowInstanceNo 流程编号
	 * ..	appView 代办来源
	 * ..	beginStartTime 发起时间1
	 * ..	endStartTime 发起时间2
	 * ..	sort	排序字段
	 * ..	sortOrder	排序规则
	 * @return
	 * ..	rows 记录结果集
	 * ..	totalAmount 总记录数
	 * @throws Exception
	 */
	public Map<String, Object> getFinishTodos(int pageSize, int currentPage, Map condition) throws Exception;
	/**
	 * 根据formCode查找对应流程定义
	 */
	public List<ProcessDefinition> findProcessDefinitionByFormCode(String formCode, String tenantId) throws Exception;
	
	/**
	 * 根据formCode查找对应流程定义
	 */
	public List<ProcessDefinition> findProcessDefinitionByFormCode(String formCode, String tenantId, Map<String, Object> params,
																   boolean strict) throws Exception;

	/**
	 * 查询用户可以发起的流程
	 */
	public List<ProcessDefinition> findStartProcessByUserId(String userId) throws Exception;
	/**
	 * 判断用户是否有流程的发起权限
	 */
	public boolean checkStartProcessRight(String processDefineId,String userId) throws Exception;	
	
	/**
	 * 获取流程详细任务参数
	 * @param formId
	 * @param userId
	 * @return
	 */
	List<HistoryTask> getProcessDetailParameter(String formId, String userId, String formCode);
	
	
	
	/**
	 * 查询待办实例列表
	 * 描述 通过userCode，formCode,formId查询待办实例列表（可不传）
	 * 请求参数格式 Json
	 * formList[]          Y       String 字符串数组
	 * userCode            Y       String 用户id
	 * pageNo              N       long   当前页
	 * pageSize            N		   long	    每页系
	 * @param pageNo
	 * @param pageSize
	 * @param paramCond
	 * @return
	 * @throws Exception 
	 */
	public Map<String, Object> getProcessEntryListByPage(int pageNo, int pageSize, Map<String, String> paramCond) throws Exception;
	
	/**
	 * 查询待办流程实例（标题，formId，userCode,流程状态）
	 * 描述 通过userCode，formCode,formId查询待办任务列表（可不传）
	 * 请求参数格式 Json
	 * pageSize            N		   long	    每页系
	 * pageNo              Y
	 * formList[]          Y       String 字符串数组
	 * userCode            Y       String 用户id
	 * @return
	 * @throws Exception 
	 */
	public Map<String, Object> getTodoInstanceListByPage(int pageNo, int pageSize, Map<String, String> condition) throws Exception;
	
	/**
	 * 查询用户已审批流程列表
		描述 通过用户查询待审批的流程的formId等信息
		请求方式 hhtp/get
		请求参数个数   1                 
	 * @param userCode              N       String 用户id
	 * @return
	 */
	public List<Map<String, String>> getProcessPersonalPerformance(String userCode);

	/**
	 * 根据流程实例Id获取待办分页列表
	 * @param pageSize
	 * @param currentPage
	 * ..	todoBid 待办业务Id
	 * ..	formId 表单Id
	 * ..  instanceId 流程实例Id
	 * ..	userCode 用户code
	 * ..	processName 流程名称
	 * ..	appName   应用名称
	 * ..	startTime1 发起时间1
	 * ..	startTime2 发起时间2
	 * @return
	 * ..	rows 记录结果集
	 * ..	totalAmount 总记录数
	 * @throws Exception
	 */
	public Map<String, Object> getFocusedTask(int pageSize, int currentPage, Map condition) throws Exception;
}
