package fensaro.panzhou.xg.Data;

/**
 * Plain record with public fields for a control-box fault report; every string field may be null
 * because nothing here assigns defaults.
 */
public class LiveCaseInfo {
    public long id;

    /// <summary>
    /// 设备（步控制箱）编号
    /// </summary>
    public String DevCode;

    /// <summary>
    /// 设备名称
    /// </summary>
    public String DevName;

    /// <summary>
    /// 使用该步控制箱的单位ID
    /// </summary>
    public long UsingDeptId;

    /// <summary>
    /// 使用该步控制箱的人员ID
    /// </summary>
    public long UsingEmpoyeeId;

    /// <summary>
    /// 上报人员
    /// </summary>
    public String Reporteder;

    /// <summary>
    /// 故障内容.汇报内容
    /// </summary>
    public String FaultContent;

    /// <summary>
    /// 附件地址json
    /// </summary>
    public String AppendixUrl;

    /// <summary>
    /// 备注
    /// </summary>
    public String Remarks;

    /// <summary>
    /// 上报时间
    /// </summary>
    public String ReportedTime;

    /// <summary>
    /// 确认状态
    /// </summary>
    public String ConfirmStatus;
}
