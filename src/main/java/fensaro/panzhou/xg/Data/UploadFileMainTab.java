/*
 * Names the upload cache table and its columns; execuSql builds its CREATE TABLE statement with an
 * autoincrement _id key plus mReportId, UploadStatus and FilePath text columns.
 */
package fensaro.panzhou.xg.Data;

public class UploadFileMainTab {
    //表名
    public static final String TabName = "UploadFileMainTab";

    public static final String ID = "_id";
    public static final String mReportId = "mReportId";
    public static final String UploadStatus = "UploadStatus";
    public static final String FilePath = "FilePath";

    public static String execuSql() {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS lets the statement run again on an existing database without an error.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        //表名
        sb.append(TabName);
        sb.append("(");
        sb.append(ID);
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append(mReportId + " varchar(20)");
        sb.append(",");
        sb.append(UploadStatus + " varchar(10)");
        sb.append(",");
        sb.append(FilePath + " varchar(10)");
        sb.append(");");
        return sb.toString();
    }
}
