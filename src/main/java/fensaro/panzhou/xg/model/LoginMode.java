/*
 * Immutable record of sixteen string values for a login account, set once through the constructor
 * and read back through one getter per value. Nothing is parsed or checked: dates, times, flags
 * and status all stay raw strings. No equals, hashCode or toString is defined, so instances
 * compare by identity.
 */
package fensaro.panzhou.xg.model;

public class LoginMode {
    /**
     * If Gson fills this class with its default naming, JSON keys are matched to these exact
     * capitalised names, so renaming a field changes which key fills it.
     */
    private final String AllowDelete;
    private final String AllowEdit;
    private final String AllowEndTime;
    private final String AllowStartTime;
    private final String Expend1;
    private final String Expend2;
    private final String Expend3;
    private final String Layer;
    private final String LockEndDate;
    private final String LockStartDate;
    private final String LoginName;
    private final String LoginPwd;
    private final String Remarks;
    private final String StaffId;
    private final String UserId;
    private final String UserStatus;

    /**
     * All sixteen parameters are String, so the compiler cannot catch two swapped arguments.
     * Callers must pass them in exactly this order, and a null is stored as given.
     */
    public LoginMode(String AllowDelete, String AllowEdit, String AllowEndTime, String AllowStartTime, String Expend1, String Expend2, String Expend3, String Layer, String LockEndDate, String LockStartDate, String LoginName, String LoginPwd, String Remarks, String StaffId, String UserId, String UserStatus) {
        this.AllowDelete = AllowDelete;
        this.AllowEdit = AllowEdit;
        this.AllowEndTime = AllowEndTime;
        this.AllowStartTime = AllowStartTime;
        this.Expend1 = Expend1;
        this.Expend2 = Expend2;
        this.Expend3 = Expend3;
        this.Layer = Layer;
        this.LockEndDate = LockEndDate;
        this.LockStartDate = LockStartDate;
        this.LoginName = LoginName;
        this.LoginPwd = LoginPwd;
        this.Remarks = Remarks;
        this.StaffId = StaffId;
        this.UserId = UserId;
        this.UserStatus = UserStatus;
    }

    public String getAllowDelete() {
        return this.AllowDelete;
    }

    public String getAllowEdit() {
        return this.AllowEdit;
    }

    public String getAllowEndTime() {
        return this.AllowEndTime;
    }

    public String getAllowStartTime() {
        return this.AllowStartTime;
    }

    public String getExpend1() {
        return this.Expend1;
    }

    public String getExpend2() {
        return this.Expend2;
    }

    public String getExpend3() {
        return this.Expend3;
    }

    public String getLayer() {
        return this.Layer;
    }

    public String getLockEndDate() {
        return this.LockEndDate;
    }

    public String getLockStartDate() {
        return this.LockStartDate;
    }

    public String getLoginName() {
        return this.LoginName;
    }

    /**
     * Returns the password value exactly as it was passed to the constructor; nothing here hashes
     * or masks it.
     */
    public String getLoginPwd() {
        return this.LoginPwd;
    }

    public String getRemarks() {
        return this.Remarks;
    }

    public String getStaffId() {
        return this.StaffId;
    }

    public String getUserId() {
        return this.UserId;
    }

    public String getUserStatus() {
        return this.UserStatus;
    }
}
