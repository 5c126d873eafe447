/*
 * Decides whether an ad repeats one already loaded and, if so, picks a replacement slot.
 * checkRepetition drives it: it compares against database rows marked loaded through isRepeatedAd,
 * raises per-channel and per-priority repeat counters, lets applyRedundancyLimit post timers that
 * reset them, and then tries pickWeightedAd at the current priority, stepping to other priorities
 * through reducePriority until a slot is drawn or -1 is reached. Each rule's limits come from the
 * Redundncy entry whose priority matches, with built-in defaults when there is none. The counters
 * live in two maps shared by these methods and are persisted through SpHelper; initialize wipes
 * stale rows and restores or zeroes them at start-up. Callers read the outcome with getSelectedAd
 * after checkRepetition returns.
 */
package com.dravavio.ad.instance;

import android.content.Context;
import android.text.TextUtils;

import com.dravavio.ad.AdInfoManager;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.database_dravavio.db.ChatAdDaoEntityDao;
import com.dravavio.qiwuentity.AdvertisingConfig;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.SpHelper;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.csj.csjgm.GroMoreAdImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 广告策略管理类
 * 主要完成以下功能：
 * 1.广告优先级降级选择
 * 2.广告请求重复控制
 */
public class AdStrategyManager {

    private static final String TAG = "ADStrategyManager";
    //当前选中的广告位
    private AdSettings.InfoStream.InfoStreamConfig selectedAd;

    /**
     * Remote config from setAdvertiseSettings; while it is null, findAdvertiseConfig returns null
     * and every rule falls back to its defaults.
     */
    private AdvertisingConfig advertiseSettings;

    private boolean cleared;

    /**
     * Repeat count per ad channel id. checkRepetition raises it only when needload is true;
     * timers, initCounts and resetChannelCounts bring it back to zero.
     */
    private Map<String, Integer> channelCounts = new HashMap<>();
    /**
     * Repeat count per priority, keyed by the priority as a decimal string such as "2", the same
     * key built with priority + "" elsewhere in the class.
     */
    private Map<String, Integer> priorityCounts = new HashMap<>();


    /**
     * Draws one slot of the given priority, weighted by each slot's select probability. It returns
     * null when the priority is blocked (resist state 1 and a count above the limit), when
     * ChatAdManager has no slots at that level, or when no weight is left after the channel rule.
     * adChannel must not be null, since equals is called on it for every slot.
     */
    private AdSettings.InfoStream.InfoStreamConfig pickWeightedAd(String adChannel, Integer channelCount, int priority) {
        // Defaults used when no Redundncy entry matches this priority: channel limit 3, priority
        // limit 100, and priority blocking off (0).
        int adRedundncyADcount = 3;
        int priorityRedundncyADcount = 100;
        int priorityRedundncyResistState = 0;
        AdvertisingConfig.AdSetting.Redundncy adWeightConfig = findAdvertiseConfig(priority);
        if (adWeightConfig != null) {
            priorityRedundncyADcount = adWeightConfig.getPriorityRedundncyADcount();
            adRedundncyADcount = adWeightConfig.getRedundncyADcount();
            priorityRedundncyResistState = adWeightConfig.getPriorityRedundncyResistState();
        }
        // A priority that was never counted gives null here, which skips the block below.
        Integer priorityCount = priorityCounts.get("" + priority);
        LogUtils2.debug(TAG, "adWeightConfig-priorityCount:" + priorityCount + "     priorityCountMax:" + priorityRedundncyADcount);
        LogUtils2.debug(TAG, "priorityRedundncyResistState:" + priorityRedundncyResistState);
        //当前优先级的广告，重复次数超过设定次数，则不从该级别获取广告 不重试
        if (priorityRedundncyResistState == 1 && priorityCount != null && priorityCount > priorityRedundncyADcount) {
            LogUtils2.debug(TAG, "当前级别的广告，重复次数超过" + priorityRedundncyADcount + "次，则不从该级别获取广告");
            return null;
        }
        AdSettings.InfoStream.InfoStreamConfig curInfoStreamConfig = null;
        List<AdSettings.InfoStream.InfoStreamConfig> infoStreamConfigs = ChatAdManager.getInstance().getInfoStreamsByLevel(priority);
        if (infoStreamConfigs == null || infoStreamConfigs.size() == 0) {
            return curInfoStreamConfig;
        }

        // LinkedHashMap keeps the slots in list order, so the ranges below are laid out in the
        // order ChatAdManager returned them.
        Map<AdSettings.InfoStream.InfoStreamConfig, Integer> map = new LinkedHashMap<>();
        LogUtils2.debug(TAG, "InfoStreamConfig--list:" + infoStreamConfigs);
        int sumWeight = 0;
        for (AdSettings.InfoStream.InfoStreamConfig config : infoStreamConfigs) {
            // Once a channel has repeated more than adRedundncyADcount times, every slot of that
            // channel at this priority gets weight 0, and the sum counts only the weights left.
            if (adChannel.equals(config.getAdPlatformId()) && channelCount > adRedundncyADcount) {
                LogUtils2.debug(TAG, "当前渠道：" + config.getAdPlatformId() + "  权重降为0");
                map.put(config, 0);
            } else {
                // Slots of other channels, or of this channel at or below the limit, keep their
                // select probability; with the default limit of 3 the cut begins at a count of 4.
                map.put(config, config.getSelectProbability());
                sumWeight = sumWeight + config.getSelectProbability();//获取总权重
            }
        }

        // The draw falls in [0, sumWeight). With weights 30 and 70 the sum is 100: a draw in
        // [0, 30) picks the first slot and one in [30, 100) the second. With nothing left to
        // draw from, no slot is picked.
        double random = Math.random() * sumWeight;

        int index = 0;
        for (Map.Entry<AdSettings.InfoStream.InfoStreamConfig, Integer> cur : map.entrySet()) {

            index = index + cur.getValue();
            LogUtils2.log(cur.getKey().getAdId() + " 随机数为 " + random + "应大于 " + (index - cur.getValue()) + "  小于等于" + index);
            // Each slot owns the half-open range [previous total, running total). A slot whose
            // weight was set to 0 owns an empty range and can never be chosen.
            if (index - cur.getValue() <= random && random < index) {
                curInfoStreamConfig = cur.getKey();
                LogUtils2.log("选择的广告位是 " + cur.getKey().getAdId());
                break;
            }
        }

        return curInfoStreamConfig;
    }

    /**
     * Zeroes only the counters whose keys appear in the stored key sets; entries held in memory
     * under other keys keep their values.
     */
    private void initCounts() {
        Set<String> channelDatas = SpHelper.getInstance().getStringSet("adChannelCount");
        if (channelDatas != null) {
            for (String key : channelDatas) {
                channelCounts.put(key, 0);
            }
        }
        Set<String> priorityDatas = SpHelper.getInstance().getStringSet("adPriorityCount");
        if (priorityDatas != null) {
            for (String key : priorityDatas) {
                priorityCounts.put(key, 0);
            }
        }
        // Stored too, so that a later loadCounts reads the zeroes back.
        saveCounts();
    }


    /**
     * 根据redundncy节点的redundncyResist配置，进行重复限制
     */
    private void applyRedundancyLimit(String adChannel, int priority) {
        // Called before checkRepetition adds the current repeat, so it sees the earlier total:
        // with limit 3, the fourth repeat lifts the count to 4, and the fifth call sees 4 > 3 and
        // starts the cool-down.
        int adRedundncyADcount = 3;//默认重复次数
        int priorityRedundncyADcount = 100;//默认重复次数
        int disRepetiChannelAdtime = 30;//同一渠道重复禁止时间 --- 默认30s
        int disRepetiPriorityAdTime = 300;//同一优先级重复禁止时间 --- 默认300s
        AdvertisingConfig.AdSetting.Redundncy adWeightConfig = findAdvertiseConfig(priority);
        if (adWeightConfig != null) {
            priorityRedundncyADcount = adWeightConfig.getPriorityRedundncyADcount();
            adRedundncyADcount = adWeightConfig.getRedundncyADcount();
            disRepetiChannelAdtime = adWeightConfig.getChannelRedundncyTime();
            disRepetiPriorityAdTime = adWeightConfig.getPriorityRedundncyTime();
        }

        // A null count, meaning the priority was never counted, leaves the priority rule idle.
        Integer priorityCount = priorityCounts.get("" + priority);
        LogUtils2.debug(TAG, "disRepetitionAdCountLimit  priorityCount:" + priorityCount + "   priorityCountMax:" + priorityRedundncyADcount + "  priority:" + priority);
        LogUtils2.debug(TAG, "!redundncyTimeTaskList.contains(priority):" + !redundantKeys.contains(priority + ""));
        //当前优先级的广告，重复次数超过设定次数，则该优先级不可获取广告
        if (priorityCount != null && priorityCount > priorityRedundncyADcount && !redundantKeys.contains(priority + "")) {
            //开启优先级定时器
            redundantKeys.add(priority + "");
            LogUtils2.debug(TAG, "priorityRedundncyTime:" + disRepetiPriorityAdTime);
            // A time of -1 posts no timer and drops the key at once, so the count stays above the
            // limit and later calls pass this check again without resetting it.
            if (disRepetiPriorityAdTime != -1) {
                // The reset runs later on the main thread: it zeroes the priority count, frees the
                // key so a new timer can be posted, and writes the counters to storage.
                ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        priorityCounts.put(priority + "", 0);
                        redundantKeys.remove(priority + "");
                        LogUtils2.debug(TAG, "priorityRedundncyTime   adPriorityCount:" + priorityCounts);
                        saveCounts();
                    }
                }, disRepetiPriorityAdTime * 1000L);
            } else {
                redundantKeys.remove(priority + "");
            }
        }
        // Read before the zeroing below, so with a channel time of 0 the count is cleared on every
        // call, yet the branch that follows still tests the old value.
        Integer channelCount = channelCounts.get(adChannel);
        if (disRepetiChannelAdtime == 0) {
            channelCounts.put(adChannel, 0);
        }
        if (channelCount != null && channelCount > adRedundncyADcount && !redundantKeys.contains(adChannel)) {
            LogUtils2.debug(TAG, "channelRedundncyTime:" + disRepetiChannelAdtime);
            //开启渠道定时器
            redundantKeys.add(adChannel);
            // A time of 0 means no waiting: the count is zeroed and the key released right away.
            if (disRepetiChannelAdtime == 0) {
                channelCounts.put(adChannel, 0);
                redundantKeys.remove(adChannel);
            } else {
                // Unlike the priority timer, this reset does not call saveCounts; the zero reaches
                // storage only with the next save.
                ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        channelCounts.put(adChannel, 0);
                        redundantKeys.remove(adChannel);
                        LogUtils2.debug(TAG, "channelRedundncyTime   adChannelCount:" + channelCounts);
                    }
                }, disRepetiChannelAdtime * 1000L);
            }
        }

    }

    public void setAdvertiseSettings(AdvertisingConfig advertiseSettings) {
        this.advertiseSettings = advertiseSettings;
        // Stores 1 under redundncyReset; initialize reloads the stored counters only while that
        // value reads 0.
        SpHelper.getInstance().put("redundncyReset",1);
    }

    public void setSelectedAd(AdSettings.InfoStream.InfoStreamConfig selectedAd) {
        this.selectedAd = selectedAd;
    }

    /**
     * Keys whose cool-down timer is pending, with priorities as decimal strings and channels as
     * their ids in one list; a key already present stops a second timer from being posted for it.
     */
    private final List<String> redundantKeys = new ArrayList<>();

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, which the JVM does once, on the first
         * getInstance call.
         */
        private static final AdStrategyManager INSTANCE = new AdStrategyManager();

        private InstanceHolder() {
        }

        public static AdStrategyManager getInstance() {
            return INSTANCE;
        }
    }

    public static AdStrategyManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 根据广告id获取对应的优先级
     * @param adId 广告id
     * @return 优先级，找不到时为-1
     */
    private int findPriorityByAdId(String adId) {
        // The first slot with a matching id wins; adId must not be null, since equals is called on
        // it.
        List<AdSettings.InfoStream.InfoStreamConfig> infoStreamConfigs = ChatAdManager.getInstance().infoStreamConfigs;
        for (int i = 0; i < infoStreamConfigs.size(); i++) {
            AdSettings.InfoStream.InfoStreamConfig infoStreamConfig = infoStreamConfigs.get(i);
            if (infoStreamConfig != null && adId.equals(infoStreamConfig.getAdId())) {
                return infoStreamConfig.getPriority();
            }
        }
        return -1;
    }

    /**
     * 获取对应等级的配置文件
     */
    private AdvertisingConfig.AdSetting.Redundncy findAdvertiseConfig(int priority) {
        // Returns the first Redundncy whose priority equals the argument. It returns null when no
        // settings were set, when the list is absent or when nothing matches, and callers then use
        // their defaults.
        if (advertiseSettings == null) {
            LogUtils2.debug(TAG, "mAdvertiseSettings -- null");
            return null;
        }
        AdvertisingConfig.AdSetting adSetting = advertiseSettings.getADSetting();
        if (adSetting != null && adSetting.getRedundncyResist() != null) {
            List<AdvertisingConfig.AdSetting.Redundncy> redundncys = adSetting.getRedundncyResist();
            for (AdvertisingConfig.AdSetting.Redundncy weightConfig : redundncys) {
                if (weightConfig.getPriority() == priority){
                    return weightConfig;
                }
            }
        }
        return null;
    }

    /**
     * 判断广告是否重复
     * @param daoEntities 已加载的广告数据
     * @param adTitle 广告名
     */
    private boolean isRepeatedAd(List<ChatAdDaoEntity> daoEntities, String adTitle, String adChannel, int priority) {
        // The channel resist state picks the rule. 0, which is also the result when there is no
        // config, turns checking off. 1 matches title plus platform. 2 matches title plus a stored
        // third-party id whose slot has this priority. Any other value matches nothing.
        AdvertisingConfig.AdSetting.Redundncy advertiseConfig = findAdvertiseConfig(priority);
        int redundncyResistState = 0;
        if (advertiseConfig != null) {
            redundncyResistState = advertiseConfig.getChannelRedundncyResistState();
        }
        LogUtils2.debug(TAG, "当前优先级 priority:" + priority + "  adRepetitionType:" + redundncyResistState + "   adChannel:" + adChannel);

        if (redundncyResistState == 0) {
            LogUtils2.debug(TAG, "当前优先级 priority:" + priority + "  不查重");
            return false;
        }
        //广告重复检测是否重复
        boolean flag = false;

        if (daoEntities == null || daoEntities.size() == 0) {
            return false;
        }
        for (ChatAdDaoEntity chatAdDaoEntity : daoEntities) {
            String ad_title = chatAdDaoEntity.getAd_title();
            String adPlatform = chatAdDaoEntity.getAdPlatform();
            String thirdAdID = chatAdDaoEntity.getThirdAdID();

            // Rows without a title or a platform are skipped under both rules, even though rule 2
            // does not compare platforms.
            if (TextUtils.isEmpty(ad_title) || TextUtils.isEmpty(adPlatform)) {
                continue;
            }

            if (redundncyResistState == 1 && ad_title.equals(adTitle) && adChannel.equals(adPlatform)) {
                LogUtils2.debug(TAG, "isRepetitionAd1" + adTitle + " 广告重复");
                flag = true;
                break;
            }

            // findPriorityByAdId maps the row's third-party id back to a slot; an id with no slot
            // gives -1, which matches only when priority is -1 as well.
            if (redundncyResistState == 2 && ad_title.equals(adTitle) && findPriorityByAdId(thirdAdID) == priority) {
                LogUtils2.debug(TAG, "isRepetitionAd2" + adTitle + " 广告重复");
                flag = true;
                break;
            }
        }
        if (!flag) {
            LogUtils2.debug(TAG, "当前广告：" + adTitle + ",不重复");
        }
        return flag;
    }


    /**
     * 比较两个日期：d2当天零点晚于d1且不超过一天返回0，不晚于d1返回-1，否则返回1
     * @param d1 时间一
     * @param d2 时间二
     */
    private int compareDays(Date d1, Date d2) throws ParseException {
        if (d2 == null) {
            d2 = new Date();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // d2 is cut back to midnight of its own day, using the default time zone.
        d2 = sdf.parse(sdf.format(d2));
        // Example: midnight today against d1 at 15:00 yesterday is 9 hours, so 0; against d1 at
        // 08:00 today the span is negative, so -1; against d1 two days back it is over 24 hours,
        // so 1.
        if (d2.getTime() - d1.getTime() > 0 && d2.getTime() - d1.getTime() <= 24 * 60 * 60 * 1000) {
            return 0;
        } else if (d2.getTime() - d1.getTime() <= 0) {
            return -1;
        } else {
            return 1;
        }
    }


    /**
     * Rebuilds both maps from storage: each key in a stored set reads its int from
     * "adChannelCount_" or "adPriorityCount_" plus the key, the same names saveCounts writes.
     */
    private void loadCounts() {
        Set<String> channelDatas = SpHelper.getInstance().getStringSet("adChannelCount");
        if (channelDatas != null) {
            for (String key : channelDatas) {
                int count = SpHelper.getInstance().getInt("adChannelCount_" + key);
                channelCounts.put(key, count);
            }
        }
        Set<String> priorityDatas = SpHelper.getInstance().getStringSet("adPriorityCount");
        if (priorityDatas != null) {
            for (String key : priorityDatas) {
                int count = SpHelper.getInstance().getInt("adPriorityCount_" + key);
                priorityCounts.put(key, count);
            }
        }
        LogUtils2.debug(TAG, "adChannelCount:" + channelCounts);
        LogUtils2.debug(TAG, "adPriorityCount:" + priorityCounts);
    }

    /**
     * Writes each map's key set and then one int per key, so loadCounts can find every entry; in
     * this class it is the only method that writes these keys.
     */
    private void saveCounts() {
        SpHelper.getInstance().putStringSet("adChannelCount", channelCounts.keySet());
        for (Map.Entry<String, Integer> entry : channelCounts.entrySet()) {
            SpHelper.getInstance().put("adChannelCount_" + entry.getKey(), entry.getValue());
        }
        SpHelper.getInstance().putStringSet("adPriorityCount", priorityCounts.keySet());
        for (Map.Entry<String, Integer> entry : priorityCounts.entrySet()) {
            SpHelper.getInstance().put("adPriorityCount_" + entry.getKey(), entry.getValue());
        }
        LogUtils2.debug(TAG, "adChannelCount:" + channelCounts);
        LogUtils2.debug(TAG, "adPriorityCount:" + priorityCounts);
    }

    /**
     * Turns epoch milliseconds into a Date by formatting to whole seconds and parsing back, which
     * drops the milliseconds; it returns null if parsing fails. lo must not be null. Both steps
     * print to standard error.
     */
    public Date toDate(Long lo) {
        String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(lo.longValue()));
        System.err.println(s);
        //long转Date
        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(s);

            System.err.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 根据广告重复设定选择重新加载新广告
     *
     * @param daoEntity 广告实体
     * @param adTitle   广告名
     * @param adChannel 广告渠道id
     * @param priority  广告优先级
     * @param adId      广告第三方id
     * @param needload  是否累加重复计数
     */
    public void checkRepetition(ChatAdDaoEntity daoEntity, String adTitle, String adChannel, int priority, String adId, boolean needload) {

        // On a repeat, selectedAd ends as the drawn replacement, or as null once the priority walk
        // reaches -1; with no repeat it is set to null. daoEntity gets a message only on a repeat.
        LogUtils2.debug(TAG, "disRepetition-adTitle:" + adTitle + "  adChannel:" + adChannel + "  priority:" + priority + "  adId:" + adId);

        //key不能获取的情况
        Integer channelCount = channelCounts.get(adChannel);
        Integer priorityCount = priorityCounts.get(priority + "");
        if (channelCount == null) {
            channelCount = 0;
        }
        if (priorityCount == null) {
            priorityCount = 0;
        }

        //获取数据库数据
        List<ChatAdDaoEntity> isLoadDatas = AdDataBaseAction.getInstance().queryByQueryBuilder(ChatAdDaoEntityDao.Properties.IsLoad.eq(1));
        // Only rows whose IsLoad equals 1 are compared against.
        if (isRepeatedAd(isLoadDatas, adTitle, adChannel, priority)) {
            LogUtils2.debug(TAG, "当前广告有重复:" + adTitle);
            daoEntity.setMessage("检测到广告重复");
            // Runs before the counts below are raised, so the cool-down checks see the totals from
            // earlier repeats.
            applyRedundancyLimit(adChannel, priority);
            if (needload) {
                // The local channelCount is raised too, so the channel weight rule in
                // pickWeightedAd sees the new value; when needload is false nothing is counted or
                // saved.
                channelCount = channelCount + 1;
                channelCounts.put(adChannel, channelCount);
                priorityCounts.put(priority + "", priorityCount + 1);
                saveCounts();
            }

            AdSettings.InfoStream.InfoStreamConfig infoStreamConfig = null;
            // Tries the current priority first, then each priority that reducePriority returns,
            // ending at a drawn slot or at -1.
            while (true) {
                if (priority == -1) {
                    LogUtils2.debug(TAG, "无优先级");
                    selectedAd = null;
                    return;
                }
                infoStreamConfig = pickWeightedAd(adChannel, channelCount, priority);
                LogUtils2.debug(TAG, "当前广告:" + adTitle + "-重复。 ----重新加载广告： " + infoStreamConfig);
                if (infoStreamConfig != null) {
                    LogUtils2.debug(TAG, "当前广告渠道:" + adChannel + "-重复。 ----重新加载广告渠道： " + infoStreamConfig.getAdPlatformId());
                }
                if (infoStreamConfig != null) {
                    selectedAd = infoStreamConfig;
                    break;
                } else {
                    // reducePriority finds its place by adId, not by the current priority, so each
                    // step looks at the slot after adId's slot in the list.
                    int newPriority = reducePriority(priority, adId);
                    LogUtils2.debug(TAG, "当前优先级为:" + priority + " 降低优先级为：" + newPriority);
                    priority = newPriority;
                }
            }

        } else {
            LogUtils2.debug(TAG, "无重复广告或者不查重");
            selectedAd = null;
        }
    }

    public AdSettings.InfoStream.InfoStreamConfig getSelectedAd() {
        return selectedAd;
    }


    /**
     * Starts the GroMore SDK with the tracking id on the calling thread, then cleans stale ad rows
     * and restores the counters in the background.
     */
    public void initialize(Context context) {
        // 穿山甲广告初始化
        GroMoreAdImpl.getInstance().init(context, AdInfoManager.getInstance().getTrackingId());
        // The database scan and the counter restore run on ThreadUtils' executor, so they may
        // finish after initialize returns.
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //数据库所有数据
                List<ChatAdDaoEntity> datas = AdDataBaseAction.getInstance().queryAll();
                long currentTimeMillis = System.currentTimeMillis();
                // An empty table returns here, before the counter load at the end, so no counts
                // are read from storage in that case.
                if (datas.size() == 0) {
                    return;
                }
                //是否需要执行清理操作
                boolean flag = false;
                for (ChatAdDaoEntity entity : datas) {
                    // A single stale row is enough to wipe every row, so the loop stops at the
                    // first one; a ParseException skips only that row.
                    Long time = entity.getEndTime();
                    try {
                        Date date = toDate(time);
                        Date date1 = toDate(currentTimeMillis);
                        int i = compareDays(date, date1);
                        if (i >= 0) {//结束时间早于当天零点，需要清理
                            flag = true;
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                LogUtils2.debug(TAG, "isClear:" + flag);
                if (flag) {
                    LogUtils2.debug(TAG, "清除所有数据");
                    // After the delete, initCounts zeroes the stored counters so that they agree
                    // with the emptied table.
                    AdDataBaseAction.getInstance().deleteAll();
                    //计数器清零
                    initCounts();
                }
                // Runs whether or not rows were cleared; after a clear, loadCounts reads back the
                // zeroes that initCounts saved.
                int clearCountType = SpHelper.getInstance().getInt("redundncyReset");
                LogUtils2.debug(TAG, "clearCountType:" + clearCountType);
                if (clearCountType == 0) {
                    loadCounts();
                }

            }
        });
    }




    //判断是否可以显示该渠道 --- 根据渠道重复计数来显示，重复3次及以上不显示
    public boolean canShowChannel(String adChannel) {
        Integer channelCount = channelCounts.get(adChannel);
        // The limit of 3 is fixed here, while pickWeightedAd uses the configured limit with a
        // strict greater-than. With the defaults, a count of 3 already hides the channel here but
        // keeps its weight in the draw until the count reaches 4.
        boolean canShow = !(channelCount != null && channelCount >= 3);
        LogUtils2.debug(TAG, "当前渠道:" + adChannel + " 重复" + channelCount + "次  是否可以显示广告:" + canShow);
        return canShow;
    }

        /**
         * Returns the priority of the slot right after the first slot with this adId in
         * ChatAdManager's list, wrapping from the last slot to the first. If that next slot has
         * the same adId or the same priority, later slots with this adId are tried; it returns -1
         * when none qualifies or adId is not found.
         */
        public int reducePriority(int priority, String adId) {
        List<AdSettings.InfoStream.InfoStreamConfig> infoStreamConfigs = ChatAdManager.getInstance().infoStreamConfigs;
        LogUtils2.debug(TAG, "reducePriority :" + infoStreamConfigs + "  adId:" + adId);

        for (int i = 0; i < infoStreamConfigs.size(); i++) {
        AdSettings.InfoStream.InfoStreamConfig infoStreamConfig = infoStreamConfigs.get(i);
        if (infoStreamConfig != null && adId.equals(infoStreamConfig.getAdId())) {
        if (i + 1 > infoStreamConfigs.size()) {
        return -1;
        }
        //取下一个广告位，已是最后一个时回到第一个
        int index = i + 1 == infoStreamConfigs.size() ? 0 : i + 1;
        AdSettings.InfoStream.InfoStreamConfig infoStreamConfig1 = infoStreamConfigs.get(index);

        LogUtils2.debug(TAG, "infoStreamConfig:" + infoStreamConfig1);
        // Example: slots A(1), B(2), C(3) in list order. reducePriority(1, "A") returns 2, while
        // reducePriority(2, "A") finds B's priority equal to 2 and ends with -1.
        if (!infoStreamConfig1.getAdId().equals(adId) && infoStreamConfig1.getPriority() != priority) {
        return infoStreamConfig1.getPriority();
        }
        }
        }
        return -1;
        }

        /**
         * 重置 渠道请求次数
         */
        public void resetChannelCounts() {
//计数器清零
        channelCounts.clear();
        cleared = false;
        }

}
