/*
 * Callback through which SyncDataThread reports once whether its last sync round fully succeeded.
 */
package fensaro.panzhou.xg.Login;

public interface ISyncData {
	public abstract void SyncEnd(boolean status);
}
