package com.dravavio.addata.abstractClass;

/**
 * What one chat info-stream ad request hands back to the screen: how the slot refreshes and the
 * link of the shown ad. refreshType is the info stream's cmdAd: 0 refreshes after
 * refreshInterval milliseconds, 2 once per dialogue round. link is set only for a house ad.
 */
public class AdData2 {
    private final int refreshType;
    /**
     * A millisecond count kept as text; callers parse it, and it matters only when refreshType is
     * 0.
     */
    private final String refreshInterval;
    /**
     * Null unless setExtra was called, which only a house ad does.
     */
    public String link;

    public AdData2(int refreshType, String refreshInterval) {
        this.refreshType = refreshType;
        this.refreshInterval = refreshInterval;
    }

    public int getRefreshType() {
        return refreshType;
    }

    public String getRefreshInterval() {
        return refreshInterval;
    }

    public String getLink() {
        return link;
    }

    /**
     * The house ad's extra: its jump link.
     */
    public void setExtra(String link) {
        this.link = link;
    }
}
