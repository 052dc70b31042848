package com.welbelix.game.util;

/**
 * <p>Title: 常量</p>
 * <p>Description: </p>
 */
public class Constants {

    /**
     * 开屏广告位id
     */
    public static final String ID_SPLASH = "YOUR_SPLASH_AD_ID";
    /**
     * 信息流 banner
     */
    public static final String ID_BANNER_600_300 = "YOUR_BANNER_600_300_AD_ID";
    /**
     * 信息流 banner
     */
    public static final String ID_BANNER_600_400 = "YOUR_BANNER_600_400_AD_ID";
    /**
     * 信息流 banner
     */
    public static final String ID_BANNER_600_500 = "YOUR_BANNER_600_500_AD_ID";
    /**
     * 信息流 banner
     */
    public static final String ID_BANNER_600_90 = "YOUR_BANNER_600_90_AD_ID";
    /**
     * 信息流 banner
     */
    public static final String ID_BANNER_690_388 = "YOUR_BANNER_690_388_AD_ID";
    /**
     * 信息流 banner
     */
    public static final String ID_BANNER_640_100 = "YOUR_BANNER_640_100_AD_ID";
    /**
     * 信息流 banner
     */
    public static final String ID_BANNER_600_150 = "YOUR_BANNER_600_150_AD_ID";
    /**
     * 信息流 banner
     */
    public static final String ID_BANNER_600_260 = "YOUR_BANNER_600_260_AD_ID";
    /**
     * 插屏广告
     */
    public static final String ID_INTERACTION = "YOUR_INTERACTION_AD_ID";

    /**
     * 激励视频广告
     */
    public static final String ID_REWARED = "YOUR_REWARD_AD_ID";

    /**
     * 全屏广告
     */
    public static final String ID_FULLVIDEO = "YOUR_FULLVIDEO_AD_ID";

    /**
     * bugly
     */
    public static final String ID_BUGLY = "YOUR_BUGLY_APP_ID";
}
