/*
 * Holds one attachment record as public string fields with no accessors, so callers read and
 * assign them directly.
 */
package fensaro.panzhou.xg.Data;

/**
 * Unlike the nested bean in AttachmentsBean, every field here is a String, including size, width,
 * height, pixel, level and validity. Any arithmetic on them needs a parse first, and a field never
 * assigned is null.
 */
public class AttchFile {
    public  String ID;                                              //(附件ID)
    public  String Name;                                    //(名字)
    public  String Address;                                 //(本地地址)
    public  String Creater;                                 //(创建者)
    public  String CreateTime;                              //(创建时间)
    public  String Modifier;                                //(修改者)
    public  String ModifyTime;                              //(修改时间)
    public  String FileType;                                //(文件类型)
    /**
     * Being text, a size like "2048" must be parsed before it is compared or added.
     */
    public  String FileSize;                                //(文件大小)
    public  String Pixel;                                   //(像素)
    public  String Width;                                   //(宽度)
    public  String Height;                                  //(高度)
    public  String TextIntroduction;                        //(文本介绍)
    public  String DATASourse;                              //(数据来源)
    public  String Level;                                   //(等级)
    public  String IsDefault;                               //(是否默认)
    public  String PageID;                                  //(页面Id)
    public  String OwnerModule;                             //(所属模块)
    public  String AssociationID;                           //(关联ID)
    public  String URL;                                     //（远程URL地址）
    public  String Validity;                                //（是否有效）
}
