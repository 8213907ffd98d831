/*
 * Plain holder for one task: id, task text and gold kept as Strings, plus a completed flag that
 * starts false. Each getter returns its field unchanged.
 */
package com.beltetec.my;

/**
 * 金币任务
 */
public class TaskItem {

	private String id;
	private String task;
	private String gold;
	/**
	 * Read by TaskAdapter, never set: the task list carries no image.
	 */
	private String image;
	private boolean completed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getImage() {
		return image;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}
