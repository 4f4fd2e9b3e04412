package ellabex.com.firebanalberta.Utils;

public class Urls {
    /**
     * The endpoints below are appended directly to this base, so it must end with "/". The system
     * property firebans.url, where set, replaces it, so that a run can point the app at its server.
     */
    public static final String common_url = System.getProperty("firebans.url", "http://app.appserver.example/");
    public static final String update = common_url + "update_bans3.php";
    public static final String update_jurisdiction = common_url + "update_jurisdiction.php";
    public static final String message = common_url + "feed/internal/msg/msg.txt";

    public static final String register_device = common_url + "register.php";

    public static final String notifications = common_url + "notifications.php";

    /**
     * These two point at a separate host and are not built from common_url.
     */
    public static String imageServe = "https://images.mediahost.example/api/v1/fetch";

    public static String images = "https://images.mediahost.example/api/v1/images/";
}
