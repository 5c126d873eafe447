/*
 * Lists the slash-separated path keys used to look up settings in the configuration registry,
 * grouped by path prefix. The groups cover audio recording, recognition and synthesis options,
 * per-engine credentials and log switches, the shared charset and network timeouts, and the
 * endpoints and crypto parameters of several remote services. The constants only name keys. Values
 * and defaults come from the registry and its callers: the speech recognizer, for example, reads
 * the VAD timeouts, the charset and the connect timeout, with a default of 15000.
 */
package com.dravavio.define;

public class ConfigKeys
{
    /**
     * Recording keys cover whether and where captured audio is saved, the channel, sample rate and
     * format, the card and device, and the period size and count.
     */
    public static final String AUDIO_RECORD_IS_SAVE = "/QiWu/AudioRecord/IsSave";
    public static final String AUDIO_RECORD_SAVE_PATH = "/QiWu/AudioRecord/SavePath";
    public static final String AUDIO_RECORD_CHANNEL = "/QiWu/AudioRecord/Channel";
    public static final String AUDIO_RECORD_SAMPLE_RATE = "/QiWu/AudioRecord/SampleRate";
    public static final String AUDIO_RECORD_FORMAT = "/QiWu/AudioRecord/Format";
    public static final String AUDIO_RECORD_DEVICE = "/QiWu/AudioRecord/Device";
    public static final String AUDIO_RECORD_CARD = "/QiWu/AudioRecord/Card";
    public static final String AUDIO_RECORD_PERIOD_SIZE = "/QiWu/AudioRecord/PeriodSize";
    public static final String AUDIO_RECORD_PERIOD_COUNT = "/QiWu/AudioRecord/PeriodCount";

    /**
     * The recognizer passes both VAD timeout values as strings, unchanged, into its vad_bos and
     * vad_eos engine parameters, so they must be text the engine accepts.
     */
    public static final String ASR_NET_TYPE = "/QiWu/ASR/NetType";
    public static final String ASR_ENABLE_PTT = "/QiWu/ASR/EnablePTT";
    public static final String ASR_VAD_FRONT_TIMEOUT = "/QiWu/ASR/VadFrontTimeOut";
    public static final String ASR_VAD_BACK_TIMEOUT = "/QiWu/ASR/VadBackTimeOut";

    public static final String TTS_NET_TYPE = "/QiWu/TTS/NetType";

    /**
     * There is one prefix group per engine, each holding its own credential keys and, for some
     * engines, a log switch.
     */
    public static final String IFLYTEK_APP_ID = "/Iflytek/AppId";
    public static final String IFLYTEK_SHOW_LOG = "/Iflytek/ShowLog";

    public static final String UNISOUND_APP_KEY = "/Unisound/AppKey";
    public static final String UNISOUND_APP_SECRET = "/Unisound/AppSecret";
    public static final String UNISOUND_SHOW_LOG = "/Unisound/ShowLog";

    public static final String BAIDU_APP_ID = "/Baidu/AppId";
    public static final String BAIDU_PID = "/Baidu/PId";

    public static final String CAE_AUTH = "/CAE/Auth";
    public static final String CAE_DEFAULT_MIC = "/CAE/DefaultMic";

    public static final String SHENGHAN_URL = "/ShengHan/Url";
    public static final String SHENGHAN_WAIT_TIME = "/ShengHan/WaitTime";

    /**
     * The recognizer reads COMMON_STRING_CHARSET as its text encoding and
     * COMMON_NET_CONNECT_TIMEOUT as an int with a default of 15000.
     */
    public static final String COMMON_STRING_CHARSET = "/Common/StringCharset";
    public static final String COMMON_NET_CONNECT_TIMEOUT = "/Common/Net/ConnectTimeOut";
    public static final String COMMON_NET_READ_TIMEOUT = "/Common/Net/ReadTimeOut";
    public static final String COMMON_NET_WRITE_TIMEOUT = "/Common/Net/WriteTimeOut";

    /**
     * Each full service group carries channel IDs, a secret, separate key and IV pairs for
     * decryption and encryption, and a schema, host and port for building its address.
     */
    public static final String QIWU_SERVICE_CHANNEL_ID = "/QiWu/Service/ChannelId";
    public static final String QIWU_SERVICE_PRESET_CHANNEL_ID = "/QiWu/Service/PresetChannelId";
    public static final String QIWU_SERVICE_SECRET = "/QiWu/Service/Secret";
    public static final String QIWU_SERVICE_DECRYPT_KEY = "/QiWu/Service/DecryptKey";
    public static final String QIWU_SERVICE_DECRYPT_IV = "/QiWu/Service/DecryptIv";
    public static final String QIWU_SERVICE_ENCRYPT_KEY = "/QiWu/Service/EncryptKey";
    public static final String QIWU_SERVICE_ENCRYPT_IV = "/QiWu/Service/EncryptIv";
    public static final String QIWU_SERVICE_SCHEMA = "/QiWu/Service/Schema";
    public static final String QIWU_SERVICE_HOST = "/QiWu/Service/Host";
    public static final String QIWU_SERVICE_PORT = "/QiWu/Service/Port";

    /**
     * This group has only a schema, host and port, with no channel, secret or crypto keys.
     */
    public static final String SMAATO_SERVICE_SCHEMA = "/Smaato/Service/Schema";
    public static final String SMAATO_SERVICE_HOST = "/Smaato/Service/Host";
    public static final String SMAATO_SERVICE_PORT = "/Smaato/Service/Port";

    public static final String JIAOYOU_SERVICE_CHANNEL_ID = "/JiaoYou/Service/ChannelId";
    public static final String JIAOYOU_SERVICE_PRESET_CHANNEL_ID = "/JiaoYou/Service/PresetChannelId";
    public static final String JIAOYOU_SERVICE_SECRET = "/JiaoYou/Service/Secret";
    public static final String JIAOYOU_SERVICE_DECRYPT_KEY = "/JiaoYou/Service/DecryptKey";
    public static final String JIAOYOU_SERVICE_DECRYPT_IV = "/JiaoYou/Service/DecryptIv";
    public static final String JIAOYOU_SERVICE_ENCRYPT_KEY = "/JiaoYou/Service/EncryptKey";
    public static final String JIAOYOU_SERVICE_ENCRYPT_IV = "/JiaoYou/Service/EncryptIv";
    public static final String JIAOYOU_SERVICE_SCHEMA = "/JiaoYou/Service/Schema";
    public static final String JIAOYOU_SERVICE_HOST = "/JiaoYou/Service/Host";
    public static final String JIAOYOU_SERVICE_PORT = "/JiaoYou/Service/Port";

}
