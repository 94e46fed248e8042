package com.cl.bdj.ui;

import com.cl.bdj.ui.helper.HDeviceConfigurationHelper;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.blurayx.s3d.ui.HBackgroundConfigurationS3D;
import org.blurayx.s3d.ui.S3DProperty;
import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HScreenDevice;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;

/**
 * The HAVi configurations the player offers, template matching and setting a configuration.
 * Every plane covers the whole screen. 3D (ONE_PLANE / TWO_PLANES) is offered at 1920x1080 and
 * 1280x720; a 960x540 graphics plane goes with 1920x1080 video and background; the video plane
 * can keep the stream's resolution (KEEP_RESOLUTION) at 1920x1080.
 */
final class BDJHConfigurations {
    /** BD-J S3D's presentation preference. */
    static final int S3D_PRESENTATION = 17;

    /** {pixel resolution, pixel aspect ratio}, the default first. */
    private static final int[][] RESOLUTIONS = { { 1920, 1080, 1, 1 }, { 1280, 720, 1, 1 }, { 720, 480, 32, 27 },
            { 720, 480, 8, 9 }, { 720, 576, 64, 45 }, { 720, 576, 16, 15 }, { 960, 540, 1, 1 } };

    private static final S3DProperty[] S3D = { S3DProperty.TWOD_OUTPUT, S3DProperty.ONE_PLANE,
            S3DProperty.TWO_PLANES };

    private BDJHConfigurations() {
    }

    static HScreenRectangle fullArea() {
        return new HScreenRectangle(0.0f, 0.0f, 1.0f, 1.0f);
    }

    /** The configurations of a device: 0 graphics, 1 video, 2 background. */
    static List<HScreenConfiguration> create(int device) {
        List<HScreenConfiguration> list = new ArrayList<HScreenConfiguration>();
        for (int s = 0; s < S3D.length; s++) {
            for (int i = 0; i < RESOLUTIONS.length; i++) {
                int[] r = RESOLUTIONS[i];
                Dimension res = new Dimension(r[0], r[1]);
                Dimension aspect = new Dimension(r[2], r[3]);
                if ((s > 0 && !(r[0] == 1920 || r[0] == 1280)) || (device != 0 && r[0] == 960)) {
                    continue;
                }
                if (device == 0) {
                    list.add(new BDJHGraphicsConfiguration(res, aspect, S3D[s]));
                } else if (device == 1) {
                    list.add(new BDJHVideoConfiguration(res, aspect, S3D[s], false));
                } else {
                    list.add(new BDJHBackgroundConfiguration(res, aspect, S3D[s]));
                }
            }
        }
        if (device == 1) {
            list.add(new BDJHVideoConfiguration(new Dimension(1920, 1080), new Dimension(1, 1),
                    S3DProperty.TWOD_OUTPUT, true));
        }
        return list;
    }

    /** Fills a template with the preferences that the configuration meets. */
    static void describe(HScreenConfigTemplate t, HScreenConfiguration c, S3DProperty prop) {
        t.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, c.getPixelAspectRatio(), HScreenConfigTemplate.REQUIRED);
        t.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, c.getPixelResolution(), HScreenConfigTemplate.REQUIRED);
        t.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, c.getScreenArea(), HScreenConfigTemplate.REQUIRED);
        t.setPreference(S3D_PRESENTATION, prop, HScreenConfigTemplate.REQUIRED);
    }

    /** The configuration that meets all required preferences and most preferred ones, or null. */
    static HScreenConfiguration best(List<HScreenConfiguration> configs, HScreenConfigTemplate t) {
        HScreenConfiguration best = null;
        int bestScore = -1;
        for (HScreenConfiguration c : configs) {
            int score = score(c, t);
            if (score > bestScore) {
                best = c;
                bestScore = score;
            }
        }
        return best;
    }

    /** -1 when a required preference fails, else the number of preferences met as preferred. */
    private static int score(HScreenConfiguration c, HScreenConfigTemplate t) {
        int score = 0;
        for (int p = HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT; p <= S3D_PRESENTATION; p++) {
            int priority;
            try {
                priority = t.getPreferencePriority(p);
            } catch (IllegalArgumentException notInTemplate) {
                continue;
            }
            if (priority == HScreenConfigTemplate.DONT_CARE) {
                continue;
            }
            boolean meets = meets(c, p, t);
            switch (priority) {
            case HScreenConfigTemplate.REQUIRED:
                if (!meets) return -1;
                break;
            case HScreenConfigTemplate.REQUIRED_NOT:
                if (meets) return -1;
                break;
            case HScreenConfigTemplate.PREFERRED:
                if (meets) score++;
                break;
            case HScreenConfigTemplate.PREFERRED_NOT:
                if (!meets) score++;
                break;
            }
        }
        return score;
    }

    private static boolean meets(HScreenConfiguration c, int p, HScreenConfigTemplate t) {
        switch (p) {
        case HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT:
        case HScreenConfigTemplate.ZERO_GRAPHICS_IMPACT:
        case HScreenConfigTemplate.ZERO_VIDEO_IMPACT:
            return true;
        case HScreenConfigTemplate.INTERLACED_DISPLAY:
        case HScreenConfigTemplate.FLICKER_FILTERING:
            return false; // progressive output, no flicker filter
        case HScreenConfigTemplate.PIXEL_ASPECT_RATIO:
            return c.getPixelAspectRatio().equals(t.getPreferenceObject(p));
        case HScreenConfigTemplate.PIXEL_RESOLUTION:
            return c.getPixelResolution().equals(t.getPreferenceObject(p));
        case HScreenConfigTemplate.SCREEN_RECTANGLE:
            Object o = t.getPreferenceObject(p);
            HScreenRectangle a = c.getScreenArea();
            if (!(o instanceof HScreenRectangle)) return false;
            HScreenRectangle r = (HScreenRectangle) o;
            return a.x == r.x && a.y == r.y && a.width == r.width && a.height == r.height;
        case HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED:
        case HGraphicsConfigTemplate.VIDEO_MIXING: // = GRAPHICS_MIXING, = CHANGEABLE_SINGLE_COLOR
            if (t instanceof HBackgroundConfigTemplate) return true;
            o = t.getPreferenceObject(p);
            return o == null || (o instanceof HScreenConfiguration && mixes(c, (HScreenConfiguration) o));
        case HGraphicsConfigTemplate.MATTE_SUPPORT: // = STILL_IMAGE
        case HGraphicsConfigTemplate.IMAGE_SCALING_SUPPORT:
            return true;
        case HVideoConfigTemplate.KEEP_RESOLUTION:
            return c instanceof BDJHVideoConfiguration && ((BDJHVideoConfiguration) c).getKeepResolution();
        case S3D_PRESENTATION:
            o = t.getPreferenceObject(p);
            return s3d(c) == (o == null ? S3DProperty.TWOD_OUTPUT : o);
        default:
            return false;
        }
    }

    /** Whether two planes' configurations can be shown together. */
    private static boolean mixes(HScreenConfiguration a, HScreenConfiguration b) {
        Dimension ra = a.getPixelResolution();
        Dimension rb = b.getPixelResolution();
        Dimension qhd = new Dimension(960, 540);
        Dimension hd = new Dimension(1920, 1080);
        return ra.equals(rb) || (ra.equals(qhd) && rb.equals(hd)) || (ra.equals(hd) && rb.equals(qhd));
    }

    private static S3DProperty s3d(HScreenConfiguration c) {
        if (c instanceof BDJHGraphicsConfiguration) return ((BDJHGraphicsConfiguration) c).getS3DProperty();
        if (c instanceof BDJHVideoConfiguration) return ((BDJHVideoConfiguration) c).getS3DProperty();
        if (c instanceof BDJHBackgroundConfiguration) return ((BDJHBackgroundConfiguration) c).getS3DProperty();
        return S3DProperty.TWOD_OUTPUT;
    }

    /**
     * Sets one device's configuration on behalf of the application that reserved it: the other
     * planes follow with the configurations that go with it.
     */
    static boolean set(HScreenDevice device, HScreenConfiguration requested, BDJHGraphicsConfiguration g,
            BDJHVideoConfiguration v, BDJHBackgroundConfiguration b)
            throws HPermissionDeniedException, HConfigurationException {
        HDeviceConfigurationHelper.checkHDeviceReserver(device);
        if (g == null && v == null && b == null) {
            throw new HConfigurationException("not a configuration of this device: " + requested);
        }
        if (!HDeviceConfigurationHelper.checkS3DSettingAllow(requested)) {
            throw new HConfigurationException("3D presentation cannot be changed now: " + requested);
        }
        HScreenConfiguration[] all = HDeviceConfigurationHelper.getHSConfigsCombination(g, v, b);
        if (all == null) {
            throw new HConfigurationException("no coherent set of configurations with " + requested);
        }
        if (!HDeviceConfigurationHelper.checkConfigSettingAllowed((HGraphicsConfiguration) all[0],
                (HVideoConfiguration) all[1], (HBackgroundConfigurationS3D) all[2])) {
            return false;
        }
        return HDeviceConfigurationHelper.setAllHDeviceConfigurations((BDJHGraphicsConfiguration) all[0],
                (BDJHVideoConfiguration) all[1], (BDJHBackgroundConfiguration) all[2]);
    }
}
