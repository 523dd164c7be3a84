package ad;

import java.util.Collection;

/** The ad units configured for one place, and whether that place loads ads at all. */
public class AdStatus {

    private final boolean loadable;
    private final Collection<AdConfig> adConfigs;

    public AdStatus(boolean loadable, Collection<AdConfig> adConfigs) {
        this.loadable = loadable;
        this.adConfigs = adConfigs;
    }

    public boolean isLoadable() {
        return loadable;
    }

    public Collection<AdConfig> getAdConfigs() {
        return adConfigs;
    }
}
