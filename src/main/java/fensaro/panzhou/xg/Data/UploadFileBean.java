/*
 * Bean pairing a report ID with a list of file paths, with getters, setters and a toString that
 * prints both; setFilePath keeps the list it is given, not a copy.
 */
package fensaro.panzhou.xg.Data;

import java.util.List;

public class UploadFileBean {
    private String mReportId;
    private List<String> FilePath;

    public String getmReportId() {
        return mReportId;
    }

    public void setmReportId(String mReportId) {
        this.mReportId = mReportId;
    }

    public List<String> getFilePath() {
        return FilePath;
    }

    public void setFilePath(List<String> filePath) {
        FilePath = filePath;
    }

    @Override
    public String toString() {
        return "UploadFileBean{" +
                "mReportId='" + mReportId + '\'' +
                ", FilePath=" + FilePath +
                '}';
    }
}
