package fensaro.panzhou.xg.PatrolDataManage;

/**
 * 删除数据库事件监听器
 */
public interface IDeleteDb {
    /**
     * 在异步任务中添加该方法
     * @param flag 为该异步任务结束提供一个标志
     */
    void DeleteEnd(boolean flag);
}
