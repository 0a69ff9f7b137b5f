/*
 * Keeps a single static stop-patrol callback, and each setIStopPatrol call replaces the previous
 * one.
 */
package fensaro.panzhou.xg.util;

/**
 * 底部导航栏：保存结束巡查的回调
 */
public class BottomNavigationBar {

	private static IStopPatrol mIStopPatrol;

	public interface IStopPatrol {
		void StopPatrol();
	}

	public static void setIStopPatrol(IStopPatrol iStopPatrol) {
		mIStopPatrol = iStopPatrol;
	}
}
