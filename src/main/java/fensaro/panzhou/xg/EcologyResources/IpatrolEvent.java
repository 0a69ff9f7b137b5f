/*
 * Callback that reports an item click by its index.
 */
package fensaro.panzhou.xg.EcologyResources;

public interface IpatrolEvent
{
	void ItemClicked(int index);
}
