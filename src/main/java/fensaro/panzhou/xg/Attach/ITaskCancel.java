/*
 * Single-method callback receiving an integer code when a cancel ends.
 */
package fensaro.panzhou.xg.Attach;

/**
 * 
 * task对外接口
 */
public interface ITaskCancel {
        void OnCancelEnd(int error);
    }
