// Part of the native engine stand-in: another user in a stand-in channel, driven by the caller
// (a test or the example) in place of a second device. What the local engine sends it (audio,
// messages) is kept here to be read back.
package standin.rtc;

import com.welvavia.rtc.api.Constants.VideoProfileType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RtcPeer {
    public final long uid;
    final String name;
    private final NativeEngine.Channel channel;
    boolean audio, screen;
    int videoProfile = -1;
    final ByteArrayOutputStream outgoing = new ByteArrayOutputStream();
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    final Set<String> topics = new HashSet<>();
    /** Messages the local engine sent, published or broadcast to this peer, oldest first. */
    public final List<byte[]> messages = new ArrayList<>();
    /** What the local whiteboards and annotations told this peer, e.g. "default draw Path #ff000000 2 1,1 9,9". */
    public final List<String> whiteboard = new ArrayList<>();

    private RtcPeer(NativeEngine.Channel channel, long uid, String name) {
        this.channel = channel;
        this.uid = uid;
        this.name = name;
    }

    public static RtcPeer join(String channelId, long uid, String name) {
        NativeEngine.Channel channel = NativeEngine.channel(channelId);
        RtcPeer peer = new RtcPeer(channel, uid, name);
        channel.peers.put(uid, peer);
        NativeEngine engine = channel.engine;
        if (engine != null) {
            engine.event(cb -> cb.onUserJoinIndication(uid, name));
        }
        return peer;
    }

    public void leave() {
        channel.peers.remove(uid);
        if (channel.engine != null) {
            channel.engine.peerLeft(this);
        }
    }

    public RtcPeer startAudio() {
        audio = true;
        return announce();
    }

    public RtcPeer startVideo(VideoProfileType profile) {
        videoProfile = profile.getValue();
        return announce();
    }

    public RtcPeer startScreen() {
        screen = true;
        return announce();
    }

    private RtcPeer announce() {
        NativeEngine engine = channel.engine;
        if (engine != null) {
            engine.main.post(() -> engine.peerMedia(this));
        }
        return this;
    }

    /** 16-bit 16 kHz mono PCM this peer sends on the next media tick. */
    public void sendAudio(byte[] pcm) {
        outgoing.write(pcm, 0, pcm.length);
    }

    /** All the audio this peer has received so far. */
    public byte[] receivedAudio() {
        return received.toByteArray();
    }

    public void subscribe(String topic) {
        topics.add(topic);
    }

    public void sendWhiteboardMessage(String whiteboardId, byte[] data) {
        NativeEngine engine = channel.engine;
        if (engine != null) {
            Board.of(engine.handle, whiteboardId).receive(uid, data);
        }
    }

    /** Shares this peer's whiteboard vision at a scale, or stops sharing it with scale 0. */
    public void shareVision(String whiteboardId, float scale) {
        NativeEngine engine = channel.engine;
        if (engine != null) {
            Board.of(engine.handle, whiteboardId).peerVision(uid, scale);
        }
    }

    /** Plays or pauses a whiteboard video (its id as the course page factory knows it) for everyone. */
    public void playMedia(String mediaId, boolean playing, float seconds, boolean loop) {
        NativeEngine engine = channel.engine;
        if (engine != null) {
            Board.media(engine, mediaId, playing, seconds, loop, true);
        }
    }

    public void sendMessage(long toUid, byte[] data) {
        NativeEngine engine = channel.engine;
        if (engine != null && engine.uid == toUid) {
            engine.receive(uid, data);
        }
    }
}
