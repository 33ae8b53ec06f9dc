/*
 * Holds ad statistics in plain long and int fields that callers fill through setters and read back
 * through getters. Each setter stores its argument as given, with no check, clamp or derivation.
 * Totals, averages and maxima are therefore exactly what the caller last wrote. The only computed
 * value is getAdIpuSum, which adds four per-type fields each time it is called. No method is
 * synchronized and no field is volatile, so threads sharing one instance need their own locking.
 */
package ad.ugroup;

public final class EcpmStats {
    /**
     * Written only through setActive and read back only by toString.
     */
    private long active;
    private long totalEcpm;
    /**
     * Not derived from totalEcpm or any count: it holds whatever the caller last passed to
     * setAvgEcpm.
     */
    private long avgEcpm;
    /**
     * setMaxEcpm overwrites this value unconditionally, so a lower value replaces a higher one;
     * any running maximum must be kept by the caller.
     */
    private long maxEcpm;
    private long videoTotalEcpm;      // 视频
    private long msgTotalEcpm;        // 信息流
    private long plaqueTotalEcpm;     // 插屏
    private long splashTotalEcpm;     // 开屏
    /**
     * Not recomputed from the per-type ipu fields, so it can differ from both getAdIpuSum and the
     * sum of the *TotalIpu fields.
     */
    private int totalIpu;
    private int videoTotalIpu;
    private int msgTotalIpu;
    private int plaqueTotalIpu;
    private int splashTotalIpu;
    private int interstitialIpu;
    private int nativeIpu;
    private int rewardIpu;
    private int feedIpu;
    private int bannerIpu;
    private int bannerCount;
    private int videoCount;
    private int interstitialCount;
    private int rewardCount;
    private int feedCount;
    private int splashCount;
    private int plaqueCount;
    /**
     * Stored and returned as given, with no link to the ecpm fields.
     */
    private long totalRevenue;
    private int roleIpu;
    private int videoIpu;
    private int interactiveIpu;
    private int roleCount;
    private int interactiveCount;

    /**
     * 空实现
     */
    public final void touch(long nowSec) {

    }

    public final long getTotalRevenue() {
        return totalRevenue;
    }

    public final int getInterstitialIpu() {
        return interstitialIpu;
    }

    public final int getBannerIpu() {
        return bannerIpu;
    }

    public final int getTotalIpu() {
        return totalIpu;
    }

    public final int getVideoCount() {
        return videoCount;
    }

    public final void setSplashTotalEcpm(long splashTotalEcpm) {
        this.splashTotalEcpm = splashTotalEcpm;
    }

    public final void setPlaqueTotalEcpm(long plaqueTotalEcpm) {
        this.plaqueTotalEcpm = plaqueTotalEcpm;
    }

    public final void setPlaqueTotalIpu(int plaqueTotalIpu) {
        this.plaqueTotalIpu = plaqueTotalIpu;
    }

    public final void setMsgTotalIpu(int msgTotalIpu) {
        this.msgTotalIpu = msgTotalIpu;
    }

    public final int getRewardIpu() {
        return rewardIpu;
    }

    public final void setInterstitialIpu(int interstitialIpu) {
        this.interstitialIpu = interstitialIpu;
    }

    public final void setInterstitialCount(int interstitialCount) {
        this.interstitialCount = interstitialCount;
    }

    public final void setAvgEcpm(long avgEcpm) {
        this.avgEcpm = avgEcpm;
    }

    public final void setSplashCount(int splashCount) {
        this.splashCount = splashCount;
    }

    public final void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public final void setMsgTotalEcpm(long msgTotalEcpm) {
        this.msgTotalEcpm = msgTotalEcpm;
    }

    public final void setSplashTotalIpu(int splashTotalIpu) {
        this.splashTotalIpu = splashTotalIpu;
    }

    public final void setTotalIpu(int totalIpu) {
        this.totalIpu = totalIpu;
    }

    public final int getBannerCount() {
        return bannerCount;
    }

    public final void setPlaqueCount(int plaqueCount) {
        this.plaqueCount = plaqueCount;
    }

    public final int getFeedIpu() {
        return feedIpu;
    }

    public final void setBannerCount(int bannerCount) {
        this.bannerCount = bannerCount;
    }

    /**
     * Adds the interstitial, native, reward and feed values, and leaves out banner, splash and the
     * *TotalIpu fields. For example, 3 + 2 + 5 + 1 gives 11. Because the sum is int arithmetic, it
     * wraps to a negative value if it passes Integer.MAX_VALUE.
     */
    public final int getAdIpuSum() {
        return (((this.interstitialIpu + this.nativeIpu) + this.rewardIpu) + this.feedIpu);
    }

    public final void setVideoTotalIpu(int videoTotalIpu) {
        this.videoTotalIpu = videoTotalIpu;
    }

    public final void setRewardIpu(int rewardIpu) {
        this.rewardIpu = rewardIpu;
    }

    public final void setFeedCount(int feedCount) {
        this.feedCount = feedCount;
    }

    public final int getSplashCount() {
        return splashCount;
    }

    public final void setVideoTotalEcpm(long videoTotalEcpm) {
        this.videoTotalEcpm = videoTotalEcpm;
    }

    public final long getMaxEcpm() {
        return maxEcpm;
    }

    public final void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public final void setMaxEcpm(long maxEcpm) {
        this.maxEcpm = maxEcpm;
    }

    public final void setFeedIpu(int feedIpu) {
        this.feedIpu = feedIpu;
    }

    public final int getVideoTotalIpu() {
        return videoTotalIpu;
    }

    public final int getFeedCount() {
        return feedCount;
    }

    public final void setBannerIpu(int bannerIpu) {
        this.bannerIpu = bannerIpu;
    }

    public final int getRewardCount() {
        return rewardCount;
    }

    public final int getNativeIpu() {
        return nativeIpu;
    }

    public final void setTotalRevenue(long totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public final void setActive(long active) {
        this.active = active;
    }

    public final void setTotalEcpm(long totalEcpm) {
        this.totalEcpm = totalEcpm;
    }

    public final void setNativeIpu(int nativeIpu) {
        this.nativeIpu = nativeIpu;
    }

    public final int getInterstitialCount() {
        return interstitialCount;
    }

    public final int getPlaqueCount() {
        return plaqueCount;
    }

    public final long getVideoTotalEcpm() {
        return videoTotalEcpm;
    }

    public final void setRoleIpu(int roleIpu) {
        this.roleIpu = roleIpu;
    }

    public final void setVideoIpu(int videoIpu) {
        this.videoIpu = videoIpu;
    }

    public final void setInteractiveIpu(int interactiveIpu) {
        this.interactiveIpu = interactiveIpu;
    }

    public final void setRoleCount(int roleCount) {
        this.roleCount = roleCount;
    }

    public final void setInteractiveCount(int interactiveCount) {
        this.interactiveCount = interactiveCount;
    }

    @Override
    public String toString() {
        // Prints active, the ecpm totals, average and maximum, and the ipu totals. The counts, the
        // per-type ipu fields and totalRevenue are not part of the text.
        return "[active=" + active + ", totalEcpm=" + totalEcpm + ", avgEcpm=" + avgEcpm + ", maxEcpm=" + maxEcpm + ", videoTotalEcpm=" + videoTotalEcpm + ", msgTotalEcpm=" + msgTotalEcpm + ", plaqueTotalEcpm=" + plaqueTotalEcpm + ", splashTotalEcpm=" + splashTotalEcpm + ", totalIpu=" + totalIpu + ", videoTotalIpu=" + videoTotalIpu + ", msgTotalIpu=" + msgTotalIpu + ", plaqueTotalIpu=" + plaqueTotalIpu + ", splashTotalIpu=" + splashTotalIpu + "]";
    }
}
