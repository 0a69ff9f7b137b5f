/*
 * Data holder for a function entry; the constructor sets every string field to empty and ImgId to
 * 0.
 */
package fensaro.panzhou.xg.Data;

public class Permission {
    public String FuncCode;
    public String ImgName;
    public String Title;
    public int ImgId;
    public String ImageUrl;
    public String jumpUrl;

    public Permission() {
        FuncCode = "";
        ImgName = "";
        ImgId = 0;
        ImageUrl = "";
        jumpUrl = "";
        Title = "";
    }

}
