/*
 * Keeps a process-wide load state for each data request as one static int per request, read and
 * written through static getter and setter pairs. init stores Status codes in them, but the
 * setters accept any int without a check. init creates the single instance on its first call and
 * resets the states to Status.init; later calls only return that instance. Because the fields are
 * static, the states are shared by every caller and exist whether or not init has run, starting at
 * Java's default 0, which equals Status.init.
 */
package fensaro.panzhou.xg.Data;

public class StatusManager {

    /**
     * Created once by init; all fields are static, so the instance carries no state and only marks
     * that init has run.
     */
    private static StatusManager mInstance;

    private static final String TAG = "StatusManager";

    // 省
    private static int province_status;

    /**
     * No range check is made, so any int, not only a Status code, is kept and later returned by
     * getProvince.
     */
    public static void setProvince(int st) {
        province_status = st;
    }

    /**
     * Returns the last value set, or 0 (Status.init) if nothing has been set.
     */
    public static int getProvince() {
        return province_status;
    }

    // 热点城市
    private static int hotcities_status;

    /**
     * Setting one state never touches another; each field changes only through its own setter and
     * the reset in init.
     */
    public static void setHotCities(int st) {
        hotcities_status = st;
    }

    public static int getHotCities() {
        return hotcities_status;
    }

    // 热点景点
    private static int hotscenics_status;

    public static void setHotScenics(int st) {
        hotscenics_status = st;
    }

    public static int getHotScenics() {
        return hotscenics_status;
    }

    // 热点景点热度
    private static int hotscenicsbycount_status;

    public static void setHotScenicsByCount(int st) {
        hotscenicsbycount_status = st;
    }

    public static int getHotScenicsByCount() {
        return hotscenicsbycount_status;
    }

    // 热点主题
    private static int hotthemes_status;

    public static void setHotThemes(int st) {
        hotthemes_status = st;
    }

    public static int getHotThemes() {
        return hotthemes_status;
    }

    // 推荐景点
    private static int recommend_sites;

    /**
     * recommend_sites, all_cities and ScenicsList hold state codes just like the fields whose
     * names end in _status.
     */
    public static void setRecommendSites(int st) {
        recommend_sites = st;
    }

    public static int getRecommendSites() {
        return recommend_sites;
    }

    // 所有城市
    private static int all_cities;

    public static void setAllCities(int st) {
        all_cities = st;
    }

    public static int getAllCities() {
        return all_cities;
    }

    // 景点列表
    private static int ScenicsList;

    /**
     * For example, after setScenicsList(Status.reading) getScenicsList returns 1, and after
     * setScenicsList(Status.ready) it returns 2.
     */
    public static void setScenicsList(int st) {
        ScenicsList = st;
    }

    public static int getScenicsList() {
        return ScenicsList;
    }

    // 景点简要信息
    private static int ScenicBrief_status;

    /**
     * ScenicBrief, ScenicIntroduction, ScenicWeather and ScenicTicket each keep a separate state,
     * so one can be ready while another is still reading.
     */
    public static void setScenicBrief(int st) {
        ScenicBrief_status = st;
    }

    public static int getScenicBrief() {
        return ScenicBrief_status;
    }

    // 景点介绍
    private static int ScenicIntroduction_status;

    public static void setScenicIntroduction(int st) {
        ScenicIntroduction_status = st;
    }

    public static int getScenicIntroduction() {
        return ScenicIntroduction_status;
    }

    // 景点天气预报
    private static int ScenicWeather_status;

    public static void setScenicWeather(int st) {
        ScenicWeather_status = st;
    }

    public static int getScenicWeather() {
        return ScenicWeather_status;
    }

    // 景点门票信息
    private static int ScenicTicket_status;

    public static void setScenicTicket(int st) {
        ScenicTicket_status = st;
    }

    public static int getScenicTicket() {
        return ScenicTicket_status;
    }

    // 行程规划
    private static int Itinerary_status;

    public static void setItinerary(int st) {
        Itinerary_status = st;
    }

    public static int getItinerary() {
        return Itinerary_status;
    }

    // 交通信息
    private static int TrafficInfo_status;

    public static void setTrafficInfo(int st) {
        TrafficInfo_status = st;
    }

    public static int getTrafficInfo() {
        return TrafficInfo_status;
    }

    // 景点信息
    private static int AttractionInfo_status;

    public static void setAttractionInfo(int st) {
        AttractionInfo_status = st;
    }

    public static int getAttractionInfo() {
        return AttractionInfo_status;
    }

    // 主题推荐
    private static int ThemeSiteList_status;

    public static void setThemeSiteList(int st) {
        ThemeSiteList_status = st;
    }

    public static int getThemeSiteList() {
        return ThemeSiteList_status;
    }

    // 游记首页
    private static int TravelNoteList_status;

    public static void setTravelNoteList(int st) {
        TravelNoteList_status = st;
    }

    public static int getTravelNoteList() {
        return TravelNoteList_status;
    }

    // 游记详情
    private static int TravelNoteDetail_status;

    public static void setTravelNoteDetail(int st) {
        TravelNoteDetail_status = st;
    }

    public static int getTravelNoteDetail() {
        return TravelNoteDetail_status;
    }

    // 我的订单
    private static int Orders_status;

    public static void setOrders(int st) {
        Orders_status = st;
    }

    public static int getOrders() {
        return Orders_status;
    }

    // 我的订单详情
    private static int OrderDetail_status;

    public static void setOrderDetail(int st) {
        OrderDetail_status = st;
    }

    public static int getOrderDetail() {
        return OrderDetail_status;
    }

    // 用户登录
    private static int UserLogin_status;

    public static void setUserLogin(int st) {
        UserLogin_status = st;
    }

    public static int getUserLogin() {
        return UserLogin_status;
    }

    // 注册发送手机号
    private static int SendNumberForReg_status;

    /**
     * Sets SendNumberForReg_status; the setter name drops the Send prefix and the _status suffix,
     * as do the other registration and password setters below.
     */
    public static void setNumberForReg(int st) {
        SendNumberForReg_status = st;
    }

    public static int getNumberForReg() {
        return SendNumberForReg_status;
    }

    // 注册发送验证码
    private static int SendCaptChaForReg_status;

    public static void setCaptChaForReg(int st) {
        SendCaptChaForReg_status = st;
    }

    public static int getCaptChaForReg() {
        return SendCaptChaForReg_status;
    }

    // 注册设置密码
    private static int SendPassWordForReg_status;

    public static void setPassWordForReg(int st) {
        SendPassWordForReg_status = st;
    }

    public static int getPassWordForReg() {
        return SendPassWordForReg_status;
    }

    // 忘记密码发送手机号
    private static int SendAddressForPwd_status;

    public static void setAddressForPwd(int st) {
        SendAddressForPwd_status = st;
    }

    public static int getAddressForPwd() {
        return SendAddressForPwd_status;
    }

    // 忘记密码发送验证码
    private static int SendCaptChaForPwd_status;

    public static void setCaptChaForPwd(int st) {
        SendCaptChaForPwd_status = st;
    }

    public static int getCaptChaForPwd() {
        return SendCaptChaForPwd_status;
    }

    // 定位
    private static int Location_status;

    public static void setLocation(int st) {
        Location_status = st;
    }

    public static int getLocation() {
        return Location_status;
    }

    /**
     * Returns the one shared instance and creates it on the first call; that object has no members
     * of its own to use, since every method is static.
     */
    public static StatusManager init() {
        if (mInstance == null) {
            // The reset runs only inside this branch, so a second init call leaves any state set
            // since the first call untouched.
            mInstance = new StatusManager();
            // TrafficInfo_status and AttractionInfo_status get no assignment in this reset and
            // keep whatever value they hold.
            province_status = Status.init;
            hotcities_status = Status.init;
            hotscenics_status = Status.init;
            hotscenicsbycount_status = Status.init;
            hotthemes_status = Status.init;
            recommend_sites = Status.init;
            all_cities = Status.init;
            ScenicsList = Status.init;
            ScenicBrief_status = Status.init;
            ScenicIntroduction_status = Status.init;
            ScenicWeather_status = Status.init;
            ScenicTicket_status = Status.init;
            Itinerary_status = Status.init;
            TravelNoteList_status = Status.init;
            TravelNoteDetail_status = Status.init;
            Orders_status = Status.init;
            OrderDetail_status = Status.init;
            UserLogin_status = Status.init;
            SendNumberForReg_status = Status.init;
            SendCaptChaForReg_status = Status.init;
            SendPassWordForReg_status = Status.init;
            SendAddressForPwd_status = Status.init;
            SendCaptChaForPwd_status = Status.init;
            Location_status = Status.init;
            ThemeSiteList_status = Status.init;
        }
        // After the first call this returns the same instance every time, even if states have
        // changed in the meantime.
        return mInstance;
    }
}
