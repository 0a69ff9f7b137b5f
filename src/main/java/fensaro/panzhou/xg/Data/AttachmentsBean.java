/*
 * Holds a response list of attachment records: the outer bean wraps one list, and the nested
 * static bean carries one record's fields, each read and written through plain getters and
 * setters. Size, width, height, pixel, level and validity are int here, while every other field is
 * a string.
 */
package fensaro.panzhou.xg.Data;

import java.util.List;

public class AttachmentsBean {


    /**
     * The field is named GetResourcesResult, but its getter and setter say GetAttachmentsResult;
     * both access this same list, which stays null until it is set.
     */
    private List<GetAttachmentsResultBean> GetResourcesResult;

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this bean.
     */
    public List<GetAttachmentsResultBean> getGetAttachmentsResult() {
        return GetResourcesResult;
    }

    public void setGetAttachmentsResult(List<GetAttachmentsResultBean> GetResourcesResult) {
        this.GetResourcesResult = GetResourcesResult;
    }

    /**
     * Static, so records can be created without an outer AttachmentsBean instance.
     */
    public static class GetAttachmentsResultBean {

        private String Address;
        private String AssociationID;
        private String CreateTime;
        private String Creater;
        private String DATASourse;
        /**
         * Int fields default to 0 when never set, so a zero size, height, level, pixel, validity
         * or width can't be told apart from a missing value.
         */
        private int FileSize;
        private String FileType;
        private int Height;
        private String ID;
        private String IsDefault;
        private int Level;
        private String Modifier;
        private String ModifyTime;
        private String Name;
        private String OwnerModule;
        private String PageID;
        private int Pixel;
        private String TextIntroduction;
        /**
         * URL is kept as plain text; nothing here checks its form.
         */
        private String URL;
        private int Validity;
        private int Width;

        public String getAddress() {
            return Address;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }

        public String getAssociationID() {
            return AssociationID;
        }

        public void setAssociationID(String AssociationID) {
            this.AssociationID = AssociationID;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getCreater() {
            return Creater;
        }

        public void setCreater(String Creater) {
            this.Creater = Creater;
        }

        public String getDATASourse() {
            return DATASourse;
        }

        public void setDATASourse(String DATASourse) {
            this.DATASourse = DATASourse;
        }

        public int getFileSize() {
            return FileSize;
        }

        /**
         * An int caps the size at Integer.MAX_VALUE, 2147483647; larger values need a different
         * type before they can be stored.
         */
        public void setFileSize(int FileSize) {
            this.FileSize = FileSize;
        }

        public String getFileType() {
            return FileType;
        }

        public void setFileType(String FileType) {
            this.FileType = FileType;
        }

        public int getHeight() {
            return Height;
        }

        public void setHeight(int Height) {
            this.Height = Height;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        /**
         * IsDefault is held as text, not as a boolean.
         */
        public String getIsDefault() {
            return IsDefault;
        }

        public void setIsDefault(String IsDefault) {
            this.IsDefault = IsDefault;
        }

        public int getLevel() {
            return Level;
        }

        public void setLevel(int Level) {
            this.Level = Level;
        }

        public String getModifier() {
            return Modifier;
        }

        public void setModifier(String Modifier) {
            this.Modifier = Modifier;
        }

        public String getModifyTime() {
            return ModifyTime;
        }

        public void setModifyTime(String ModifyTime) {
            this.ModifyTime = ModifyTime;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getOwnerModule() {
            return OwnerModule;
        }

        public void setOwnerModule(String OwnerModule) {
            this.OwnerModule = OwnerModule;
        }

        public String getPageID() {
            return PageID;
        }

        public void setPageID(String PageID) {
            this.PageID = PageID;
        }

        public int getPixel() {
            return Pixel;
        }

        public void setPixel(int Pixel) {
            this.Pixel = Pixel;
        }

        public String getTextIntroduction() {
            return TextIntroduction;
        }

        public void setTextIntroduction(String TextIntroduction) {
            this.TextIntroduction = TextIntroduction;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public int getValidity() {
            return Validity;
        }

        /**
         * Validity is an int here but a String in AttchFile, so moving a record between the two
         * needs a conversion.
         */
        public void setValidity(int Validity) {
            this.Validity = Validity;
        }

        public int getWidth() {
            return Width;
        }

        /**
         * Neither this setter nor setHeight checks a range or the other value, so negative or
         * mismatched sizes are stored as given.
         */
        public void setWidth(int Width) {
            this.Width = Width;
        }
    }

}
