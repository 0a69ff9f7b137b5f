/*
 * Uploads a list of local files one at a time as HTTP POST bodies on an AsyncTask worker thread,
 * and reports the outcome to an IFileUpload callback on the UI thread. doInBackground queues the
 * paths and sends each file with a JSON description URL-encoded into the request URL, then reads
 * the reply. The first file that fails, plus every path still queued, goes into lstFail2Upload and
 * the loop stops. onPreExecute, onProgressUpdate and onPostExecute drive an optional progress
 * dialog, and onPostExecute turns the return code and the failure list into one OnUploadEnd call.
 */
package fensaro.panzhou.xg.Attach;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import fensaro.panzhou.xg.Media.FileAccessEx;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.FileUtils;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.JsonUtil;
import fensaro.panzhou.xg.util.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:上传文件
 */
public class FileUploadTask extends AsyncTask<Object, Integer, Integer> {
    /**
     * doInBackground returns only RET_UPLOAD_OVER or RET_FILE_NOT_EXIST; onPostExecute turns OVER
     * into SUCCEED or FAIL before calling the callback.
     */
    public static final int RET_UPLOAD_OVER      = 0;
    public static final int RET_UPLOAD_SUCCEED   = 1;
    public static final int RET_UPLOAD_FAIL      = 2;
    public static final int RET_FILE_NOT_EXIST   = 3;
    
    public static final int CATEGORY_LIVECASE    = 0;
    public static final int CATEGORY_SHIFT       = 1;
    public static final int CATEGORY_MESSAGE     = 2;
    public static final int CATEGORY_TASK        = 3;
    public static final int CATEGORY_DEVFAULT    = 4;
    
    public static final int CATEGORY_BROADCAST   = 5;
    
    /**
     * 连接超时
     */
    private final int         CONNECT_TIMEOUT = 240 * 1000;
    
    /**
     * 读取超时
     */
    private final int         READ_TIMEOUT    = 240 * 1000;
    
    /**
     * Used for the dialog, the toasts and the server address lookup.
     */
    public Context            context;
    
    /**
     * 附件路径列表
     */
    public ArrayList<String>  attachList;
    
    /**
     * 关联id
     */
    private String            mId;
    /**
     * Notified once from onPostExecute; when null the result is dropped.
     */
    private IFileUpload       mIFileUpload;
    /**
     * Created only when mShowDialog is true, so it stays null otherwise.
     */
    private ProgressDialog    dialog;
    /**
     * 保存上传失败的文件
     */
    private ArrayList<String> lstFail2Upload;
    
    private boolean           mShowDialog;        // 是否显示进度对话框
    
    /**
     * The list is kept by reference, so changes made to it before execution change what gets sent.
     */
    public FileUploadTask(Context ctx, ArrayList<String> filelist, String id,
            int category, IFileUpload iFileUpload, boolean isShow) {
        context = ctx;
        mId = id;
        attachList = filelist;
        mIFileUpload = iFileUpload;
        mShowDialog = isShow;
    }
    
    /**
     * Single-file form; mShowDialog keeps its default false, so no dialog appears and no progress
     * is published.
     */
    public FileUploadTask(Context ctx, String filepath, String id,
            int category, IFileUpload iFileUpload) {
        context = ctx;
        mId = id;
        attachList = new ArrayList<String>();
        attachList.add(filepath);
        mIFileUpload = iFileUpload;
    }
    
    /**
     * Runs on the UI thread before doInBackground. It creates or empties the failure list and,
     * when asked, shows a 0 to 100 horizontal bar that the user cannot dismiss.
     */
    @Override
    protected void onPreExecute() {
        if (lstFail2Upload == null) {
            lstFail2Upload = new ArrayList<String>();
        }
        
        lstFail2Upload.clear();
        
        if (mShowDialog) {
            dialog = new ProgressDialog(context);
            dialog.setIcon(R.drawable.earth_upload);
            dialog.setTitle(R.string.uploadPre);
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();
            dialog.setCancelable(false);
        }
    };
    
    /**
     * -1 is the sentinel published on a rejected upload and shows a timeout toast instead of
     * moving the bar; any other value is a percentage.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (mShowDialog) {
            if (progress[0] == -1) {
                Toast.makeText(context, R.string.exp_connecttimeout,
                        Toast.LENGTH_LONG).show();
            } else {
                dialog.setProgress(progress[0]);
                dialog.setTitle(R.string.uploading);
            }
        }
        
    }
    
    /**
     * RET_FILE_NOT_EXIST passes through with a null list. RET_UPLOAD_OVER becomes SUCCEED when
     * nothing failed, and otherwise FAIL with the failed paths.
     */
    @Override
    protected void onPostExecute(Integer result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        
        if (mIFileUpload != null) {
            // 文件不存在
            if (result == RET_FILE_NOT_EXIST) {
                mIFileUpload.OnUploadEnd(RET_FILE_NOT_EXIST, null);
                // 上传结束
            } else if (result == RET_UPLOAD_OVER) {
                // 有上传失败的附件
                if (lstFail2Upload == null || lstFail2Upload.size() == 0) {
                    mIFileUpload.OnUploadEnd(RET_UPLOAD_SUCCEED, null);
                } else {
                    mIFileUpload.OnUploadEnd(RET_UPLOAD_FAIL, lstFail2Upload);
                }
            }
        }
    }
    
    @Override
    protected Integer doInBackground(Object... params) {
        if (lstFail2Upload == null) {
            lstFail2Upload = new ArrayList<String>();
        }
        
        lstFail2Upload.clear();
        // 附件总
        if (attachList == null || attachList.size() == 0) {
            return RET_FILE_NOT_EXIST;
        }
        
        int filenum = 0;// 要上传的附件总数
        int completednum = 0;
        int progress = 0;
        
        HttpURLConnection con;
        filenum = attachList.size();
        
        LogUtil.e("文件大小=" + filenum);
        
        // 将文件列表放入阻塞队列中
        BlockingQueue<String> basket = new LinkedBlockingQueue<String>(
                attachList.size());
        
        for (String path : attachList) {
            try {
                File file = new File(path);
                
                // 如果参数文件的上级目录不可写，将文件拷贝到手机SD卡目录
                if (!file.getParentFile().canWrite()) {
                    copyFile(file, new File(FileUtils.getSDPath(), file.getName()));
                }
                basket.put(path);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        String filePath;
        String fileName;
        // 从阻塞队列取出文件进行上传
        while (!basket.isEmpty()) {
            try {
                filePath = basket.take();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                continue;
            }
            
            // Example with 4 files: before the second file, completednum is 2 and the bar shows
            // (2-1)*100/4 = 25.
            if (mShowDialog) {
                completednum++;
                progress = (completednum - 1) * 100 / filenum;
                publishProgress(progress);
            }
            
            try {
                FileAccessEx file4upload = new FileAccessEx(filePath, 0L);
                Long lFileSize = file4upload.getFileLength();
                // The file is streamed in 100 KB chunks rather than read whole.
                byte[] byBuf = new byte[1024 * 100];
                
                long nStart = 0;
                File file = new File(filePath);
                fileName = file.getName();
                
                JSONObject param = new JSONObject();
                // Extension including the dot, e.g. "a.png" gives ".png"; a name with no dot gives
                // an empty type.
                String fileType = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                try {
                    param.put("OwnerModule", "KeepWatch");
                    param.put("AssociationID", mId);
                    param.put("IsDefault", 1);
                    param.put("Name", fileName);
                    param.put("FileType", fileType);
                    param.put("FileSize", lFileSize.toString());
                    param.put("TextIntroduction", "test");
                    // Names ending in .jpg, .jpeg, .bmp, .gif or .png, matched case-sensitively,
                    // get level 1; every other file gets 2.
                    int level = 2;
                    
                    if (fileType.equals(".jpg")
                            || fileName.endsWith(".jpeg")
                            || fileName.endsWith(".bmp")
                            || fileName.endsWith(".gif")
                            || fileName.endsWith(".png")) {
                        level = 1;
                    }
                    
                    param.put("Level", level);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // The metadata travels in the query as URL-encoded JSON, while the request body
                // carries only the raw file bytes.
                URL url = new URL(CommonFunc.GetServer(context)
                        + Constant_URL.UPLOAD_FILE
                        + URLEncoder.encode(param.toString(), "utf-8"));
                LogUtil.e("url=" + url);
                con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setUseCaches(false);
                con.setDefaultUseCaches(false);
                con.setConnectTimeout(CONNECT_TIMEOUT);
                con.setReadTimeout(READ_TIMEOUT);
                con.setRequestMethod("POST");
                // 按文件长度流式发送，不在内存中缓存整个文件
                con.setFixedLengthStreamingMode(lFileSize.intValue());
                
                DataOutputStream ds = new DataOutputStream(
                        con.getOutputStream());
                
                FileInputStream fStream = new FileInputStream(file);
                int length = -1;
                
                // Continuing the 4-file example, after 500 of 1000 bytes of the second file the
                // bar shows 25 + 500*100/1000/4 = 25 + 12 = 37, using integer division.
                while ((length = fStream.read(byBuf)) != -1) {
                    ds.write(byBuf, 0, length);
                    
                    if (mShowDialog) {
                        nStart += length;
                        progress = (int) ((completednum - 1) * 100 / filenum + (nStart
                                * 100 / lFileSize / filenum));
                        publishProgress(progress);
                    }
                }
                
                fStream.close();
                // Output is flushed before getInputStream, which completes the request and waits
                // for the reply.
                ds.flush();
                
                InputStream is = con.getInputStream();
                int ch;
                StringBuffer reply = new StringBuffer();
                
                // Each byte is cast straight to a char, so only single-byte text arrives intact.
                while ((ch = is.read()) != -1) {
                    reply.append((char) ch);
                }
                
                String result = reply.toString();
                LogUtil.e("上传结果=" + result);
                
                // Empty reply: this file and every path still queued count as failed, and the loop
                // stops.
                if (result == null || result.equals("")) {// 上传结果为空，上传失败
                    lstFail2Upload.add(filePath);
                    
                    while (!basket.isEmpty()) {
                        try {
                            lstFail2Upload.add(basket.take());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    break;
                } else if (result.equals("false")) {
                    if (mShowDialog) {
                        publishProgress(-1); // -1表示网络断开
                    }
                    
                    lstFail2Upload.add(filePath);
                    
                    while (!basket.isEmpty()) {
                        try {
                            lstFail2Upload.add(basket.take());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    break;
                }
                
                String strVal;
                int nRet;
                // Any other reply is parsed as JSON, and its UploadFileResult field decides the
                // outcome.
                strVal = JsonUtil.GetJsonString(result, "UploadFileResult");
                // Only "true" maps to a code (1000); anything else becomes 1001, so the file
                // fails and stays in the failed list.
                nRet = strVal.equals("true") ? 1000 : 1001;
                
                // 返回代码
                if (nRet == 0) {
                    ds.close();
                } else if (nRet == 1001 || nRet == 1007 || nRet == 1002) {
                    if (mShowDialog) {
                        publishProgress(-1); // -1表示网络断开
                    }
                    
                    lstFail2Upload.add(filePath);
                    
                    while (!basket.isEmpty()) {
                        try {
                            lstFail2Upload.add(basket.take());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    break;
                }
                
                // Success path: the stream is closed and the file stays off the failure list.
                ds.close();
            } catch (Exception e) {
                lstFail2Upload.add(filePath);
                
                while (!basket.isEmpty()) {
                    try {
                        lstFail2Upload.add(basket.take());
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                
                e.printStackTrace();
                LogUtil.e("异常原因:" + e.getMessage());
            }
        }
        
        LogUtil.e("lstFail2Upload size = " + lstFail2Upload.size());
        
        // Returned even when files failed; onPostExecute tells success from failure by the list.
        return RET_UPLOAD_OVER;
    }
    
    /**
     * Copies through file channels and returns true once transferTo completes. It returns false on
     * a missing source or an I/O error, and also when either argument is null, in which case it
     * does nothing.
     */
    private boolean copyFile(File oldPath, File newPath) {
        boolean result = false;
        
        if ((null != oldPath) && (null != newPath)) {
            // dest is a file of the same name inside the SD directory; an existing file there is
            // deleted and replaced by the copy.
            File dest = new File(newPath.getAbsolutePath());
            // 如果文件存在,删除
            if (dest != null && dest.exists()) {
                dest.delete();
            }
            
            try {
                // A failed createNewFile is only logged; the FileOutputStream below still tries to
                // open the path.
                dest.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            FileChannel srcChannel = null;
            FileChannel dstChannel = null;
            
            try {
                srcChannel = new FileInputStream(oldPath).getChannel();
                dstChannel = new FileOutputStream(dest).getChannel();
                srcChannel.transferTo(0, srcChannel.size(), dstChannel);
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
            
            try {
                srcChannel.close();
                dstChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }
    
}
