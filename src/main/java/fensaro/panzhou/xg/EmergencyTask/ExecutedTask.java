/*
 * Gson target for a reply whose GetExecutedTaskByUserIdResult field holds the task list.
 */
package fensaro.panzhou.xg.EmergencyTask;

import fensaro.panzhou.xg.Data.ExecutedTaskResult;

import java.util.List;

/**
 * 任务执行情况(已完成或者正在进行) 实体类
 */
public class ExecutedTask {
	public List<ExecutedTaskResult> GetExecutedTaskByUserIdResult;

}
