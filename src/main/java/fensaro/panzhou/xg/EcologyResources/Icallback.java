package fensaro.panzhou.xg.EcologyResources;

/**
 * Callback that reports an item click by its list position.
 */
public interface Icallback
{
	void ItemClicked(int position);
}
