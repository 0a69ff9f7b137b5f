/*
 * Receives FileUploadTask's result code and, on failure, the unuploaded paths.
 */
package fensaro.panzhou.xg.Attach;

import java.util.ArrayList;

/*
 * @Description:上传文件
 */
public interface IFileUpload { 
    void OnUploadEnd(int error,ArrayList<String> lstUnUploaded); 
}
