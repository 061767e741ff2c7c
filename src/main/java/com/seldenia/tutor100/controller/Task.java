/*
 * Base for asynchronous requests: a subclass's run does the work, the caller fills what, param and
 * the arg fields, and execu hands the task to the shared TaskManager pool.
 */
package com.seldenia.tutor100.controller;

public abstract class Task implements Runnable {

	public int what = -1; // 网络协议
	/** 网络请求监听 **/
	public TaskListener listener = null;
	public boolean isSuccess = false;
	public int arg1;
	public int arg2;
	
	//服务器响应码
	public int rspCode = 0;
	//服务器响应描述：如成功或失败具体原因
	public String rspDesc;
	

	public Object param = null; // 请求参数对象
	public Object resData = null; // 返回数据对象

	public Task(TaskListener listener) {
		super();
		this.listener = listener;
	}

	public void execu() {
		TaskManager.getInstance().addCommand(this);
	}
}
