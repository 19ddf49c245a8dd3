package ixrano.platform6.bpm.web.service;

import ixrano.platform6.bpm.api.SelectPerson;
import ixrano.platform6.bpm.api.history.HistoryTask;
import ixrano.platform6.bpm.api.vo.WorkHandUsers;
import ixrano.platform6.bpm.pvm.internal.identity.impl.MembershipImpl;

import java.util.List;
import java.util.Map;

/**
 * 操作接口<br>
 * <br>
 */
public interface BpmOperateService {
	
	/**
	 * 流程发布
	 * 	@param definitionId
	 * 	@param configId
	 */
	void doDeploy(String definitionId, String configId);
	
	/**
	 * Takes the same definitionId and configId pair as doDeploy, so the same arguments can be sent
	 * to either method.
	 */
	void doDeployTemp(String definitionId, String configId);
	
	/**
	 * 启动流程
	 * @description 
	 * @param definitionId 流程定义ID
	 * @param formId 业务ID
	 * @param userId 用户编号
	 * @param formCode 业务功能编码
	 * @param paramJson variables
	 * @return String 流程实例ID
	 */
	String startProcessInstanceById(String definitionId, String formId, String userId, String formCode, Map<String, Object> paramJson);
	
	/**
	 * Takes a taskId together with a userId, so the URL returned is for that task as seen by that
	 * user.
	 */
	String getTaskUrl(String taskId, String userId);
	/**
	 * 完成任务
	 * @param taskId 任务id
	 * @param userId 用户id
	 * @param formId 流程实例id
	 * @param formCode 流程定义Key
	 * @param userTask	环节id
	 * @param selectUser	下环节审批人
	 * @param paramJson	流程变量
	 * @param comment	批注
	 * @param opinion	意见
	 * @param actionName	行为名称
	 * return varible	[1: 成功，其他: 失败]
	 */
	String completeTask(String taskId, String userId, String formId, String formCode, Map<String, List<MembershipImpl>> userTask, Map<String, List<WorkHandUsers>> selectUser, Map<String, Object> paramJson, String comment, String opinion, String actionName);
	
	/**
	 * 改变流程状态
	 * @param processInstanceId 流程实例id
	 * @param signalValue 流程状态信息
	 * @param paramJson	流程变量
	 * return varible	[1: 成功，其他: 失败]
	 */
	String signalState(String processInstanceId, String signalValue, Map<String, Object> paramJson);
	
	/**
	 * 跳转流程节点
	 * @param taskId 任务id
	 * @param userId 用户id
	 * @param formId 流程实例id
	 * @param formCode 流程定义Key
	 * @param flowNode	环节id
	 * @param selectUser	下环节审批人
	 * @param paramJson	流程变量
	 * @param comment	批注
	 * @param opinion	意见
	 * return varible	[1: 成功，其他: 失败]
	 */
	public String doJump(String taskId, String userId, String flowNode, Map<String, List<MembershipImpl>> userTask, List<WorkHandUsers> selectUser, String formId, String formCode, Map<String, Object> paramJson, String comment, String opinion);
	/**
	 * 跳转流程节点
	 * @param taskId 任务id
	 * @param desActID	环节KEY
	 * @param paramJson	流程变量
	 * return varible	[1: 成功，其他: 失败]
	 */
	public String doJump(String taskId, String desActID, Map<String, Object> paramJson);
	/**
	 * 驳回到第一环节
	 * @param taskId 任务id
	 * @param nextUser	下环节用户
	 * @param workHands	合审人员
	 * @param formId 流程实例id
	 * @param formCode 流程定义Key
	 * @param userIds 用户组
	 * return varible	[1: 成功，其他: 失败]
	 */
	public String rejectToFirstAct(String taskId, Map<String, List<MembershipImpl>> nextUser, List<WorkHandUsers> workHands, String formId, String formCode, String userIds, String comment, String opinion);
	
	/**
	 * 驳回到上一环节
	 * @param taskId 任务id
	 * @param nextUser	下环节用户
	 * @param workHands	合审人员
	 * @param formId 流程实例id
	 * @param formCode 流程定义Key
	 * @param userIds 用户组
	 * return varible	[1: 成功，其他: 失败]
	 */
	public String rejectToPrevAct(String taskId, Map<String, List<MembershipImpl>> nextUser, List<WorkHandUsers> workHands, String formId, String formCode, String userIds, String comment, String opinion) throws Exception;
	
	/**
	 * 撤回当前环节
	 * @param taskId 任务id
	 * @param userTask	下环节用户
	 * @param selectUser	合审人员
	 * @param businessId 流程实例id
	 * @param bpmFormCode 流程定义Key
	 * @param userCode 用户
	 * return varible	[1: 成功，其他: 失败]
	 */
	public String withdrawCurrAct(String taskId, Map<String, List<MembershipImpl>> userTask, List<WorkHandUsers> selectUser, String businessId, String bpmFormCode, Map<String, Object> paramJson, String userCode, String comment, String opinion);
	
	/**
	 * 撤回环节审批人
	 * @param taskId bpm环节id
	 * @param assignee 待撤回用户id列表
	 * @param businessId iisBPMProcessInstanceId
	 * @param bpmFormCode iisBPMFormCode
	 * @param paramJson 基础数据
	 * @param userCode 当前登录人code
	 */
	Map<String, Object> withdrawActAssignee(String taskId, List<String> assignee, String businessId,
			String bpmFormCode, Map<String,Object> paramJson, String userCode,String comment,String opinion);
	
	/**
	 * 监控环节补充审批人
	 * @param taskId  bpm环节id
	 * @param userTask
	 * @param selectUser
	 * @param businessId
	 * @param bpmFormCode
	 * @param paramJson
	 * @param userCode
	 * @param comment
	 * @param opinion
	 * @return
	 */
	Map<String, Object> supplementAssignee(String taskId, Map<String, List<MembershipImpl>> userTask, List<WorkHandUsers> selectUser, String businessId, 
			String bpmFormCode, Map<String,Object> paramJson, String userCode,String comment,String opinion);
	
	/**
	 * 流程转授
	 * @param taskId  bpm环节id
	 * @param fromUserId
	 * @param toUserId
	 * @param selectUser
	 * @param iisBPMProcessInstanceId
	 * @param iisBPMFormCode
	 * @param paramJson
	 * @param comment
	 * @param opinion
	 * @return
	 */
	Map<String, Object> supersede(String taskId, String fromUserId, String toUserId, List<WorkHandUsers> selectUser, 
			String iisBPMProcessInstanceId, String iisBPMFormCode, Map<String,Object> paramJson,String comment,String opinion, String actionName);
	
	/**
	 * 流程传阅
	 * @param fromUserId
	 * @param selectedUser
	 * @param iisBPMProcessInstanceId
	 * @param iisBPMFormCode
	 * @return
	 */
	Map<String, Object> transmit(String taskId,String fromUserId,String iisBPMProcessInstanceId,String iisBPMFormCode,Map<String, List<MembershipImpl>> selectedUser,List<WorkHandUsers> flowUser, String comment, String opinion, Map<String, Object> paramJson, String actionName, String bizDefName);
	
	/**
	 * 流程会阅
	 * @param fromUserId
	 * @param selectedUser
	 * @param iisBPMProcessInstanceId
	 * @param iisBPMFormCode
	 * @return
	 */
	Map<String, Object> reader(String taskId,String fromUserId,String iisBPMProcessInstanceId,String iisBPMFormCode,List<String> selectedUser,List<WorkHandUsers> flowUser,Map<String, Object> paramJson, String comment, String opinion);
	/**
	 * @param fromUserId
	 * @param iisBPMProcessInstanceId
	 * @param iisBPMFormCode
	 * @param idea
	 * @return
	 */
	String writeIdea(String fromUserId,String iisBPMProcessInstanceId,String iisBPMFormCode,String idea);
	
	/**
	 * 流程实例强制结束
	 * @param processInstanceId
	 * @return
	 */
	Map<String, Object> endProcessInstance(String processInstanceId, String explain);
	
	/**
	 * 流程实例挂起
	 * @param processInstanceId
	 * @return
	 */
	Map<String, Object> suspend(String processInstanceId);
	
	/**
	 * 流程实例激活
	 * @param processInstanceId
	 * @return
	 */
	Map<String, Object> resume(String processInstanceId);
	
	/**
	 * 流程手动签收
	 * @param taskId 任务id
	 * @param userId 执行人id
	 * @param formId 业务id
	 * @return
	 */
	public String sign(String taskId, String userId, String formId);
	/**
	 * 流程手动签收
	 * @param taskId 任务id
	 * @param userId 执行人id
	 * @param formId 业务id
	 * @return
	 */
	public String sign(String taskId, String userId, String formId, String description);
	
	/**
	 * 数据流程异构扫描部分的数据
	 */
	public void load();
	
	/**
	 * 创建待办
	 * @param instanceId 流程实例号
	 * @param definitionId 定义id
	 * @param formId 业务ID
	 * @param bizDefKey 流程定义Key
	 * @param fromUserId 所创待办人
	 * @return String msg "success"
	 */
	public String createTodo(String instanceId, String definitionId, String formId, String bizDefKey,String fromUserId, String imageTaskKey, String originUserID, String stepIds, String formCode);
	
	/**
	 * 完成某个任务的待办信息
	 * @param todoId 待办id
	 * @param userId 用户id
	 * @return String
	 */
	public String finishTodoNew(String todoId, String userId);
	
	/**
	 * 管理员完成某条代办
	 * @param todoId 待办id
	 * @param userId 用户id
	 * @return String
	 */
	public String adminFinishTodo(String todoId, String userId);
	
	/**
	 * 业务id完成某个任务代办
	 * @param todoId 待办id
	 * @param userId 用户id
	 * @return String
	 */
	public String finishTodoByBId(String todoId, String userId);
	
	/**
	 * 根据业务单据ID获得所有历史任务节点
	 * @param formId ——业务ID
	 * @param bpmFormCode ——业务功能编码
	 * @return List<HistoryTask>
	 */
	List<HistoryTask> getAllHistoryTaskByFormIds(String formId, String bpmFormCode);
	
	/**
	 * 根据表单ID取消流程实例
	 * @param formId ——业务ID
	 */
	void deleteProcessInstanceByFormId(String formId);
	
	/**
	 * 根据流程实例ID取消流程实例
	 * @param processInstanceId ——流程实例ID
	 */
	void deleteProcessInstanceCascade(String processInstanceId);
	/**

	 保存用户自定义审批人
	 @param userCode
	 @param instanceId
	 @param stepId
	  * */
	public void saveUserDefined(String userCode,String instanceId, String stepId);
	/**

	 根据流程实例ID及环节ID查询自定义审批人
	 @param instanceId
	 @param stepId
	 @return
	  * */
	public List<SelectPerson> getUserDefinedByStepIdAndProcessInstanceId(String instanceId, String stepId);
	/**
	 * 将代办事项设置为关注 
	 * @param todoId
	 * @param userId	当前用户id
	 * 
	 */
	public Map<String,String> setTodoAsFocusedTask(String todoId,String userId);

	/**
	 * 取消关注的代办
	 * @param todoId
	 */
	public Map<String,String> cancelTodoAsFocusedTask(String todoId);
	
	/**
	 * Takes the same taskId and desActID pair as the three-argument doJump, plus businessId. It
	 * returns a boolean instead of a result string, so it can be called before doJump with the
	 * same values.
	 */
	public boolean validateDestActiviity(String taskId, String desActID, String businessId);
	
	/**
	 * 根据formId获取待回退的节点名
	 * @param formId
	 * @return 返回Map<String,String>:第一个参数的key为"nodes"；第二个参数的key为"firstNode"，其值为第一个结点的名字；第三个参数的key为"rejectNodes"，其值为可被拒绝到的结点的名字，以逗号为分隔符，如"11-fasong,"表示可以拒绝到"发送"这个环节
	 */
	public Map<String,String> getActivitynamesByFormid(String formId);
	
	/**
	 * 根据formid获取processinstanceid
	 * @param formId
	 * @return
	 */
	public String getInstanceIdByFormid(String formId);
	
	/**
	 * The parameter type matches what getAllHistoryTaskByFormIds returns, so that list can be
	 * passed straight in. Only a boolean comes back and nothing is changed by this call.
	 */
	public boolean isCapableForRetreat(List<HistoryTask> historyTaskList);
	/**
	 * 退回至初始节点
	 * @param formId
	 * @param formCode
	 * @param userId
	 */
	public String doBatchRetreat(String formId,String formCode,String userId)throws Exception;
}
