package ellabex.com.firebanalberta.Models;

/**
 * One jurisdiction row of the settings screen; the flag is "1" where notifications are on.
 */
public class SettingsModel {

    private String id;
    private String name;
    private String flag;

    public SettingsModel() {
    }

    public SettingsModel(String id, String name, String flag) {
        this.id = id;
        this.name = name;
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
