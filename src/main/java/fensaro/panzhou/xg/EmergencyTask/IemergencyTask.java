package fensaro.panzhou.xg.EmergencyTask;

/**
 * 接口，回调方法，处理在列表中点击事件
 */
public interface IemergencyTask {

	// 处理在列表中点击事件
	public void ItemClicked(int index);
}
