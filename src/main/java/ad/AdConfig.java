package ad;

/**
 * One ad unit of a place: where it shows (location), its kind ("int", "ban", "nav", "open"),
 * the unit id, the platform and its priority, plus the SDK object once loaded.
 */
public class AdConfig {

    private final String location;
    private final String type;
    private final String id;
    private final String platform;
    private final int priority;
    private Object ad;

    public AdConfig(String location, String type, String id, String platform, int priority) {
        this.location = location;
        this.type = type;
        this.id = id;
        this.platform = platform;
        this.priority = priority;
    }

    public String getLocation() {
        return location;
    }

    public String getPlace() {
        return location;
    }

    public String getType() {
        return type;
    }

    public String getAdType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getPlaceId() {
        return id;
    }

    public String getPlatform() {
        return platform;
    }

    public int getPriority() {
        return priority;
    }

    public Object getAd() {
        return ad;
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    public Object getAdObject() {
        return ad;
    }

    public Object getAdView() {
        return ad;
    }

    /** A unit can be used only when it names its platform and its id. */
    public boolean isEnabled() {
        return platform != null && !platform.isEmpty() && id != null && !id.isEmpty();
    }

    /** True once the SDK has delivered an ad for this unit. */
    public boolean isAvailable() {
        return ad != null;
    }

    @Override
    public String toString() {
        return "AdConfig{location=" + location + ", type=" + type + ", id=" + id
                + ", platform=" + platform + ", priority=" + priority + ", loaded=" + (ad != null) + "}";
    }
}
