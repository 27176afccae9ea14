/*
 * Fixed addresses for the server. Each REST endpoint is built on api under site, and the pay,
 * charge, update and driver image pages are built on site itself. The socket uses the same host on
 * the next port. The class also holds fixed app values: tokens, the support phone and the version.
 */
package ir.weldavex.user.utils;

/**
 * Addresses and settings of the app's server. Everything is built from {@link #site}, which
 * points at the server on this machine (the stand-in backend in stubs/server).
 */
public class Url {

    public static final String host = "127.0.0.1";
    /**
     * site ends with a slash, so the names below are appended without one. AppCase.get writes the
     * same host and port out literally, so changing them here means changing it there too.
     */
    public static final String site = "http://" + host + ":8765/";
    public static final String api = site + "api/";

    public static final String loginUrl = api + "login";
    public static final String SendSMS = api + "send_sms";
    public static final String UserInformation = api + "user_information";
    public static final String user_home = api + "user_home";
    public static final String GetMessages = api + "messages";
    public static final String totalpriceserver = api + "total_price";
    public static final String secpath = api + "sec_path";
    public static final String CheckCoupen = api + "check_coupon";
    public static final String bookCabUrl = api + "book_cab";
    public static final String deleteCabUrl = api + "delete_cab";
    public static final String searchaddress = api + "search_address";
    public static final String list_address = api + "list_address";
    public static final String ratting = api + "ratting";
    public static final String getbook = api + "get_book";
    public static final String all_trip = api + "all_trip";
    public static final String matrixdistance = api + "matrix_distance";
    public static final String get_driver_location_v2 = api + "driver_location";
    public static final String aroundDriversUrl = api + "around_drivers";

    /**
     * The trailing slash lets an image file name be appended directly.
     */
    public static final String DriverImageUrl = site + "driver_images/";
    public static final String Bookpay = site + "pay";
    public static final String ChargeMoney = site + "charge";
    public static final String update = site + "update";
    /**
     * This is the second port that Backend.start is given in the tests. Unlike site, it has no
     * trailing slash.
     */
    public static final String socket_url = "http://" + host + ":8766";

    public static final String token_app = "weldavex-user-app";
    public static final String NodeToken = "weldavex-node";
    public static final String mapir = "";
    public static final String phone = "02100000000";
    /**
     * This is separate from Common.appversion, which starts as "0" and is set back to that before
     * each test.
     */
    public static final String appversion = "1";
    /** Period of the driver-distance refresh on the tracking screen, in ms. */
    public static final int timmer = 15000;
}
