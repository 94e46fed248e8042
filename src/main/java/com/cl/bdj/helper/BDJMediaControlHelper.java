/*
 * Lazily created singleton that forwards playback, stream, audio, picture-in-picture, still,
 * background and subtitle requests to a native player through private native methods. Each public
 * instance method reads the native context ID from MainXletContext, enters the lock returned by
 * MainXletContext.getNativeLock(), and passes the context as the first argument of the matching
 * native call. When DEBUG is nonzero it also traces arguments or the result through BDJTrace.
 * Results mostly come back as native code produced them; the conversions are the float arrays
 * built from HScreenRectangle for background drawing, the packed int wrapped in a Color,
 * VideoAttribute serialized to and from float arrays, and the mark-type guard that returns null
 * before any native call. DEBUG is loaded only when getInstance first creates the instance, so
 * tracing follows the registry setting read at that moment.
 */
package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.util.BDJTrace;

import java.awt.Color;

import org.havi.ui.HScreenRectangle;

public final class BDJMediaControlHelper
{
    /**
     * Nonzero turns on BDJTrace output in the wrappers that check it. It starts at 0 and is
     * assigned once, inside getInstance right after the singleton is built, so the registry flag
     * is read a single time and later changes to it are not seen.
     */
    private static int DEBUG = 0;

    /**
     * Monitor for the lazy creation in getInstance only; it is a private object separate from the
     * native lock that the wrappers use.
     */
    private static Object InstanceLock = new Object();

    /**
     * Null until the first getInstance call. The private constructor leaves getInstance as the
     * only way to obtain an instance, and once set the field is never reset.
     */
    private static BDJMediaControlHelper s_instance = null;

    /**
     * The null check and the creation both run under InstanceLock, so threads racing on the first
     * call share one object and DEBUG is loaded exactly once. The field is returned after the lock
     * is released; because it is never reset, every caller gets the same object.
     */
    public static BDJMediaControlHelper getInstance()
    {
        synchronized (InstanceLock)
        {
            if (null == s_instance)
            {
                s_instance = new BDJMediaControlHelper();
                // Runs only on the call that builds the instance, still inside InstanceLock.
                DEBUG = RegistryHelper.isDumpBDJMediaCommand();
            }
        }
        return s_instance;
    }

    /**
     * Named sentinel values kept public for callers. Their types match getters in this class: int,
     * a long for playlist info, and floats for levels and panning. This class itself only passes
     * native results through and never substitutes these values.
     */
    public static final int InvalidAngleNumber      = -1;
    public static final int InvalidStreamNumber     = 0xFFFFF;
    public static final int UnknownFail             = 0x00FFFFFF;
    public static final int InvalidStreamType       = 0xFF;
    public static final long InvalidPlayListInfo    = -1;
    public static final float InvalidLevel          = -1.0f;
    public static final float InvalidPanningValue   = 2.0f;

    /**
     * Mark kinds accepted by getNextMarkId and getPreviousMarkId; any other int makes those
     * methods return null without calling native code.
     */
    public static final int MarkType_EntryMark = 1;
    public static final int MarkType_LinkPoint = 2;

    public static final int TYPE_AUDIO        = 0;
    public static final int TYPE_PLAYLIST     = 1;
    public static final int TYPE_VIDEODRIP    = 2;

    /**
     * Codec codes known to getVideoCodecName, which also decodes the first two elements of
     * getVideoStreamCodec's result when tracing.
     */
    public static final int VIDEO_CODEC_RESERVED       = 0x9000;
    public static final int VIDEO_CODEC_MPEG2          = 0x9001;
    public static final int VIDEO_CODEC_MPEG4_AVC      = 0x9002;
    public static final int VIDEO_CODEC_SMPTE_VC1      = 0x9003;

    /**
     * Stream type codes. The stream_type parameters of isAsyncStream, getCurrentStreamNumber,
     * getCurrentSTStreamType, getNumberOfStreams, getStreamLanguages and selectStream are
     * forwarded without a range check, so a value outside this set reaches native code unchanged.
     */
    public static final int StreamType_Angle                = 0;
    public static final int StreamType_PrimaryVideo         = 1;
    public static final int StreamType_PrimaryAudio         = 2;
    public static final int StreamType_SecondaryVideo       = 3;
    public static final int StreamType_SecondaryAudio       = 4;
    public static final int StreamType_PGTextStream         = 5;
    public static final int StreamType_PiPPGTextStream      = 6;

    /**
     * getPlayListPlaybackType hands back the native int without mapping it onto these names.
     */
    public static final int PlayListPlaybackType_Reserve       = 0;
    public static final int PlayListPlaybackType_Sequential    = 1;
    public static final int PlayListPlaybackType_Random        = 2;
    public static final int PlayListPlaybackType_Shuffle       = 3;

    /**
     * getPlayListInfo forwards commandType to native code as given; nothing on the Java side
     * checks it against these codes.
     */
    public static final int PlayListInfo_Duration         = 0x1001;
    public static final int PlayListInfo_PlaybackTime     = 0x1002;
    public static final int PlayListInfo_PlayItemID       = 0x1003;
    public static final int PlayListInfo_UOMaskTable      = 0x1004;
    public static final int PlayListInfo_VersionNumber    = 0x1005;
    public static final int PlayListInfo_CurPlayItemID    = 0x1006;

    /**
     * setAlignedSubtitle forwards any int and getAlignedSubtitle returns the native int unchanged,
     * so values outside these three are neither rejected nor normalized here.
     */
    public static final int NOT_ALIGNED         = 0;
    public static final int BOTTOM_ALIGNED      = 3;
    public static final int TOP_ALIGNED         = 2;
    
    /**
     * Turns a codec code into a label for logging. It is static and independent of DEBUG, so it
     * works without an instance. Example: 0x9002 gives "MPEG4_AVC", while 0x9004 or any other
     * unlisted value falls to default and keeps "UNKNOWN".
     */
    public static String getVideoCodecName(int videoCodec) 
    {
        String strResult = "UNKNOWN";
        
        switch(videoCodec)
        {
        case VIDEO_CODEC_RESERVED:
            strResult = "RESERVED";
            break;
        case VIDEO_CODEC_MPEG2:
            strResult = "MPEG2";
            break;
        case VIDEO_CODEC_MPEG4_AVC:
            strResult = "MPEG4_AVC";
            break;
        case VIDEO_CODEC_SMPTE_VC1:
            strResult = "SMPTE_VC1";
            break;
        default:
            break;
        }
        return strResult;
    }

    /**
     * Private and empty: all state is static, and instances come only from getInstance.
     */
    private BDJMediaControlHelper()
    {
    }

    /**
     * Template for the wrappers below: read the context ID, hold the native lock for the native
     * call and its trace, then return the boolean untouched. Nothing is cached in Java, so each
     * call reaches native code.
     */
    public boolean checkPlayItemStill()
    {
        // The context ID is fetched outside the lock; only the native call and the trace are
        // serialized on MainXletContext.getNativeLock().
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pCheckPlayItemStill(context);
            // Tracing inside the lock keeps these log lines in the same order as the native calls
            // made by wrappers that trace under the lock.
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * Boolean read from pIsStillState on each call; setStillState and still are the setters that
     * take a still flag.
     */
    public boolean isStillState()
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pIsStillState(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * stream_type and stream_num are passed straight through, with no check against the
     * StreamType_ constants or InvalidStreamNumber.
     */
    public boolean isAsyncStream(int stream_type, int stream_num)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pIsAsyncStream(context, stream_type, stream_num);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * Only the native result reports success; the Java side keeps no player state to release or
     * reset.
     */
    public boolean deallocate(int playerType)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pDeallocate(context, playerType);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * The status comes back as an int and is traced in hex, as in most int-returning setters: -1
     * would log as "ffffffff" and 0 as "0".
     */
    public int displayVideoDripPlane(boolean bDisplay)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pDispalyVideoDripPlane(context, bDisplay);
            if (0 != DEBUG) BDJTrace.info("Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Packs the optional screen rectangle into a five-float array for pDrawBackgroundImage.
     * Element 0 is a flag, 1.0 when a rectangle was given and 0.0 when not, and elements 1 to 4
     * hold x, y, width and height.
     */
    public boolean drawBackgroundImage(int backgroundImageID, HScreenRectangle rectScreen)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            float[] fayScreen = new float[5];

            if (null == fayScreen)
            {
                return false;
            }
            // No rectangle: flag 0.0 with a unit rectangle, giving {0, 0, 0, 1, 1}.
            if (null == rectScreen)
            {
                fayScreen[0] = 0.0f;
                fayScreen[1] = 0.0f;
                fayScreen[2] = 0.0f;
                fayScreen[3] = 1.0f;
                fayScreen[4] = 1.0f;
            }
            else
            {
                // Copies the HScreenRectangle's float fields behind a 1.0 flag. A rectangle at
                // (0.25, 0.25) sized 0.5 by 0.5 becomes {1, 0.25, 0.25, 0.5, 0.5}. Values are
                // copied without clamping.
                fayScreen[0] = 1.0f;
                fayScreen[1] = rectScreen.x;
                fayScreen[2] = rectScreen.y;
                fayScreen[3] = rectScreen.width;
                fayScreen[4] = rectScreen.height;
            }
            result = pDrawBackgroundImage(context, backgroundImageID, fayScreen);
            // The trace prints elements 1 to 4 only, so the flag never appears in the log; a null
            // rectangle logs X(0.0), Y(0.0), W(1.0), H(1.0).
            if (0 != DEBUG)
            {
                BDJTrace.info("PSD(" + backgroundImageID + "), " +
                              "X(" + fayScreen[1] + "), " +
                              "Y(" + fayScreen[2] + "), " +
                              "W(" + fayScreen[3] + "), " +
                              "H(" + fayScreen[4] + "), " +
                              "Result = " + result);
            }
            // Returning inside the synchronized block still releases the native lock when the
            // method exits.
            return result;
        }
    }

    /**
     * Two-image variant of drawBackgroundImage. The left and right IDs each get their own
     * five-float array packed with the same flag layout, and both go to native code in one call
     * under one hold of the lock.
     */
    public boolean drawSSBackgroundImage(int backgroundLImageID, int backgroundRImageID, HScreenRectangle rectLScreen, HScreenRectangle rectRScreen)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            float[] fayLScreen = new float[5];
            float[] fayRScreen = new float[5];

            if (null == fayLScreen || null == fayRScreen)
            {
                return false;
            }
            // Left and right rectangles are handled independently. With rectLScreen null and
            // rectRScreen set, the left array is {0, 0, 0, 1, 1} while the right one carries flag
            // 1.0 and the given bounds.
            if (null == rectLScreen)
            {
                fayLScreen[0] = 0.0f;
                fayLScreen[1] = 0.0f;
                fayLScreen[2] = 0.0f;
                fayLScreen[3] = 1.0f;
                fayLScreen[4] = 1.0f;
            }
            else
            {
                fayLScreen[0] = 1.0f;
                fayLScreen[1] = rectLScreen.x;
                fayLScreen[2] = rectLScreen.y;
                fayLScreen[3] = rectLScreen.width;
                fayLScreen[4] = rectLScreen.height;
            }
            if (null == rectRScreen)
            {
                fayRScreen[0] = 0.0f;
                fayRScreen[1] = 0.0f;
                fayRScreen[2] = 0.0f;
                fayRScreen[3] = 1.0f;
                fayRScreen[4] = 1.0f;
            }
            else
            {
                fayRScreen[0] = 1.0f;
                fayRScreen[1] = rectRScreen.x;
                fayRScreen[2] = rectRScreen.y;
                fayRScreen[3] = rectRScreen.width;
                fayRScreen[4] = rectRScreen.height;
            }
            result = pDrawSSBackgroundImage(context, backgroundLImageID, backgroundRImageID, fayLScreen, fayRScreen);
            // The trace omits both flags and prints the left bounds before the right ones.
            if (0 != DEBUG)
            {
                BDJTrace.info("PSD(" + backgroundLImageID + ", " + backgroundRImageID + "), " +
                              "X(" + fayLScreen[1] + "), " +
                              "Y(" + fayLScreen[2] + "), " +
                              "W(" + fayLScreen[3] + "), " +
                              "H(" + fayLScreen[4] + "), " +
                              "X(" + fayRScreen[1] + "), " +
                              "Y(" + fayRScreen[2] + "), " +
                              "W(" + fayRScreen[3] + "), " +
                              "H(" + fayRScreen[4] + "), " +
                              "Result = " + result);
            }
            return result;
        }
    }

    /**
     * The caller's array reference itself is passed to native code. The wrapper neither copies it
     * nor checks its length, and a null array is forwarded as null.
     */
    public int dripFeedData(byte[] abyBuf)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pDripFeedData(context, abyBuf);
            if (0 != DEBUG) BDJTrace.info("Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * A null result from native code is returned as is and, through string concatenation, traced
     * as the text "null".
     */
    public String getAudioLanguage(int nAudioStreamNum)
    {
        long context = MainXletContext.getNativeContextID();
        String result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetAudioLanguage(context, nAudioStreamNum);
            if (0 != DEBUG) BDJTrace.info("StreamNumber(" + nAudioStreamNum + "), Result = " + result);
        }
        return result;
    }

    /**
     * Reads the metadata switch back from native code on each call; no Java-side copy of the flag
     * exists for setBDJMetadataOn to update.
     */
    public boolean getBDJMetadataOn()
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetBDJMetadataOn(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * The user style number is traced in decimal, unlike the hex status codes of most setters.
     */
    public int getCurrentUserStyle()
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetCurrenrUserStyle(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * The result is not compared with InvalidAngleNumber; whatever int native code reports is
     * returned.
     */
    public int getCurrentAngleNum()
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetCurrentAngleNum(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * The long result is returned without unit conversion or caching, so each call is a fresh
     * native read.
     */
    public long getCurrentMediaNanosecond()
    {
        long context = MainXletContext.getNativeContextID();
        long result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetCurrentMediaNanosecond(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * Speed comes back as a float array. The trace shows only element 0 and guards against null,
     * and the caller receives the array itself, null included.
     */
    public float[] getCurrentSpeed()
    {
        long context = MainXletContext.getNativeContextID();
        float[] result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetCurrentSpeed(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + ((null != result) ? (result[0] + "") : "null"));
        }
        return result;
    }

    /**
     * The trace pairs the requested stream_type with the returned number; no check against
     * InvalidStreamNumber happens here.
     */
    public int getCurrentStreamNumber(int stream_type)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetCurrentStreamNumber(context, stream_type);
            if (0 != DEBUG) BDJTrace.info("StreamType = " + stream_type + ", StreamNum = " + result);
        }
        return result;
    }

    /**
     * Takes explicit playlist and play item IDs alongside the stream type; all three go to native
     * code unvalidated.
     */
    public int getCurrentSTStreamType(int stream_type, int playlist_id, int playitem_id)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetCurrentSTStreamType(context, stream_type, playlist_id, playitem_id);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * nAudioIndex is forwarded without a bounds check and echoed in the trace next to the long
     * result.
     */
    public long getIACurrentNanosecondTime(int nAudioIndex)
    {
        long context = MainXletContext.getNativeContextID();
        long result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetIACurrentNanosecondTime(context, nAudioIndex);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), Result = " + result);
        }
        return result;
    }

    /**
     * Three overloads take a byte buffer, a sound ID or a file path, and each calls the native
     * overload with the same argument type. This one alone writes no trace. A bare null literal as
     * the argument does not compile, since it matches both the byte[] and the String overload.
     */
    public long getInteractiveAudioDuration(byte[] abyBuf)
    {
        long context = MainXletContext.getNativeContextID();
        long result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetInteractiveAudioDuration(context, abyBuf);
        }
        return result;
    }

    /**
     * Sound-ID overload; the ID and the result are traced in decimal.
     */
    public long getInteractiveAudioDuration(int nSoundId)
    {
        long context = MainXletContext.getNativeContextID();
        long result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetInteractiveAudioDuration(context, nSoundId);
            if (0 != DEBUG) BDJTrace.info("SoundID(" + nSoundId + "), Result = " + result);
        }
        return result;
    }

    /**
     * File-path overload; the path string is forwarded and traced as given, with no existence or
     * format check in Java.
     */
    public long getInteractiveAudioDuration(String strFilePath)
    {
        long context = MainXletContext.getNativeContextID();
        long result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetInteractiveAudioDuration(context, strFilePath);
            if (0 != DEBUG) BDJTrace.info("Path(" + strFilePath + "), Result = " + result);
        }
        return result;
    }

    /**
     * The playback state is an int returned unmapped; the trace shows it in decimal.
     */
    public int getInteractiveAudioPBState(int nAudioIndex)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetInteractiveAudioPBState(context, nAudioIndex);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), Result = " + result);
        }
        return result;
    }

    /**
     * Gain is read per audio type and channel; the float is returned without comparing it with
     * InvalidLevel.
     */
    public float getGainLevel(int nAudioType, int nAudioChannel)
    {
        long context = MainXletContext.getNativeContextID();
        float result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetGainLevel(context, nAudioType, nAudioChannel);
            if (0 != DEBUG)
            {
                BDJTrace.info("AudioType(" + nAudioType + "), " +
                              "AudioChannel(" + nAudioChannel + "), " +
                              "Result = " + result);
            }
        }
        return result;
    }

    /**
     * X and Y panning are read by separate native calls, each under its own hold of the lock. A
     * pair read through this method and getInteractivePanningY is therefore not taken atomically.
     */
    public float getInteractivePanningX(int nAudioIndex)
    {
        long context = MainXletContext.getNativeContextID();
        float result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetInteractivePanningX(context, nAudioIndex);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), Result = " + result);
        }
        return result;
    }

    /**
     * Y counterpart of getInteractivePanningX; the float is returned without checking it against
     * InvalidPanningValue.
     */
    public float getInteractivePanningY(int nAudioIndex)
    {
        long context = MainXletContext.getNativeContextID();
        float result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetInteractivePanningY(context, nAudioIndex);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), Result = " + result);
        }
        return result;
    }

    /**
     * Unlike most getters, this one traces its arguments before taking the lock and never traces
     * the result.
     */
    public boolean GetMute(int audioType, int audioChannel)
    {
        if (0 != DEBUG) BDJTrace.info("AudioType(" + audioType + "), AudioChannel(" + audioChannel + ")");

        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetMute(context, audioType, audioChannel);
        }
        return result;
    }

    /**
     * Native code returns a long array. The trace labels element 0 as the HRESULT and element 1 as
     * the system clock, so with tracing on a non-null result is read at both indexes.
     */
    public long[] getNavSystemClock()
    {
        long context = MainXletContext.getNativeContextID();
        long[] result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetNavSystemClock(context);
            if (0 != DEBUG) BDJTrace.info((null == result) ? "null" : ("HRESULT = " + result[0] + ", SystemClock = " + result[1]));
        }
        return result;
    }

    /**
     * Looks up a mark of the given type and returns the native array; the trace shows only its
     * first element.
     */
    public int[] getNextMarkId(int MarkType)
    {
        // Guard before any native work: only MarkType_EntryMark (1) and MarkType_LinkPoint (2)
        // pass. A call with 0 or 3 returns null, the same value a null native result gives, so the
        // return value alone cannot tell those cases apart.
        if (MarkType_EntryMark != MarkType && MarkType_LinkPoint != MarkType) return null;

        long context = MainXletContext.getNativeContextID();
        int[] result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetNextMarkId(context, MarkType);
            if (0 != DEBUG) BDJTrace.info("Type(" + MarkType + "), Result = " + ((null != result) ? ("" + result[0]) : "null"));
        }
        return result;
    }

    /**
     * Angle count for an explicit playlist and play item, forwarded as given and traced in
     * decimal.
     */
    public int getNumberOfAngles(int playlist, int playitem)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetNumberOfAngles(context, playlist, playitem);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * Counts offset sequence IDs for the given playlist and play item; setGraphicsOffsetSequenceId
     * does not consult this count before forwarding an ID.
     */
    public int getNumberOfOffsetSequenceId(int playlist, int playitem)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetNumberOfOffsetSequenceId(context, playlist, playitem);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * The trace pairs the stream type with the returned count.
     */
    public int getNumberOfStreams(int stream_type, int playlist_id, int playitem_id)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetNumberOfStreams(context, stream_type, playlist_id, playitem_id);
            if (0 != DEBUG) BDJTrace.info("StreamType = " + stream_type + ", NumberOfStreams = " + result);
        }
        return result;
    }

    /**
     * Takes no parameters beyond the context; selectUserStyle does not check its argument against
     * this count.
     */
    public int getNumberOfUserStyles()
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetNumberOfUserStyles(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * Long value read on each call and returned without conversion.
     */
    public long getPiPCurrentTime()
    {
        long context = MainXletContext.getNativeContextID();
        long result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetPiPCurrentTime(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * Reads the display flag back as a boolean, while setPiPDisplay returns an int status instead.
     */
    public boolean getPiPDisplay()
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetPiPDisplay(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * Boolean getter; setPiPFullScreen writes the flag and returns an int status traced in hex.
     */
    public boolean getPiPFullScreen()
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetPiPFullScreen(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * Boolean state read from native code on each call; setPiPPGtextSTStreamValid is the setter
     * with the matching name.
     */
    public boolean getPiPPGtextSTStreamValid()
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetPiPPGtextSTStreamValid(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * Read-only here: no setter for this flag is defined in the class.
     */
    public boolean getPiPSyncedDuringTrickPlay()
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetPiPSyncedDuringTrickPlay(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * commandType and playlistID are forwarded together with the caller's params array reference,
     * so anything native code writes into that array is visible to the caller afterwards. The long
     * result is not compared with InvalidPlayListInfo.
     */
    public long getPlayListInfo(int commandType, int playlistID, long[] params)
    {
        long context = MainXletContext.getNativeContextID();
        long result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetPlayListInfo(context, commandType, playlistID, params);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * The trace shows the playlist ID next to the returned type value.
     */
    public int getPlayListPlaybackType(int nPlayListID)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetPlayListPlaybackType(context, nPlayListID);
            if (0 != DEBUG) BDJTrace.info("PlayListID:" + nPlayListID + ", Type:" + result);
        }
        return result;
    }

    /**
     * Mirror of getNextMarkId with the same guard: mark types other than 1 and 2 return null
     * before the context ID is even read.
     */
    public int[] getPreviousMarkId(int MarkType)
    {
        if (MarkType_EntryMark != MarkType && MarkType_LinkPoint != MarkType) return null;

        long context = MainXletContext.getNativeContextID();
        int[] result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetPreviousMarkId(context, MarkType);
            if (0 != DEBUG) BDJTrace.info("Type(" + MarkType + "), Result = " + ((null != result) ? ("" + result[0]) : "null"));
        }
        return result;
    }

    /**
     * Secondary-stream counterpart of getAudioLanguage, with the same null pass-through.
     */
    public String getSecondaryAudioLanguage(int nAudioStreamNum)
    {
        long context = MainXletContext.getNativeContextID();
        String result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetSecondaryAudioLanguage(context, nAudioStreamNum);
            if (0 != DEBUG) BDJTrace.info("StreamNumber(" + nAudioStreamNum + "), Result = " + result);
        }
        return result;
    }

    /**
     * Secondary panning is read one axis per call, like the interactive panning getters.
     */
    public float getSecondaryAudioPanningX()
    {
        long context = MainXletContext.getNativeContextID();
        float result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetSecondaryAudioPanningX(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * Y axis of the secondary panning; setSecondaryAudioPanning sets both axes in one native call.
     */
    public float getSecondaryAudioPanningY()
    {
        long context = MainXletContext.getNativeContextID();
        float result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetSecondaryAudioPanningY(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }

    /**
     * Still mode for the given playlist and play item, returned as the native int.
     */
    public int getStillMode(int nPlayListID, int nPlayItem)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetStillMode(context, nPlayListID, nPlayItem);
            if (0 != DEBUG) BDJTrace.info("StillMode(" + result + ")");
        }
        return result;
    }

    /**
     * Returns the native String array itself, which may be null; no copy is made on the Java side.
     */
    public String[] getStreamLanguages(int stream_type, int playlistID, int playitemID)
    {
        long context = MainXletContext.getNativeContextID();
        String[] result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetStreamLanguages(context, stream_type, playlistID, playitemID);
            if (0 != DEBUG) BDJTrace.info("StreamType = " + stream_type + ", StreamLanguages = " + result);
        }
        return result;
    }

    /**
     * Language for the given nSTStreamNum; a null result passes through unchanged.
     */
    public String getSTStreamLanguage(int nSTStreamNum)
    {
        long context = MainXletContext.getNativeContextID();
        String result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetSTStreamLanguage(context, nSTStreamNum);
            if (0 != DEBUG) BDJTrace.info("STStream Number(" + nSTStreamNum + "), Result = " + result);
        }
        return result;
    }

    /**
     * Boolean state read on each call, with no parameters beyond the context.
     */
    public boolean getSTStreamState()
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetSTStreamState(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + result);
        }
        return result;
    }
    
    /**
     * Builds a VideoAttribute, a type from this package since it is not imported, from the float
     * array that native code returns for the given playlist and media time. The whole exchange,
     * deserialization included, runs under the native lock, and a failed deserialize gives null
     * instead of the object.
     */
    public VideoAttribute getVideoAttribute(int playList, long mediaTime)
    {
        long context = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock())
        {
            // The result array goes straight into a fresh VideoAttribute, with no length or null
            // check in this method.
            float[] result = pGetVideoAttribute(context, playList, mediaTime);
            if (0 != DEBUG) BDJTrace.info("getVideoAttribute(" + playList + "," + mediaTime + "), Result = " + result);

            VideoAttribute videoAttr = new VideoAttribute();
            // deserialize reports success as a boolean; only true lets the new object escape.
            boolean bResult = videoAttr.deserialize(result);
            if (!bResult) 
            {
                if (0 != DEBUG) BDJTrace.info("getVideoAttribute(" + playList + "," + mediaTime + "), failed");
                // Returning null is the only failure signal; the failure trace appears only with
                // tracing on.
                return null;
            }
            
            return videoAttr;
        }
    }

    /**
     * Serializes the attribute into a float array under the native lock and sends it in one call.
     * A null videoAttr throws NullPointerException at serialize, before native code is reached.
     */
    public boolean setVideoAttribute(VideoAttribute videoAttr)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            float[] fayVideoAttr = videoAttr.serialize();
            
            result = pSetVideoAttribute(context, fayVideoAttr);
            if (0 != DEBUG) BDJTrace.info("setVideoAttribute(" + fayVideoAttr + "), Result = " + result);
        }
        return result;
    }
    
    /**
     * Native code returns an int array. With tracing on, a result of exactly three elements is
     * decoded as main codec, sub codec and a same-as-current value. For example, {0x9002, 0x9001,
     * 1} logs MainVideoCodec: MPEG4_AVC, SubVideoCodec: MPEG2, Same as current: 1.
     */
    public int[] getVideoStreamCodec(int nPlayListID, int subVideoStreamNumber, long mediaTime)
    {
        long context = MainXletContext.getNativeContextID();
        int[] result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetVideoStreamCodec(context, nPlayListID, subVideoStreamNumber, mediaTime);
            if (0 != DEBUG) 
            {
                if(null != result && result.length == 3)
                {
                    BDJTrace.info("MainVideoCodec: " + getVideoCodecName(result[0]) + 
                                  ", SubVideoCodec: " + getVideoCodecName(result[1]) + 
                                  ", Same as current: " + result[2]);
                }
                else
                {
                    // A null result or one of any other length is logged as an error, but only
                    // with tracing on; the array is returned to the caller either way.
                    BDJTrace.error("Can't get video codec");
                }
            }
        }
        return result;
    }

    /**
     * The existence check is done entirely in native code; the ID is forwarded unchecked.
     */
    public boolean isPlayListExist(int nPlayListId)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pIsPlayListExist(context, nPlayListId);
            if (0 != DEBUG) BDJTrace.info("PlayList(" + nPlayListId + "), Result = " + result);
        }
        return result;
    }

    /**
     * Boolean from native code for the given playlist ID, traced together with that ID.
     */
    public boolean is3DPlayList(int playListId)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pIs3DPlayList(context, playListId);
            if (0 != DEBUG) BDJTrace.info("PlayList(" + playListId + "), Result = " + result);
        }
        return result;
    }

    /**
     * The status is traced in hex together with the play item ID.
     */
    public int linkPlayItemInPlayList(int nPlayItemId)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pLinkPlayItemInPlayList(context, nPlayItemId);
            if (0 != DEBUG) BDJTrace.info("PlayItem(" + nPlayItemId + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * The path is forwarded as given; the int status is traced in hex.
     */
    public int loadAudioFileToBuffer(String strFilePath)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pLoadAudioFileToBuffer(context, strFilePath);
            if (0 != DEBUG) BDJTrace.info("Path(" + strFilePath + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * A single native call serves both values of bPauseOn; the flag and the hex status are traced.
     */
    public int pauseAsynchronousPiP(boolean bPauseOn)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pPauseAsynchronousPiP(context, bPauseOn);
            if (0 != DEBUG) BDJTrace.info("PauseON(" + bPauseOn + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Three playInteractiveAudio overloads take a buffer, a sound ID or a file path, matching the
     * getInteractiveAudioDuration sources. A null literal as the second argument does not compile
     * because both byte[] and String accept it.
     */
    public int playInteractiveAudio(int nAudioIndex, byte[] abyBuf)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pPlayInteractiveAudio(context, nAudioIndex, abyBuf);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Sound-ID overload; unlike the buffer overload, its trace includes the source argument.
     */
    public int playInteractiveAudio(int nAudioIndex, int nSoundId)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pPlayInteractiveAudio(context, nAudioIndex, nSoundId);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), SoundID(" + nSoundId + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Path overload; the path is traced alongside the index and the status.
     */
    public int playInteractiveAudio(int nAudioIndex, String strFilePath)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pPlayInteractiveAudio(context, nAudioIndex, strFilePath);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), Path(" + strFilePath + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Start and end times are passed as given; nothing here checks that start precedes end or that
     * either is non-negative.
     */
    public int playInteractiveAudioAtTime(int nAudioIndex, byte[] abyBuf, long lStartNanoseconds, long lEndNanoseconds)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pPlayInteractiveAudioAtTime(context, nAudioIndex, abyBuf, lStartNanoseconds, lEndNanoseconds);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), StartTime(" + lStartNanoseconds + "), EndTime(" + lEndNanoseconds + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Sound-ID form of playInteractiveAudioAtTime, with the same unchecked time range.
     */
    public int playInteractiveAudioAtTime(int nAudioIndex, int nSoundId, long lStartNanoseconds, long lEndNanoseconds)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pPlayInteractiveAudioAtTime(context, nAudioIndex, nSoundId, lStartNanoseconds, lEndNanoseconds);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), SoundID(" + nSoundId + "), StartTime(" + lStartNanoseconds + "), EndTime(" + lEndNanoseconds + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Path form; every argument, including both times, appears in its trace.
     */
    public int playInteractiveAudioAtTime(int nAudioIndex, String strFilePath, long lStartNanoseconds, long lEndNanoseconds)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pPlayInteractiveAudioAtTime(context, nAudioIndex, strFilePath, lStartNanoseconds, lEndNanoseconds);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), Path(" + strFilePath + "), StartTime(" + lStartNanoseconds + "), EndTime(" + lEndNanoseconds + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Starts a playlist with explicit mark, play item and stream selections plus a time base
     * start; all nine values after the context are forwarded unchanged.
     */
    public int playPlayList(int nPlayListId, int nPlayMarkId, int nPlayItemId, int nPriVideo, int nPriAudio, int nSecVideo, int nSecAudio, int nPGTextST, long timeBaseStartTime)
    {
        // Arguments are traced before the lock is taken, timeBaseStartTime is left out of the log,
        // and the status result is not traced at all.
        if (0 != DEBUG)
        {
            BDJTrace.info("PlayList(" + nPlayListId + "), " +
                          "PlayMark(" + nPlayMarkId + "), " +
                          "PlayItem(" + nPlayItemId + "), " +
                          "PriVideo(" + nPriVideo + "), " +
                          "PriAudio(" + nPriAudio + "), " +
                          "SecVideo(" + nSecVideo + "), " +
                          "SecAudio(" + nSecAudio + "), " +
                          "PGTextST(" + nPGTextST + ")");
        }
        int result;
        long context = MainXletContext.getNativeContextID();
        
        synchronized (MainXletContext.getNativeLock())
        {
            result = pPlayPlayList(context, nPlayListId, nPlayMarkId, nPlayItemId, nPriVideo, nPriAudio, nSecVideo, nSecAudio, nPGTextST, timeBaseStartTime);
        }
        return result;
    }

    /**
     * Time-based form of playPlayList: it takes no mark or play item, but a start time NanoSecond,
     * which the trace prints as MediaTime.
     */
    public int playPlayListAtTime(int nPlayListId, int nPriVideo, int nPriAudio, int nSecVideo, int nSecAudio, int nPGTextST, long NanoSecond, long timeBaseStartTime)
    {
        if (0 != DEBUG)
        {
            BDJTrace.info("PlayList(" + nPlayListId + "), " +
                          "PriVideo(" + nPriVideo + "), " +
                          "PriAudio(" + nPriAudio + "), " +
                          "SecVideo(" + nSecVideo + "), " +
                          "SecAudio(" + nSecAudio + "), " +
                          "PGTextST(" + nPGTextST + "), " +
                          "MediaTime(" + NanoSecond + ")");
        }
        int result;
        long context = MainXletContext.getNativeContextID();
        
        synchronized (MainXletContext.getNativeLock())
        {
            result = pPlayPlayListAtTime(context, nPlayListId, nPriVideo, nPriAudio, nSecVideo, nSecAudio, nPGTextST, NanoSecond, timeBaseStartTime);
        }
        return result;
    }

    /**
     * Boolean outcome of the prefetch, traced with the playlist ID.
     */
    public boolean prefetchPlayList(int nPlayListID)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pPrefetchPlayList(context, nPlayListID);
            if (0 != DEBUG) BDJTrace.info("Prefetch PlayList:" + nPlayListID + ", result = " + result);
        }
        return result;
    }

    /**
     * The angle number is forwarded without comparison against getNumberOfAngles; the status is
     * traced in hex.
     */
    public int selectAngle(int nAngleNumber)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSelectAngle(context, nAngleNumber);
            if (0 != DEBUG) BDJTrace.info("Angle Number(" + nAngleNumber + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * The pair is forwarded unchecked, and the result is traced in decimal, unlike the hex trace
     * of most other int-returning setters.
     */
    public int selectStream(int stream_type, int stream_num)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSelectStream(context, stream_type, stream_num);
            if (0 != DEBUG) BDJTrace.info("StreamType = " + stream_type + ", StreamNum = " + stream_num + ", result = " + result);
        }
        return result;
    }

    /**
     * The user style number is forwarded without checking it against getNumberOfUserStyles.
     */
    public int selectUserStyle(int nUserStyleNum)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSelectUserStyle(context, nUserStyleNum);
            if (0 != DEBUG) BDJTrace.info("UserStyleNumber(" + nUserStyleNum + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Takes separate ints for red, green and blue and forwards them without range checks, whereas
     * getBackgroundColor receives a single packed int.
     */
    public int setBackgroundColor(int r, int g, int b)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetBackgroundColor(context, r, g, b);
            if (0 != DEBUG) BDJTrace.info("R(" + r + "), G(" + g + "), B(" + b + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    public Color getBackgroundColor()
    {
        long context = MainXletContext.getNativeContextID();
        Color result;
        synchronized (MainXletContext.getNativeLock())
        {
            // The packed value is read and the Color is built while the lock is held, so the trace
            // shows the decoded components.
            int rgb = pGetBackgroundColor(context);
            // Color(int) takes red from bits 16-23, green from 8-15 and blue from 0-7, ignores the
            // top byte and makes the color opaque; 0x336699 becomes R 51, G 102, B 153.
            result = new Color(rgb);
            if (0 != DEBUG) BDJTrace.info("getBackgroundColor R(" + result.getRed() + "), G(" + result.getGreen() + "), B(" + result.getBlue() + ")");
        }
        return result;
    }

    /**
     * Writes the metadata switch; the boolean result comes straight from native code.
     */
    public boolean setBDJMetadataOn(boolean bMetadataOn)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetBDJMetadataOn(context, bMetadataOn);
            if (0 != DEBUG) BDJTrace.info("ON(" + bMetadataOn + "), Result = " + result);
        }
        return result;
    }

    /**
     * fLevel is forwarded as given; no range check or InvalidLevel check happens in Java.
     */
    public int setGainLevel(int nAudioType, int nAudioChannel, float fLevel)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetGainLevel(context, nAudioType, nAudioChannel, fLevel);
            if (0 != DEBUG) BDJTrace.info("AudioType(" + nAudioType + "), AudioChannel(" + nAudioChannel + "), Level(" + fLevel + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Sets both panning axes for one audio index in a single native call, unlike the getters,
     * which read one axis each.
     */
    public int setInteractivePanningControl(int nAudioIndex, float fPanX, float fPanY)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetInteractivePanningControl(context, nAudioIndex, fPanX, fPanY);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), PanX(" + fPanX + "), PanY(" + fPanY + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Single-time form: toAdd is forwarded with lMediaTime but left out of the trace.
     */
    public boolean setMediaTimeNotification(long lMediaTime, boolean toAdd)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetMediaTimeNotification(context, lMediaTime, toAdd);
            if (0 != DEBUG) BDJTrace.info("TimeAlarm(" + lMediaTime + "), Result = " + result);
        }
        return result;
    }

    /**
     * Array form: the whole events array reference goes to native code in one call, and only the
     * boolean result is traced.
     */
    public boolean setMediaTimeNotification(long[] events)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetMediaTimeNotification(context, events);
            if (0 != DEBUG) BDJTrace.info("result = " + result);
        }
        return result;
    }

    /**
     * Traces its arguments before taking the lock and leaves the int result untraced, mirroring
     * GetMute.
     */
    public int setMute(int audioType, int audioChannel, boolean OnOff)
    {
        if (0 != DEBUG) BDJTrace.info("AudioType(" + audioType + "), AudioChannel(" + audioChannel + "), OnOff(" + OnOff + ")");

        int result;
        long context = MainXletContext.getNativeContextID();
        
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetMute(context, audioType, audioChannel, OnOff);
        }
        return result;
    }

    /**
     * Boolean request in, int status out, traced in hex.
     */
    public int setPGtextSTStreamState(boolean bState)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetPGtextSTStreamState(context, bState);
            if (0 != DEBUG) BDJTrace.info("StreamState(" + bState + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * The display flag is sent to native code; getPiPDisplay reads it back as a boolean.
     */
    public int setPiPDisplay(boolean bDisplayOn)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetPiPDisplay(context, bDisplayOn);
            if (0 != DEBUG) BDJTrace.info("ON(" + bDisplayOn + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * The full-screen flag is forwarded, and the status is traced in hex.
     */
    public int setPiPFullScreen(boolean bFullScreen)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetPiPFullScreen(context, bFullScreen);
            if (0 != DEBUG) BDJTrace.info("FullScreen(" + bFullScreen + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * The validity flag is forwarded, and the status is traced in hex.
     */
    public int setPiPPGtextSTStreamValid(boolean bValid)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetPiPPGtextSTStreamValid(context, bValid);
            if (0 != DEBUG) BDJTrace.info("SetValid(" + bValid + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * The stop time is traced before the lock and forwarded unchanged; the status is not traced.
     */
    public int setPlayListStopTime(long stopTime)
    {
        if (0 != DEBUG)
        {
            BDJTrace.info("PlayList StopTime(" + stopTime + ")");
        }
        int result;
        long context = MainXletContext.getNativeContextID();
        
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetPlayListStopTime(context, stopTime);
        }
        return result;
    }

    /**
     * rate is forwarded as given, so zero, negative or fractional values all reach native code;
     * the status is traced in hex.
     */
    public int setRate(float rate)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetRate(context, rate);
            if (0 != DEBUG) BDJTrace.info("Rate(" + rate + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Both secondary panning axes go to native code together; no InvalidPanningValue check is made
     * here.
     */
    public int setSecondaryAudioPanning(float fPanX, float fPanY)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetSecondaryAudioPanning(context, fPanX, fPanY);
            if (0 != DEBUG) BDJTrace.info("(" + fPanX + ", " + fPanY + ", Result = " + Integer.toHexString(result));
        }
        return result;
    }
    
    /**
     * mainType and subType are forwarded as given and are not checked against the VIDEO_CODEC_
     * values.
     */
    public boolean setVideoCodec(int mainType, int subType)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetVideoCodec(context, mainType, subType);
            if (0 != DEBUG) BDJTrace.info("result = " + result);
        }
        return result;
    }

    /**
     * The mark ID is forwarded without the mark-type guard that getNextMarkId uses.
     */
    public int skipToMark(int nPLMarkId)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSkipToMark(context, nPLMarkId);
            if (0 != DEBUG) BDJTrace.info("Mark(" + nPLMarkId + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Start, pause and stop of asynchronous PiP are three separate native calls. None of them
     * records state in Java, so nothing here checks the order in which they are called.
     */
    public int startAsynchronousPiP()
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pStartAsynchronousPiP(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * The argument is traced before the lock, and the result is not traced.
     */
    public int still(boolean state)
    {
        if (0 != DEBUG) BDJTrace.info("Still(" + state + ")");

        int result;
        long context = MainXletContext.getNativeContextID();
        
        synchronized (MainXletContext.getNativeLock())
        {
            result = pStill(context, state);
        }
        return result;
    }
    
    /**
     * Same shape as still, backed by pSetStillState; isStillState reads a still state back.
     */
    public int setStillState(boolean state)
    {
        if (0 != DEBUG) BDJTrace.info("setStillState(" + state + ")");

        int result;
        long context = MainXletContext.getNativeContextID();
        
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetStillState(context, state);
        }
        return result;
    }

    /**
     * Takes no arguments beyond the context and traces before the lock, like the other wrappers
     * that trace their input first.
     */
    public int cancelRateChangeRequest()
    {
        if (0 != DEBUG) BDJTrace.info("cancelRate0Request()");

        int result;
        long context = MainXletContext.getNativeContextID();
        
        synchronized (MainXletContext.getNativeLock())
        {
            result = pCancelRateChangeRequest(context);
        }
        return result;
    }
    
    /**
     * Stop counterpart of startAsynchronousPiP; the status is traced in hex.
     */
    public int stopAsynchronousPiP()
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pStopAsynchronousPiP(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * The audio index is forwarded unchecked, and the status is traced in hex.
     */
    public int stopInteractiveAudio(int nAudioIndex)
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pStopInteractiveAudio(context, nAudioIndex);
            if (0 != DEBUG) BDJTrace.info("AudioIndex(" + nAudioIndex + "), Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * Takes only the context; the status is traced in hex.
     */
    public int stopPlayList()
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pStopPlayList(context);
            if (0 != DEBUG) BDJTrace.info("Result = " + Integer.toHexString(result));
        }
        return result;
    }

    /**
     * mediaTime is forwarded unchanged; only the boolean result is traced.
     */
    public boolean syncMediaTime(long mediaTime)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSyncMediaTime(context, mediaTime);
            if (0 != DEBUG) BDJTrace.info("Prefetch PlayList, result = " + result);
        }
        return result;
    }
    
    /**
     * Boolean setter; getGraphicsOffsetSequenceId reads the ID back as an int.
     */
    public boolean setGraphicsOffsetSequenceId(int sequenceId)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetGraphicsOffsetSequenceId(context, sequenceId);
            if (0 != DEBUG) BDJTrace.info("setGraphicsOffsetSequenceId (" + sequenceId + "), result = " + result);
        }
        return result;
    }
    
    /**
     * Int read on each call and traced in decimal.
     */
    public int getGraphicsOffsetSequenceId()
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetGraphicsOffsetSequenceId(context);
            if (0 != DEBUG) BDJTrace.info("getGraphicsOffsetSequenceId, result = " + result);
        }
        return result;
    }
    
    /**
     * The alignment is forwarded as given, and the boolean result is traced with it.
     */
    public boolean setAlignedSubtitle(int subtitleAlignment)
    {
        long context = MainXletContext.getNativeContextID();
        boolean result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pSetAlignedSubtitle(context, subtitleAlignment);
            if (0 != DEBUG) BDJTrace.info("setAlignedSubtitle(" + subtitleAlignment + "), result = " + result);
        }
        return result;
    }
    
    /**
     * Int read back on each call and traced in decimal.
     */
    public int getAlignedSubtitle()
    {
        long context = MainXletContext.getNativeContextID();
        int result;
        synchronized (MainXletContext.getNativeLock())
        {
            result = pGetAlignedSubtitle(context);
            if (0 != DEBUG) BDJTrace.info("getAlignedSubtitle, result = " + result);
        }
        return result;
    }    

    /**
     * Entry points implemented in native code. Each takes the context ID as its first argument,
     * and every call site in this class sits inside a block synchronized on
     * MainXletContext.getNativeLock(). Overloads that share a name are told apart by the Java
     * parameter types.
     */
    private native boolean pCheckPlayItemStill(long context);
    private native boolean pIsStillState(long context);
    private native boolean pIsAsyncStream(long context, int streamType, int streamNum);
    private native boolean pDeallocate(long context, int playerType);
    private native int pDispalyVideoDripPlane(long context, boolean display);
    private native boolean pDrawBackgroundImage(long context, int backgroundImageID, float[] fayScreen);
    private native boolean pDrawSSBackgroundImage(long context, int backgroundLImageID, int backgroundRImageID, float[] fayLScreen, float[] fayRScreen);
    private native int pDripFeedData(long context, byte[] abyBuf);
    private native String pGetAudioLanguage(long context, int audioStreamNum);
    private native int pGetBackgroundColor(long context);
    private native boolean pGetBDJMetadataOn(long context);
    private native int pGetCurrenrUserStyle(long context);
    private native int pGetCurrentAngleNum(long context);
    private native long pGetCurrentMediaNanosecond(long context);
    private native float[] pGetCurrentSpeed(long context);
    private native int pGetCurrentStreamNumber(long context, int streamType);
    private native int pGetCurrentSTStreamType(long context, int streamType, int playlistId, int playitemId);
    private native long pGetIACurrentNanosecondTime(long context, int audioIndex);
    private native long pGetInteractiveAudioDuration(long context, byte[] abyBuf);
    private native long pGetInteractiveAudioDuration(long context, int soundId);
    private native long pGetInteractiveAudioDuration(long context, String filePath);
    private native int pGetInteractiveAudioPBState(long context, int audioIndex);
    private native float pGetGainLevel(long context, int audioType, int audioChannel);
    private native float pGetInteractivePanningX(long context, int audioIndex);
    private native float pGetInteractivePanningY(long context, int audioIndex);
    private native boolean pGetMute(long context, int audioType, int audioChannel);
    private native long[] pGetNavSystemClock(long context);
    private native int[] pGetNextMarkId(long context, int markType);
    private native int pGetNumberOfAngles(long context, int playlist, int playitem);
    private native int pGetNumberOfOffsetSequenceId(long context, int playlist, int playitem);
    private native int pGetNumberOfStreams(long context, int streamType, int playlistId, int playitemId);
    private native int pGetNumberOfUserStyles(long context);
    private native long pGetPiPCurrentTime(long context);
    private native boolean pGetPiPDisplay(long context);
    private native boolean pGetPiPFullScreen(long context);
    private native boolean pGetPiPPGtextSTStreamValid(long context);
    private native boolean pGetPiPSyncedDuringTrickPlay(long context);
    private native long pGetPlayListInfo(long context, int commandType, int playlistID, long[] params);
    private native int pGetPlayListPlaybackType(long context, int playListId);
    private native int[] pGetPreviousMarkId(long context, int markType);
    private native String pGetSecondaryAudioLanguage(long context, int audioStreamNum);
    private native float pGetSecondaryAudioPanningX(long context);
    private native float pGetSecondaryAudioPanningY(long context);
    private native int pGetStillMode(long context, int playListId, int playItem);
    private native String[] pGetStreamLanguages(long context, int streamType, int playlistId, int playitemId);
    private native String pGetSTStreamLanguage(long context, int stStreamNum);
    private native boolean pGetSTStreamState(long context);
    private native float[] pGetVideoAttribute(long context, int playList, long mediaTime);
    private native boolean pSetVideoAttribute(long context, float[] videoAttr);
    private native int[] pGetVideoStreamCodec(long context, int playListId, int subVideoStreamNumber, long mediaTime);
    private native boolean pIsPlayListExist(long context, int playListId);
    private native boolean pIs3DPlayList(long context, int playListId);
    private native int pLinkPlayItemInPlayList(long context, int playItemId);
    private native int pLoadAudioFileToBuffer(long context, String filePath);
    private native int pPauseAsynchronousPiP(long context, boolean pauseOn);
    private native int pPlayInteractiveAudio(long context, int audioIndex, byte[] abyBuf);
    private native int pPlayInteractiveAudio(long context, int audioIndex, int soundId);
    private native int pPlayInteractiveAudio(long context, int audioIndex, String filePath);
    private native int pPlayInteractiveAudioAtTime(long context, int audioIndex, byte[] abyBuf, long startNanoseconds, long endNanoseconds);
    private native int pPlayInteractiveAudioAtTime(long context, int audioIndex, int soundId, long startNanoseconds, long endNanoseconds);
    private native int pPlayInteractiveAudioAtTime(long context, int audioIndex, String filePath, long startNanoseconds, long endNanoseconds);
    private native int pPlayPlayList(long context, int playListId, int playMarkId, int playItemId, int priVideo, int priAudio, int secVideo, int secAudio, int pgTextST, long timeBaseStartTime);
    private native int pPlayPlayListAtTime(long context, int playListId, int priVideo, int priAudio, int secVideo, int secAudio, int pgTextST, long nanoSecond, long timeBaseStartTime);
    private native boolean pPrefetchPlayList(long context, int playListId);
    private native int pSelectAngle(long context, int angleNumber);
    private native int pSelectStream(long context, int streamType, int streamNum);
    private native int pSelectUserStyle(long context, int userStyleNum);
    private native int pSetBackgroundColor(long context, int r, int g, int b);
    private native boolean pSetBDJMetadataOn(long context, boolean metadataOn);
    private native int pSetGainLevel(long context, int audioType, int audioChannel, float level);
    private native int pSetInteractivePanningControl(long context, int audioIndex, float panX, float panY);
    private native boolean pSetMediaTimeNotification(long context, long mediaTime, boolean toAdd);
    private native boolean pSetMediaTimeNotification(long context, long[] events);
    private native int pSetMute(long context, int audioType, int audioChannel, boolean onOff);
    private native int pSetPGtextSTStreamState(long context, boolean state);
    private native int pSetPiPDisplay(long context, boolean displayOn);
    private native int pSetPiPFullScreen(long context, boolean fullScreen);
    private native int pSetPiPPGtextSTStreamValid(long context, boolean valid);
    private native int pSetPlayListStopTime(long context, long stopTime);
    private native int pSetRate(long context, float rate);
    private native int pSetSecondaryAudioPanning(long context, float panX, float panY);
    private native boolean pSetVideoCodec(long context, int mainType, int subType);
    private native int pSkipToMark(long context, int plMarkId);
    private native int pStartAsynchronousPiP(long context);
    private native int pStill(long context, boolean state);
    private native int pSetStillState(long context, boolean state);  
    private native int pCancelRateChangeRequest(long context);
    private native int pStopAsynchronousPiP(long context);
    private native int pStopInteractiveAudio(long context, int audioIndex);
    private native int pStopPlayList(long context);
    private native boolean pSyncMediaTime(long context, long mediaTime);
    private native boolean pSetGraphicsOffsetSequenceId(long context, int sequenceId);
    private native int pGetGraphicsOffsetSequenceId(long context);
    private native boolean pSetAlignedSubtitle(long context, int subtitleAlignment);
    private native int pGetAlignedSubtitle(long context);
}
