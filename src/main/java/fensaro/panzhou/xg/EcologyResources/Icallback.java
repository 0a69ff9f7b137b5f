package fensaro.panzhou.xg.EcologyResources;

/**
 * Callback that reports an item click by type.
 */
public interface Icallback
{
	void ItemClicked(int type);
}
