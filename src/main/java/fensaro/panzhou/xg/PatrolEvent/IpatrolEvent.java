/*
 * Callback contract for reacting to a click on the item at a given index.
 */
package fensaro.panzhou.xg.PatrolEvent;

public interface IpatrolEvent {
	
	/**
	 * 设置显示事件
	 */
	public void ItemClicked(int index);
	
}
