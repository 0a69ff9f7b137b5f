/*
 * Callback the task list adapter calls with the row position when that row's sample button is
 * tapped.
 */
package fensaro.panzhou.xg.Patrol;

/**
 * 巡查任务接口
 * 
 * */
public interface IpatrolTask {
	public void ItemClicked(int iPosition);
}
