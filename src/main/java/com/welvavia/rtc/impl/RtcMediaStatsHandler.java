/*
 * Parses one native JSON report at a time and picks a model.stats class from its "type" key. It
 * copies matching keys into that object's public fields by reflection. It then posts the object to
 * the main thread, where dispatch picks the observer callback. The observer is checked on both
 * sides of the post. A report can therefore be dropped if stop or a null observer arrives between
 * parsing and delivery.
 */
package com.welvavia.rtc.impl;

import android.os.Handler;
import android.os.Looper;

import com.welvavia.rtc.api.Constants.AudioCodecType;
import com.welvavia.rtc.api.Constants.VideoCodecType;
import com.welvavia.rtc.api.RtcMediaStatsObserver;
import com.welvavia.rtc.api.model.stats.RtcAudioRecvStats;
import com.welvavia.rtc.api.model.stats.RtcAudioSendStats;
import com.welvavia.rtc.api.model.stats.RtcSystemStats;
import com.welvavia.rtc.api.model.stats.RtcVideoBweStats;
import com.welvavia.rtc.api.model.stats.RtcVideoRecvStats;
import com.welvavia.rtc.api.model.stats.RtcVideoSendStats;

import org.json.JSONObject;

import java.lang.reflect.Field;

import video.pano.rtc.impl.PLogger;

/**
 * Turns native JSON reports into the model.stats objects and hands them to the app's observer on
 * the main thread. Reports without an observer are dropped; a bad report is logged and dropped.
 */
class RtcMediaStatsHandler implements RtcJsonStatsObserver {
    /**
     * Bound to the main looper, so every dispatch runs on the main thread whatever thread delivers
     * the report.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is written by the setters and read both by the thread delivering reports
     * and by the main thread.
     */
    private volatile RtcMediaStatsObserver mObserver;

    void setMediaStatsObserver(RtcMediaStatsObserver observer) {
        mObserver = observer;
    }

    /**
     * Clearing the observer first means a dispatch that is already running still finds null and
     * returns. removeCallbacksAndMessages then drops the reports still queued.
     */
    void stop() {
        mObserver = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMediaStats(String json) {
        // Avoids parsing and reflection when nobody listens. dispatch checks again because the
        // observer can be cleared after this point.
        if (mObserver == null) {
            return;
        }
        try {
            JSONObject report = new JSONObject(json);
            // getString throws when "type" is missing, and the catch below logs and drops the
            // report.
            String type = report.getString("type");
            Object stats;
            switch (type) {
                case "audioSend": stats = fill(new RtcAudioSendStats(), report); break;
                case "audioRecv": stats = fill(new RtcAudioRecvStats(), report); break;
                // Screen reports reuse the video classes. The type string goes along to dispatch
                // so they reach the separate screen callbacks.
                case "videoSend": case "screenSend": stats = fill(new RtcVideoSendStats(), report); break;
                case "videoRecv": case "screenRecv": stats = fill(new RtcVideoRecvStats(), report); break;
                case "system": stats = fill(new RtcSystemStats(), report); break;
                case "videoBwe": stats = fill(new RtcVideoBweStats(), report); break;
                // An unknown type is dropped without logging.
                default: return;
            }
            mHandler.post(() -> dispatch(type, stats));
        } catch (Exception e) {
            PLogger.ne("[pano]", "bad media stats: " + e.getMessage());
        }
    }

    private void dispatch(String type, Object stats) {
        // Read once into a local, so a concurrent stop cannot turn it null between the check and
        // the call.
        RtcMediaStatsObserver observer = mObserver;
        if (observer == null) {
            return;
        }
        switch (type) {
            case "audioSend": observer.onAudioSendStats((RtcAudioSendStats) stats); break;
            case "audioRecv": observer.onAudioRecvStats((RtcAudioRecvStats) stats); break;
            case "videoSend": observer.onVideoSendStats((RtcVideoSendStats) stats); break;
            case "screenSend": observer.onScreenSendStats((RtcVideoSendStats) stats); break;
            case "videoRecv": observer.onVideoRecvStats((RtcVideoRecvStats) stats); break;
            case "screenRecv": observer.onScreenRecvStats((RtcVideoRecvStats) stats); break;
            case "system": observer.onSystemStats((RtcSystemStats) stats); break;
            // Only "videoBwe" can reach the default, because onMediaStats returns before posting
            // any other unlisted type.
            default: observer.onVideoBweStats((RtcVideoBweStats) stats); break;
        }
    }

    /** Sets each public field that the report names; codec types come as their codes. */
    private static <T> T fill(T stats, JSONObject report) throws Exception {
        // getFields returns public fields, inherited ones included. A field the report does not
        // name keeps its initial value. A field of any type not listed below is skipped.
        for (Field field : stats.getClass().getFields()) {
            String name = field.getName();
            if (!report.has(name)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == long.class) {
                field.setLong(stats, report.getLong(name));
            } else if (type == int.class) {
                field.setInt(stats, report.getInt(name));
            } else if (type == short.class) {
                // Narrowing cast with no range check: a report value of 70000 stores 70000 - 65536
                // = 4464.
                field.setShort(stats, (short) report.getInt(name));
            } else if (type == float.class) {
                // Read as a double and narrowed, so 0.25 becomes 0.25f.
                field.setFloat(stats, (float) report.getDouble(name));
            } else if (type == boolean.class) {
                field.setBoolean(stats, report.getBoolean(name));
            } else if (type == VideoCodecType.class) {
                // Codecs arrive as numeric codes matched against getValue(), not ordinals.
                field.set(stats, toVideoCodec(report.getInt(name)));
            } else if (type == AudioCodecType.class) {
                field.set(stats, toAudioCodec(report.getInt(name)));
            }
        }
        return stats;
    }

    /**
     * Linear search. An unknown code becomes Unknown instead of throwing, so the rest of the
     * report is still delivered.
     */
    private static VideoCodecType toVideoCodec(int code) {
        for (VideoCodecType type : VideoCodecType.values()) {
            if (type.getValue() == code) {
                return type;
            }
        }
        return VideoCodecType.Unknown;
    }

    private static AudioCodecType toAudioCodec(int code) {
        for (AudioCodecType type : AudioCodecType.values()) {
            if (type.getValue() == code) {
                return type;
            }
        }
        return AudioCodecType.Unknown;
    }
}
