/*
 * Holds the integer codes passed between this API and native code: a few int constants and many
 * enums, nearly all carrying an explicit int read through getValue. In several enums the codes
 * skip numbers or start above zero, so getValue and ordinal() differ and only getValue gives the
 * code. Only QResult and WBToolType map an int back to a constant, each through a static map
 * filled once in a static block, falling back to a default constant for unknown codes. AudioDevice
 * and MessageServiceState carry no code, only their names and ordinals.
 */
package com.welvavia.rtc.api;

import java.util.HashMap;
import java.util.Map;

public class Constants {
    public static final int kDefaultVideoStreamId = 0;
    /**
     * -1 lies outside any valid page number, so it marks an unset or invalid page.
     */
    public static final int kInvalidPageNumber = -1;
    /**
     * The two service codes are distinct bits, so they can be ORed into one mask: 0x1 | 0x2 gives
     * 0x3, both services.
     */
    public static final int kChannelServiceMedia = 0x1;
    public static final int kChannelServiceWhiteboard = 0x2;

    /**
     * Zero is success and every failure is negative, grouped by range: -1 to -16 general, -101 to
     * -104 user, -151 to -154 channel, -301 network.
     */
    public enum QResult {
        OK(0),
        Failed(-1),
        Fatal(-2),
        InvalidArgs(-3),
        InvalidState(-4),
        InvalidIndex(-5),
        alreadyExist(-6),
        NotExist(-7),
        NotFound(-8),
        NotSupported(-9),
        NotImplemented(-10),
        NotInitialized(-11),
        LimitReached(-12),
        NoPrivilege(-13),
        InProgress(-14),
        WrongThread(-15),
        Timeout(-16),
        AuthFailed(-101),
        UserRejected(-102),
        UserExpelled(-103),
        UserDuplicate(-104),
        ChannelClosed(-151),
        ChannelFull(-152),
        ChannelLocked(-153),
        ChannelMode(-154),
        NetworkError(-301);

        private final int value;
        /**
         * Code-to-constant lookup used by valueOf(int); codes are unique, so each key holds
         * exactly one constant.
         */
        private static final Map<Integer,QResult> map = new HashMap<Integer,QResult>();

        static {
            // The static block runs after every constant is constructed, so values() returns the
            // full set when the map is filled.
            for (QResult item : QResult.values())
                map.put(item.value, item);
        }

        QResult(int value) {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Overloads the generated valueOf(String). An unmapped code, for example -200, returns
         * Failed instead of null, so callers cannot tell it from a real -1.
         */
        public static QResult valueOf(int value) {
            QResult ret = map.get(value);
            if(ret == null){
                ret = QResult.Failed;
            }
            return ret;
        }
    }

    /**
     * Unknown takes -1, which shifts each code one below its ordinal: General has ordinal 1 and
     * code 0.
     */
    public enum FeedbackType {
        Unknown(-1),
        General(0),
        Audio(1),
        Video(2),
        Whiteboard(3),
        Screen(4);

        private final int value;

        FeedbackType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The code is the clockwise angle in degrees, so Rotation_90 has ordinal 1 but code 90.
     */
    public enum VideoRotation {
        Rotation_0(0),
        Rotation_90(90),
        Rotation_180(180),
        Rotation_270(270);

        private final int value;

        VideoRotation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VideoProfileType {
        Lowest(0),
        Low(1),
        Standard(2),
        HD720P(3),
        HD1080P(4);

        private final int value;

        VideoProfileType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes 3 to 5 are unused, so from EnableAudioEarMonitoring on, ordinal and code diverge: it
     * has ordinal 2 and code 6.
     */
    public enum PanoOptionType {
        EnableUploadDebugLogs(1),
        EnableUploadAudioDump(2),
        EnableAudioEarMonitoring(6),
        PanoOptionBuiltinTransform(7),
        EnableUploadDebugLogsAtFailure(8),
        EnableCpuAdaption(9),
        EnablePanoAudioProfile(10),
        VideoQuadTransform(11),
        AudioPreProcessMode(12),
        AudioNoiseSuppressionLevel(13),
        AudioAutoGainControl(14),
        EnableVideoQualityAdaption(15),
        AudioVoiceChangerMode(16),
        ScreenOptimization(17),
        VideoBrightnessAdjuster(18);

        private final int value;

        PanoOptionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The video processor sits at 100, apart from the audio processors at 1 to 3.
     */
    public enum MediaProcessorType {
        AudioCaptureExProcessor(1),
        AudioCaptureExEffectProcessor(2),
        AudioRenderExProcessor(3),
        VideoTexturePreprocessor(100);

        private final int value;

        MediaProcessorType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum UserLeaveReason {
        Normal(0),
        Expelled(1),
        Disconnected(2),
        ChannelEnd(3),
        DuplicateUserID(4);

        private final int value;

        UserLeaveReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ActionType {
        Add(0),
        Update(1),
        Remove(2);

        private final int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MediaSubscribeResult {
        Success(0),
        Failed(1),
        UserNotFound(2),
        LimitReached(3);

        private final int value;

        MediaSubscribeResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Without an explicit code, only the name or ordinal identifies a device, so reordering these
     * constants changes their ordinals.
     */
    public enum AudioDevice {
        None,
        Speakerphone,
        Earpiece,
        WiredHeadset,
        Bluetooth
    }

    public enum AudioDeviceType {
        Unknown(0),
        Record(1),
        Playout(2);

        private final int value;

        AudioDeviceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioDeviceState {
      Active(0),   // device is available;
      Inactive(1); // device is not present or disabled

      private final int value;

      AudioDeviceState(int value) {
        this.value = value;
      };

      public int getValue() {
        return value;
      }
    }

    public enum AudioAecType {
        Off(0),
        Default(1),
        Software(2);

        private final int value;

        AudioAecType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioEqualizationMode {
        None(0),
        Bass(1),
        Loud(2),
        VocalMusic(3),

        Strong(4),
        Pop(5),
        Live(6),
        DanceMusic(7),
        Club(8),
        Soft(9),
        Rock(10),
        Party(11),
        Classical(12),
        Test(13)
        ;

        private final int value;

        AudioEqualizationMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioReverbMode {
        None(0),
        VocalI(1),
        VocalII(2),
        Bathroom(3),
        SmallRoomBright(4),
        SmallRoomDark(5),
        MediumRoom(6),
        LargeRoom(7),
        ChurchHall(8),
        Cathedral(9),
        ;

        private final int value;

        AudioReverbMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioVoiceChangerOption {
        None(0),
        Monster(1),
        Male(2),
        Female(3),
        Echo(4),
        Thriller(5),
        Loli(6),
        ;

        private int value;
        AudioVoiceChangerOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The code is the sample rate in hertz, 16000 or 48000.
     */
    public enum PanoAudioSampleRate {
        AudioSampleRate16KHz(16000),
        AudioSampleRate48KHz(48000);

        private final int value;

        private PanoAudioSampleRate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The code is the channel count: 1 for mono, 2 for stereo.
     */
    public enum PanoAudioChannel {
        Mono(1),
        Stereo(2);

        private final int value;

        private PanoAudioChannel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PanoAudioProfileQuality {
        Default(0),
        High(1);

        private final int value;

        private PanoAudioProfileQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VideoDeviceType {
        Unknown(0),
        Capture(1),
        ;

        private final int value;

        VideoDeviceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VideoDeviceState {
        Added(0),
        Removed(1),
        ;

        private final int value;

        VideoDeviceState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VideoCaptureState {
        Unknown(0),
        Normal(1),
        Suspended(2),
        ;

        private final int value;

        VideoCaptureState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FailoverState {
        Reconnecting(0),
        Success(1),
        Failed(2);

        private final int value;

        FailoverState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes 11 to 14 are unused, so Laser and Stamp have ordinals 11 and 12 but codes 15 and 16.
     */
    public enum WBToolType {
        None(0),
        Select(1),
        Path(2),
        Line(3),
        Rect(4),
        Ellipse(5),
        Image(6),
        Text(7),
        Eraser(8),
        Brush(9),
        Arrow(10),
        Laser(15),
        Stamp(16),
        ;

        private final int value;
        /**
         * The map is raw, so valueOf must cast each looked-up value back to WBToolType.
         */
        private static final Map map = new HashMap();

        static {
            for (WBToolType type : WBToolType.values()) {
                map.put(type.getValue(), type);
            }
        }

        WBToolType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unmapped code, for example 12, returns None instead of null.
         */
        public static WBToolType valueOf(int code) {
            WBToolType ret = (WBToolType) map.get(code);
            if (ret == null) {
                ret = WBToolType.None;
            }
            return ret;
        }
    }

    public enum WBFillType {
        None(0),
        Color(1),
        ;

        private final int value;

        WBFillType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WBFontStyle {
        Normal(0),
        Bold(1),
        Italic(2),
        BoldItalic(3),
        ;

        private final int value;

        WBFontStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

/**
 * Role of a participant on the whiteboard; PanoAnnotation also uses it to set and report an
 * annotation role.
 */
public enum WBRoleType {
    Admin(0),
    Attendee(1),
    Viewer(2),
    ;

    private final int value;

    WBRoleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
    /**
     * Reports the progress of one image load: it starts, then completes or fails.
     */
    public enum WBImageState {
        LoadStart(0),
        LoadComplete(1),
        LoadFail(2),
        ;

        private final int value;

        WBImageState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WBImageScalingMode {
        Fit(0),
        AutoFill(1),
        FillWidth(2),
        FillHeight(3),
        FitCenter(4),
        ;

        private final int value;

        WBImageScalingMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes start at 1, so no constant maps to 0.
     */
    public enum WBDocConvertType {
        JPG(1),
        PNG(2),
        H5(3),;

        private final int value;

        WBDocConvertType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Draws and BackgroundImage are single bits, and All sets all eight low bits, so it covers
     * both: 0xFF & 0x1 and 0xFF & 0x2 are both nonzero.
     */
    public enum WBClearType {
        Draws(1),
        BackgroundImage(2),
        All(0xFF),
        ;

        private final int value;

        WBClearType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WBSnapshotMode {
        View(0),
        All(1);

        private final int value;

        WBSnapshotMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Unknown takes 0, so the real codecs start at 1.
     */
    public enum VideoCodecType {
        Unknown(0),
        H264(1),
        AV1(2);

        private final int value;

        VideoCodecType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Unknown takes 0, so the real codecs take 1 to 5.
     */
    public enum AudioCodecType {
        Unknown(0),
        G711(1),
        G722(2),
        ILBC(3),
        ISAC(4),
        OPUS(5);

        private final int value;

        AudioCodecType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Same 0/1/2 layout as AudioAutoGainControlOption, but AudioNoiseSuppressionLevelOption puts
     * Disable at 1 and levels at 2 to 4, so raw codes mean different things across these option
     * types.
     */
    public enum AudioPreProcessModeOption {
        Default(0),
        Enable(1),
        Disable(2);

        private final int value;

        AudioPreProcessModeOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Disable is 1, and the levels rise from Low at 2 to VeryHigh at 4.
     */
    public enum AudioNoiseSuppressionLevelOption {
        Default(0),
        Disable(1),
        Low(2),
        High(3),
        VeryHigh(4);

        private final int value;

        AudioNoiseSuppressionLevelOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioAutoGainControlOption {
        Default(0),
        Enable(1),
        Disable(2);

        private final int value;

        AudioAutoGainControlOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VideoFrameRateType {
        Low(0),
        Standard(1);

        private final int value;

        VideoFrameRateType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ImageFileFormat {
        JPEG(0),
        PNG(1),
        BMP(2);

        private final int value;

        ImageFileFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum TextureType {
        TextureOES(0),
        Texture2D(1);

        private final int value;

        TextureType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioMixingState {
        Started(0),
        Finished(1);

        private final int value;

        AudioMixingState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Unavailable takes 0 apart from the graded scale, which rises from VeryBad at 1 to Excellent
     * at 5; DeviceRating uses the same codes.
     */
    public enum QualityRating {
        Unavailable(0),
        VeryBad(1),
        Bad(2),
        Poor(3),
        Good(4),
        Excellent(5);

        private final int value;

        QualityRating(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DeviceRating {
        Unavailable(0),
        VeryBad(1),
        Bad(2),
        Poor(3),
        Good(4),
        Excellent(5);

        private final int value;

        DeviceRating(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MessageServiceState {
        // The message service is not supported or is stopped
        Unavailable,
        // The message service is available and can be used normally
        Available
    }

    /**
     * Corners are numbered row by row, top row first and left before right, so BottomLeft is 2.
     */
    public enum QuadIndex {
        TopLeft(0),
        TopRight(1),
        BottomLeft(2),
        BottomRight(3),;

        private final int value;

        QuadIndex(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
