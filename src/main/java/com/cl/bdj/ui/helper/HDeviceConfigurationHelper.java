/*
 * Builds, checks and applies HAVi graphics, video and background screen configurations for the
 * default HScreen, and converts between pixel and frame aspect ratios through a fixed lookup
 * table. The create methods fill a device's config template with a resolution, a table-derived
 * pixel aspect ratio and an S3DProperty, and ask the device for its best configuration.
 * setAllHDeviceConfigurationsImp applies the result: it pushes all planes at once through
 * BDJPlaneControlHelper, then sets the 3D output mode, installs each configuration and notifies
 * only the devices that changed. The check methods gate changes against the playing playlist, the
 * device reserver and 3D capability, and getHSConfigsCombination completes a partial set into a
 * consistent triple.
 */
package com.cl.bdj.ui.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.RegisterAccessHelper;
import com.cl.bdj.helper.ScreenConfiguration;
import com.cl.bdj.helper.VideoAttribute;
import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayListPlayer;
import com.cl.bdj.media.PlayerManager;
import com.cl.bdj.ui.BDJHBackgroundConfiguration;
import com.cl.bdj.ui.BDJHBackgroundDevice;
import com.cl.bdj.ui.BDJHGraphicsConfiguration;
import com.cl.bdj.ui.BDJHGraphicsDevice;
import com.cl.bdj.ui.BDJHVideoConfiguration;
import com.cl.bdj.ui.BDJHVideoDevice;
import com.cl.bdj.util.BDJTrace;

import java.awt.Dimension;

import org.blurayx.s3d.ui.HBackgroundConfigurationS3D;
import org.blurayx.s3d.ui.S3DProperty;
import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HScreenDevice;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.HVideoDevice;

/**
 * All members are static; the only state read is the default HScreen's current device
 * configurations and BDJPlaneControlHelper's 3D output mode.
 */
public class HDeviceConfigurationHelper {
	/**
	 * Inclusive range of preference ids scanned in getHSConfigsCombination when REQUIRED
	 * preferences are relaxed to PREFERRED.
	 */
	private static final int MinPreference = 6;
	private static final int MaxPreference = 17;

	/**
	 * Each row holds a pixel resolution, a pixel aspect ratio and a frame aspect ratio, in that
	 * order; both lookups scan from the top and stop at the first match, so row order decides ties
	 * such as the three 720x480 rows that share a 16:9 frame.
	 */
	private static Dimension[][] resRatioTable = {
			{ new Dimension(1920, 1080), new Dimension(1, 1), new Dimension(16, 9) },
			{ new Dimension(1280, 720), new Dimension(1, 1), new Dimension(16, 9) },
			{ new Dimension(960, 540), new Dimension(1, 1), new Dimension(16, 9) },
			{ new Dimension(720, 480), new Dimension(32, 27), new Dimension(16, 9) },
			{ new Dimension(720, 480), new Dimension(852, 720), new Dimension(16, 9) },
			{ new Dimension(720, 480), new Dimension(120, 99), new Dimension(16, 9) },
			{ new Dimension(720, 480), new Dimension(8, 9), new Dimension(4, 3) },
			{ new Dimension(720, 480), new Dimension(11, 10), new Dimension(4, 3) },
			{ new Dimension(720, 576), new Dimension(64, 45), new Dimension(16, 9) },
			{ new Dimension(720, 576), new Dimension(16, 15), new Dimension(4, 3) } };

	/**
	 * Wraps the four ints into Dimensions and delegates to the table lookup below.
	 */
	public static Dimension getPixelAspectRatio(int resX, int resY, int frameRatioX, int frameRatioY) {
		return getPixelAspectRatio(new Dimension(resX, resY), new Dimension(frameRatioX, frameRatioY));
	}

	/**
	 * Returns null if either argument is null, otherwise the pixel ratio of the first row matching
	 * both resolution and frame ratio, or 1:1 when no row matches. For example, 720x480 with 16:9
	 * yields 32:27 even though two later rows also match.
	 */
	public static Dimension getPixelAspectRatio(Dimension res, Dimension frameRatio) {
		if (res == null || frameRatio == null) {
			return null;
		}

		Dimension pixelRatio = new Dimension(1, 1);
		for (int i = 0; i < resRatioTable.length; i++) {
			if (res.equals(resRatioTable[i][0]) == true && frameRatio.equals(resRatioTable[i][2]) == true) {
				// Returns a clone so a caller that changes the result cannot alter the shared
				// table.
				pixelRatio = (Dimension) resRatioTable[i][1].clone();
				break;
			}
		}
		return pixelRatio;
	}

	/**
	 * Wraps the four ints into Dimensions and delegates to the inverse lookup below.
	 */
	public static Dimension getFrameAspectRatio(int resX, int resY, int pixelRatioX, int pixelRatioY) {
		return getFrameAspectRatio(new Dimension(resX, resY), new Dimension(pixelRatioX, pixelRatioY));
	}

	/**
	 * Inverse of getPixelAspectRatio: matches resolution and pixel ratio and returns that row's
	 * frame ratio, or 16:9 when nothing matches. For example, 720x576 with 16:15 gives 4:3, while
	 * 720x480 with 1:1 falls through to 16:9.
	 */
	public static Dimension getFrameAspectRatio(Dimension res, Dimension pixelRatio) {
		if (res == null || pixelRatio == null) {
			return null;
		}

		Dimension frameRatio = new Dimension(16, 9);
		for (int i = 0; i < resRatioTable.length; i++) {
			if (res.equals(resRatioTable[i][0]) == true && pixelRatio.equals(resRatioTable[i][1]) == true) {
				frameRatio = (Dimension) resRatioTable[i][2].clone();
				break;
			}
		}
		return frameRatio;
	}

	/**
	 * Each AppsDatabaseHelper array is read as width, height, aspect x, aspect y for the given id.
	 * Configurations are built from each device's default template (setDefault true) and applied
	 * with forcing, so they are pushed even when they equal the current ones.
	 */
	public static void setInitHDeviceConfiguration(int initHAViConfigID, int initOutputMode,
			boolean reservePresentationType) {
		int[] wxh = AppsDatabaseHelper.getInitHAViGraphicsResolution(initHAViConfigID);
		BDJHGraphicsConfiguration hgc = createHGraphicsDeviceConfiguration(wxh[0], wxh[1], wxh[2], wxh[3],
				initOutputMode, reservePresentationType, true);

		wxh = AppsDatabaseHelper.getInitHAViBackgroundResolution(initHAViConfigID);
		BDJHBackgroundConfiguration hbc = createHBackgroundDeviceConfiguration(wxh[0], wxh[1], wxh[2], wxh[3],
				initOutputMode, reservePresentationType, true);

		wxh = AppsDatabaseHelper.getInitHAViVideoResolution(initHAViConfigID);
		BDJHVideoConfiguration hvc = createHVideoDeviceConfiguration(wxh[0], wxh[1], wxh[2], wxh[3], initOutputMode,
				reservePresentationType, true);

		// The graphics offset is reset to 0 only after a successful apply and only when the
		// presentation type was not carried over.
		if (setAllHDeviceConfigurationsImp(hgc, hvc, hbc, true) == true) {
			if (reservePresentationType == false) {
				BDJPlaneControlHelper.setGraphicsOffsetValue(0);
			}
		}
	}

	/**
	 * Reacts to a new output resolution, frame aspect ratio and output mode. Mode 0 forces every
	 * plane to TWOD_OUTPUT; any other mode keeps each device's current S3DProperty preference.
	 * Only planes whose resolution, frame ratio or presentation type differ are rebuilt; the rest
	 * stay null so setAllHDeviceConfigurations leaves them alone.
	 */
	public static void handleHDeviceConfigChange(int resX, int resY, int aspectX, int aspectY, int outputMode) {
		HScreen hScreen = HScreen.getDefaultHScreen();
		HGraphicsConfiguration curHgc = hScreen.getDefaultHGraphicsDevice().getCurrentConfiguration();
		HBackgroundConfiguration curHbc = hScreen.getDefaultHBackgroundDevice().getCurrentConfiguration();
		HVideoConfiguration curHvc = hScreen.getDefaultHVideoDevice().getCurrentConfiguration();

		S3DProperty VideoProp, BgProp, GraphicsProp;
		if (outputMode == 0) {
			VideoProp = BgProp = GraphicsProp = S3DProperty.TWOD_OUTPUT;
		} else {
			// Preference 17 is read as an S3DProperty here and everywhere else in this class.
			GraphicsProp = (S3DProperty) curHgc.getConfigTemplate().getPreferenceObject(17);
			BgProp = (S3DProperty) curHbc.getConfigTemplate().getPreferenceObject(17);
			VideoProp = (S3DProperty) curHvc.getConfigTemplate().getPreferenceObject(17);
		}

		Dimension newRes = new Dimension(resX, resY);
		Dimension newAspectRatio = new Dimension(aspectX, aspectY);

		BDJHGraphicsConfiguration hgc = null;
		BDJHVideoConfiguration hvc = null;
		BDJHBackgroundConfiguration hbc = null;

		// In keep-resolution mode the video plane is never rebuilt, and graphics and background
		// follow the current video resolution rather than resX and resY.
		boolean bKeepRes = isCurrentKeepResolution();

		if (bKeepRes == false) {
			if (checkResolutionChange(curHgc, newRes, newAspectRatio) == true
					|| checkPresentationTypeChange(curHgc, GraphicsProp) == true) {
				// Built from the current template (setDefault false) with reservePresentationType
				// true, so the S3DProperty comes from outputMode or the device's current value.
				hgc = createHGraphicsDeviceConfiguration(resX, resY, aspectX, aspectY, outputMode, true, false);
			}

			if (checkResolutionChange(curHbc, newRes, newAspectRatio) == true
					|| checkPresentationTypeChange(curHbc, BgProp)) {
				hbc = createHBackgroundDeviceConfiguration(resX, resY, aspectX, aspectY, outputMode, true, false);
			}

			if (checkResolutionChange(curHvc, newRes, newAspectRatio) == true
					|| checkPresentationTypeChange(curHvc, VideoProp)) {
				hvc = createHVideoDeviceConfiguration(resX, resY, aspectX, aspectY, outputMode, true, false);
			}
		} else {
			// When graphics already matches the video resolution, the method returns before any
			// plane, background included, is checked or changed.
			Dimension curVideoDim = curHvc.getPixelResolution();
			Dimension curGraphicsDim = curHgc.getPixelResolution();
			if (curGraphicsDim.equals(curVideoDim)) {
				return;
			}

			// A 960x540 graphics plane is kept as it is
			if (!(curGraphicsDim.width == 960 && curGraphicsDim.height == 540)
					&& (checkResolutionChange(curHgc, curVideoDim, newAspectRatio) == true
							|| checkPresentationTypeChange(curHgc, GraphicsProp) == true)) {
				hgc = createHGraphicsDeviceConfiguration(curVideoDim.width, curVideoDim.height, aspectX, aspectY,
						outputMode, true, false);
			}

			if (checkResolutionChange(curHbc, curVideoDim, newAspectRatio) == true
					|| checkPresentationTypeChange(curHbc, BgProp)) {
				hbc = createHBackgroundDeviceConfiguration(curVideoDim.width, curVideoDim.height, aspectX, aspectY,
						outputMode, true, false);
			}
		}

		// Non-forced apply: null entries and entries equal to the current configuration are
		// skipped.
		setAllHDeviceConfigurations(hgc, hvc, hbc);
	}

	/**
	 * Public entry point that never forces; it returns true when there is nothing to change.
	 */
	public static boolean setAllHDeviceConfigurations(BDJHGraphicsConfiguration hgc, BDJHVideoConfiguration hvc,
			BDJHBackgroundConfiguration hbc) {
		return setAllHDeviceConfigurationsImp(hgc, hvc, hbc, false);
	}

	/**
	 * Returns true at once when every entry is null, or when forcing is off and none differs from
	 * its device's current configuration. Otherwise the survivors are converted and pushed to the
	 * plane layer in a single call, and device state is updated only if that call succeeds, so a
	 * failed push leaves the HAVi devices as they were.
	 */
	private static boolean setAllHDeviceConfigurationsImp(BDJHGraphicsConfiguration hgc, BDJHVideoConfiguration hvc,
			BDJHBackgroundConfiguration hbc, boolean bForceUpdate) {
		if (hgc == null && hvc == null && hbc == null) {
			return true;
		}

		BDJHGraphicsDevice graphicsDev = (BDJHGraphicsDevice) HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
		BDJHVideoDevice videoDev = (BDJHVideoDevice) HScreen.getDefaultHScreen().getDefaultHVideoDevice();
		BDJHBackgroundDevice backgroundDev = (BDJHBackgroundDevice) HScreen.getDefaultHScreen()
				.getDefaultHBackgroundDevice();

		// Computed before any filtering so notifications below fire only for real changes, even
		// when bForceUpdate reapplies identical configurations.
		boolean bNeedUpdateHgd = hgc != null && !graphicsDev.getCurrentConfiguration().equals(hgc);
		boolean bNeedUpdateHvd = hvc != null && !videoDev.getCurrentConfiguration().equals(hvc);
		boolean bNeedUpdateHbd = hbc != null && !backgroundDev.getCurrentConfiguration().equals(hbc);

		hgc = (bForceUpdate || bNeedUpdateHgd == true) ? hgc : null;
		hvc = (bForceUpdate || bNeedUpdateHvd == true) ? hvc : null;
		hbc = (bForceUpdate || bNeedUpdateHbd == true) ? hbc : null;

		if (hgc == null && hvc == null && hbc == null) {
			return true;
		}

		ScreenConfiguration sGraphicsCfg = convertToScreenConfiguration(hgc);
		ScreenConfiguration sVideoCfg = convertToScreenConfiguration(hvc);
		ScreenConfiguration sBackgroundCfg = convertToScreenConfiguration(hbc);

		boolean bResult = BDJPlaneControlHelper.setAllScreenConfiguration(sGraphicsCfg, sVideoCfg, sBackgroundCfg);

		if (bResult == true) {
			// is3DConfiguration returns false for null, so output goes 3D when any supplied
			// configuration is not TWOD_OUTPUT.
			boolean bIs3D = is3DConfiguration(hgc) || is3DConfiguration(hvc) || is3DConfiguration(hbc);
			BDJPlaneControlHelper.set3DOutputMode(bIs3D);
		
			// Each device receives its entry even when it is null; the three calls come before any
			// notification so listeners see the new configurations.
			graphicsDev.setupConfiguration(hgc);
			videoDev.setupConfiguration(hvc);
			backgroundDev.setupConfiguration(hbc);

			if (bNeedUpdateHgd == true) {
				graphicsDev.notifyHsconfigChange();
			}

			if (bNeedUpdateHvd == true) {
				videoDev.notifyHsconfigChange();
			}

			if (bNeedUpdateHbd == true) {
				backgroundDev.notifyHsconfigChange();
			}
		}

		return bResult;
	}

	/**
	 * Copies resolution, pixel ratio and screen area into a ScreenConfiguration and derives the
	 * frame ratio from the table. A missing S3DProperty or an unrecognised configuration type
	 * becomes TWOD_OUTPUT; a null input gives null.
	 */
	private static ScreenConfiguration convertToScreenConfiguration(HScreenConfiguration hsc) {
		if (hsc == null) {
			return null;
		}

		Dimension pixelResolution = hsc.getPixelResolution();
		Dimension pixelAspectRatio = hsc.getPixelAspectRatio();
		Dimension pixelFrameRatio = getFrameAspectRatio(pixelResolution, pixelAspectRatio);

		S3DProperty prop = null;
		if (hsc instanceof BDJHGraphicsConfiguration) {
			prop = ((BDJHGraphicsConfiguration) hsc).getS3DProperty();
		} else if (hsc instanceof BDJHVideoConfiguration) {
			prop = ((BDJHVideoConfiguration) hsc).getS3DProperty();
		} else if (hsc instanceof BDJHBackgroundConfiguration) {
			prop = ((BDJHBackgroundConfiguration) hsc).getS3DProperty();
		}
		prop = (prop == null) ? S3DProperty.TWOD_OUTPUT : prop;

		ScreenConfiguration screenCfg = new ScreenConfiguration();
		screenCfg.setPixelResolution(pixelResolution);
		screenCfg.setPixelAspectRatio(pixelAspectRatio);
		screenCfg.setFrameAspectRatio(pixelFrameRatio);
		screenCfg.setScreenArea(hsc.getScreenArea());
		screenCfg.setS3DProperty(prop);

		return screenCfg;
	}

	/**
	 * Completes a partial triple into one the devices can accept, or returns null when the given
	 * entries conflict in resolution or 2D/3D. A full triple that passes both checks is returned
	 * unchanged. Otherwise each missing slot is filled by querying its device with the current
	 * template, rewritten to require the chosen resolution, S3DProperty, shared pixel aspect ratio
	 * and screen area.
	 */
	public static HScreenConfiguration[] getHSConfigsCombination(BDJHGraphicsConfiguration hgc,
			BDJHVideoConfiguration hvc, BDJHBackgroundConfiguration hbc) {
		HScreenConfiguration[] hsc = { hgc, hvc, hbc };
		Dimension[] resolutions = chooseResolutionCombination(hgc, hvc, hbc);
		S3DProperty[] s3dProps = chooseS3DPropCombination(hgc, hvc, hbc);

		if ((resolutions == null) || (s3dProps == null)) {
			return null;
		}

		if (hgc != null && hvc != null && hbc != null) {
			return hsc;
		}

		HGraphicsDevice hgd = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
		HVideoDevice hvd = HScreen.getDefaultHScreen().getDefaultHVideoDevice();
		HBackgroundDevice hbd = HScreen.getDefaultHScreen().getDefaultHBackgroundDevice();

		HScreenConfigTemplate[] hsct = new HScreenConfigTemplate[3];
		hsct[0] = hgd.getCurrentConfiguration().getConfigTemplate();
		hsct[1] = hvd.getCurrentConfiguration().getConfigTemplate();
		hsct[2] = hbd.getCurrentConfiguration().getConfigTemplate();
		// Relax the required preferences of the current templates to preferred ones
		for (int i = 0; i < 3; i++) {
			for (int j = MinPreference; j <= MaxPreference; j++) {
				// Preference ids the template rejects with IllegalArgumentException are skipped;
				// relaxing the rest keeps old REQUIRED constraints from blocking the new
				// combination.
				try {
					Object obj = hsct[i].getPreferenceObject(j);
					if (obj != null) {
						if (hsct[i].getPreferencePriority(j) == HScreenConfigTemplate.REQUIRED)
							hsct[i].setPreference(j, obj, HScreenConfigTemplate.PREFERRED);
					}
				} catch (IllegalArgumentException nopref) {
				}
			}
		}

		if (resolutions != null) {
			for (int i = 0; i < 3; i++) {
				hsct[i].setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, resolutions[i], HScreenConfigTemplate.REQUIRED);
			}
		}

		if (s3dProps != null) {
			for (int i = 0; i < 3; i++) {
				hsct[i].setPreference(17, s3dProps[i], HScreenConfigTemplate.REQUIRED);
			}
		}

		// At least one argument is non-null here, since chooseResolutionCombination returns null
		// for three nulls; the first of graphics, video, background supplies the pixel aspect
		// ratio for all three templates.
		Dimension aspectRatio = null;
		if (hgc != null) {
			aspectRatio = hgc.getPixelAspectRatio();
		} else if (hvc != null) {
			aspectRatio = hvc.getPixelAspectRatio();
		} else if (hbc != null) {
			aspectRatio = hbc.getPixelAspectRatio();
		}
		for (int i = 0; i < 3; i++) {
			hsct[i].setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, aspectRatio, HScreenConfigTemplate.REQUIRED);
		}

		// A supplied configuration keeps its own screen area; a missing one keeps its device's
		// current area.
		HScreenRectangle[] HsRec = { null, null, null };
		if (hgc != null)
			HsRec[0] = hgc.getScreenArea();
		else
			HsRec[0] = hgd.getCurrentConfiguration().getScreenArea();
		if (hvc != null)
			HsRec[1] = hvc.getScreenArea();
		else
			HsRec[1] = hvd.getCurrentConfiguration().getScreenArea();
		if (hbc != null)
			HsRec[2] = hbc.getScreenArea();
		else
			HsRec[2] = hbd.getCurrentConfiguration().getScreenArea();
		for (int i = 0; i < 3; i++) {
			hsct[i].setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, HsRec[i], HScreenConfigTemplate.REQUIRED);
		}

		// When the graphics entry is not TWOD_OUTPUT, the video template additionally forbids
		// KEEP_RESOLUTION.
		if ((s3dProps != null) && (s3dProps[0] != S3DProperty.TWOD_OUTPUT)) {
			hsct[1].setPreference(HVideoConfigTemplate.KEEP_RESOLUTION, null, HScreenConfigTemplate.REQUIRED_NOT);
		}

		// Only empty slots are queried, and per HAVi getBestConfiguration returns null when no
		// configuration satisfies the template, so entries in the result can still be null.
		if (hsc[0] == null) {
			hsc[0] = hgd.getBestConfiguration((HGraphicsConfigTemplate) hsct[0]);
		}
		if (hsc[1] == null) {
			hsc[1] = hvd.getBestConfiguration((HVideoConfigTemplate) hsct[1]);
		}
		if (hsc[2] == null) {
			hsc[2] = hbd.getBestConfiguration((HBackgroundConfigTemplate) hsct[2]);
		}

		return hsc;
	}

	/**
	 * Returns a graphics, video, background resolution triple or null on conflict. 3D entries must
	 * be 1920x1080 or 1280x720. A 960x540 graphics plane is only paired with 1920x1080 video and
	 * background. Otherwise every supplied entry must share the first one's resolution and 2D/3D
	 * state. Empty slots take that resolution, except 2D 1920x1080 without graphics keeps a
	 * current 960x540 graphics plane. Example: only a 2D 1920x1080 video while graphics is 960x540
	 * gives {960x540, 1920x1080, 1920x1080}.
	 */
	private static Dimension[] chooseResolutionCombination(BDJHGraphicsConfiguration hgc, BDJHVideoConfiguration hvc,
			BDJHBackgroundConfiguration hbc) {
		Dimension fullHD = new Dimension(1920, 1080);
		Dimension HD = new Dimension(1280, 720);
		Dimension QHD = new Dimension(960, 540);
		Dimension res = null;
		boolean bIs3DConfig = false;
		Dimension[] result = { null, null, null };

		if (hgc != null) {
			res = hgc.getPixelResolution();
			bIs3DConfig = is3DConfiguration(hgc);
			result[0] = res;

			if (bIs3DConfig && !(res.equals(fullHD) || res.equals(HD))) {
				return null;
			}

			// Reached only in 2D, since 3D graphics at 960x540 was rejected above; the early
			// return fills video and background with 1920x1080.
			if (res.equals(QHD)) {
				if ((hvc != null && !(hvc.getPixelResolution().equals(fullHD)))
						|| (hbc != null && !(hbc.getPixelResolution().equals(fullHD)))) {
					return null;
				}

				result[1] = result[2] = fullHD;
				return result;
			}
		}

		if (hvc != null) {
			// A non-null res here came from graphics, so video must match its resolution and 2D/3D
			// state exactly.
			if (res != null) {
				if (bIs3DConfig != is3DConfiguration(hvc)) {
					return null;
				}

				if (!(res.equals(hvc.getPixelResolution()))) {
					return null;
				}
			} else {
				res = hvc.getPixelResolution();
				bIs3DConfig = is3DConfiguration(hvc);

				if (bIs3DConfig) {
					if (!res.equals(fullHD)) {
						if (!res.equals(HD)) {
							return null;
						}
					}
				}
			}

			result[1] = res;
		}

		if (hbc != null) {
			if (res != null) {
				if (bIs3DConfig != is3DConfiguration(hbc)) {
					return null;
				}
				if (!(res.equals(hbc.getPixelResolution()))) {
					return null;
				}
			} else {
				res = hbc.getPixelResolution();
				bIs3DConfig = is3DConfiguration(hbc);

				if (bIs3DConfig) {
					if (!res.equals(fullHD)) {
						if (!res.equals(HD)) {
							return null;
						}
					}
				}
			}

			result[2] = res;
		}

		// Null only when all three arguments were null.
		if (res == null) {
			return null;
		}

		if (!bIs3DConfig) {
			if (res.equals(fullHD) && (result[0] == null)) {
				BDJHGraphicsConfiguration curHgc = (BDJHGraphicsConfiguration) HScreen.getDefaultHScreen()
						.getDefaultHGraphicsDevice().getCurrentConfiguration();
				Dimension curGraphicsRes = curHgc.getPixelResolution();
				if (curGraphicsRes.equals(QHD)) {
					result[0] = QHD;
				}
			}
		}

		for (int i = 0; i < 3; i++) {
			if (result[i] == null)
				result[i] = res;
		}

		return result;
	}

	/**
	 * Returns one S3DProperty per plane, or null when nothing is supplied or the supplied entries
	 * disagree on 2D versus 3D. A 2D combination becomes TWOD_OUTPUT everywhere, overwriting
	 * supplied values. A 3D combination fills gaps from the current devices if output is already
	 * 3D, otherwise with ONE_PLANE for graphics and background and TWO_PLANES for video.
	 */
	private static S3DProperty[] chooseS3DPropCombination(BDJHGraphicsConfiguration hgc, BDJHVideoConfiguration hvc,
			BDJHBackgroundConfiguration hbc) {
		boolean bHasConfig = false;
		boolean bIs3DConfig = false;
		S3DProperty[] result = { null, null, null };

		if (hgc != null) {
			bHasConfig = true;
			bIs3DConfig = is3DConfiguration(hgc);
			result[0] = hgc.getS3DProperty();
		}

		if (hvc != null) {
			if (bHasConfig == true) {
				if (bIs3DConfig != is3DConfiguration(hvc)) {
					return null;
				}
			} else {
				bHasConfig = true;
				bIs3DConfig = is3DConfiguration(hvc);
			}

			result[1] = hvc.getS3DProperty();
		}

		if (hbc != null) {
			if (bHasConfig == true) {
				if (bIs3DConfig != is3DConfiguration(hbc)) {
					return null;
				}
			} else {
				bHasConfig = true;
				bIs3DConfig = is3DConfiguration(hbc);
			}

			result[2] = hbc.getS3DProperty();
		}

		if (bHasConfig == false) {
			return null;
		}

		if (bIs3DConfig == false) {
			for (int i = 0; i < 3; i++) {
				result[i] = S3DProperty.TWOD_OUTPUT;
			}
		} else if (bIs3DConfig && BDJPlaneControlHelper.is3DOutputMode()) {
			if (result[0] == null) {
				result[0] = ((BDJHGraphicsConfiguration) HScreen.getDefaultHScreen().getDefaultHGraphicsDevice()
						.getCurrentConfiguration()).getS3DProperty();
			}

			if (result[1] == null) {
				result[1] = ((BDJHVideoConfiguration) HScreen.getDefaultHScreen().getDefaultHVideoDevice()
						.getCurrentConfiguration()).getS3DProperty();
			}

			if (result[2] == null) {
				result[2] = ((BDJHBackgroundConfiguration) HScreen.getDefaultHScreen().getDefaultHBackgroundDevice()
						.getCurrentConfiguration()).getS3DProperty();
			}
		} else {
			if (result[0] == null) {
				result[0] = S3DProperty.ONE_PLANE;
			}

			if (result[1] == null) {
				result[1] = S3DProperty.TWO_PLANES;
			}

			if (result[2] == null) {
				result[2] = S3DProperty.ONE_PLANE;
			}
		}

		return result;
	}

	/**
	 * Reads the keep-resolution flag of the current video configuration, which must be a
	 * BDJHVideoConfiguration for the cast to succeed.
	 */
	public static boolean isCurrentKeepResolution() {
		BDJHVideoConfiguration hvc = (BDJHVideoConfiguration) HScreen.getDefaultHScreen().getDefaultHVideoDevice()
				.getCurrentConfiguration();
		return hvc.getKeepResolution();
	}

	/**
	 * A configuration counts as 3D when its S3DProperty is anything other than TWOD_OUTPUT; null
	 * and other configuration types count as 2D.
	 */
	public static boolean is3DConfiguration(HScreenConfiguration hsc) {
		if (hsc instanceof BDJHGraphicsConfiguration) {
			return ((BDJHGraphicsConfiguration) hsc).getS3DProperty() != S3DProperty.TWOD_OUTPUT;
		} else if (hsc instanceof BDJHVideoConfiguration) {
			return ((BDJHVideoConfiguration) hsc).getS3DProperty() != S3DProperty.TWOD_OUTPUT;
		} else if (hsc instanceof BDJHBackgroundConfiguration) {
			return ((BDJHBackgroundConfiguration) hsc).getS3DProperty() != S3DProperty.TWOD_OUTPUT;
		} else {
			return false;
		}
	}

	/**
	 * Returns false when the graphics or background argument is null; otherwise the result comes
	 * from checkCurrentVideo, which returns false for a null video configuration and may throw.
	 */
	public static boolean checkConfigSettingAllowed(HGraphicsConfiguration hgc, HVideoConfiguration hvc,
			HBackgroundConfigurationS3D hbc) throws HConfigurationException {
		if (hgc == null || hgc == null || hbc == null) {
			return false;
		}

		return checkCurrentVideo(hvc);
	}

	/**
	 * Allows any change when no playlist player is active or presenting. Otherwise the resolution
	 * widths and keep flags of the current and target video configurations are compared with the
	 * playing video's attributes, defaulting to 1920x1080 at 16:9 when none are known. Allowed
	 * cases return true; every other case throws HConfigurationException rather than returning
	 * false.
	 */
	private static boolean checkCurrentVideo(HVideoConfiguration hvc) throws HConfigurationException {
		if (hvc == null) {
			return false;
		}

		BasicPlayer[] players = PlayerManager.getInstance().getActivePlayer(BDJMediaControlHelper.TYPE_PLAYLIST);

		if (players == null || players.length == 0 || players[0].isMediaPresented() == false) {
			return true;
		}

		BDJHVideoConfiguration currentHvc = (BDJHVideoConfiguration) HScreen.getDefaultHScreen().getDefaultHVideoDevice()
				.getCurrentConfiguration();
		Dimension currentVideoDim = null;
		Dimension currentAspectRatio = null;
		VideoAttribute videoAttr = ((PlayListPlayer) players[0]).getVideoAttribute();
		if (null != videoAttr) {
			currentVideoDim = videoAttr.getVideoResolution();
			currentAspectRatio = videoAttr.getVideoAspectRatio();
		} else {
			currentVideoDim = new Dimension(1920, 1080);
			currentAspectRatio = new Dimension(16, 9);
		}


		HScreenConfiguration currentHsc = HScreen.getDefaultHScreen().getDefaultHVideoDevice().getCurrentConfiguration();
		int fromResolution = currentHsc.getPixelResolution().width;

		int toResolution = hvc.getPixelResolution().width;

		boolean fromKeep = currentHvc.getKeepResolution();
		boolean toKeep = ((BDJHVideoConfiguration) hvc).getKeepResolution();

		boolean fromKeep_toChange = fromKeep && !toKeep;

		// The target pixel ratio is combined with the playing video's resolution, not the
		// target's. Example: a 720x480 16:9 video with target ratio 8:9 maps to 4:3, so a non-keep
		// target throws.
		if (!toKeep && !currentAspectRatio.equals(getFrameAspectRatio(currentVideoDim, hvc.getPixelAspectRatio()))) {
			throw new HConfigurationException("want to change aspect ratio and video is played!");
		}

		// Same width: leaving keep-resolution is only allowed while the video is 1920 wide.
		if (fromResolution == toResolution) {
			if (fromKeep_toChange && currentVideoDim.width != 1920) {
				throw new HConfigurationException("only if no video or 1920 video is played");
			}

			return true;
		}

		// Different widths pass only when keep-resolution moves to a 720-wide target that matches
		// the video width, or when a 720-wide configuration moves to keep-resolution; for example
		// 1920 to 1280 with no keep flags throws.
		if (fromKeep && toResolution == 720 && toResolution == currentVideoDim.width) {
			return true;
		}

		if (fromResolution == 720 && toKeep) {
			return true;
		}

		throw new HConfigurationException("can't set resolution conflict with video being played");
	}

	/**
	 * Throws HPermissionDeniedException unless the current xlet context is the device's reserver;
	 * a null context always throws for the three known device types. Other device types return
	 * false without throwing.
	 */
	public static boolean checkHDeviceReserver(HScreenDevice hsd) throws HPermissionDeniedException {
		MainXletContext context = MainXletContext.getCurrentContext();

		if (hsd instanceof BDJHGraphicsDevice) {
			if (context == null || ((BDJHGraphicsDevice) hsd).getReserver() != context) {
				throw new HPermissionDeniedException("Graphics Configuration can't be set");
			}
		} else if (hsd instanceof BDJHVideoDevice) {
			if (context == null || ((BDJHVideoDevice) hsd).getReserver() != context) {
				throw new HPermissionDeniedException("Video Configuration can't be set");
			}
		} else if (hsd instanceof BDJHBackgroundDevice) {
			if (context == null || ((BDJHBackgroundDevice) hsd).getReserver() != context) {
				throw new HPermissionDeniedException("Background Configuration can't be set");
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Returns false for null. Switching from 2D to 3D output needs a nonzero stereoscopic display
	 * capability and no started playlist player; switching 3D to 2D is refused while a player has
	 * started; staying in 3D with a started player requires the target resolution to equal the
	 * current video resolution. Staying in 2D always passes.
	 */
	public static boolean checkS3DSettingAllow(HScreenConfiguration hsc) {
		if (hsc == null) {
			return false;
		}

		BasicPlayer[] players = PlayerManager.getInstance().getActivePlayer(BDJMediaControlHelper.TYPE_PLAYLIST);

		if (HDeviceConfigurationHelper.is3DConfiguration(hsc) && BDJPlaneControlHelper.is3DOutputMode() == false) {
			if (RegisterAccessHelper.getStereoScopicDisplayCap() == 0) {
				return false;
			}

			if (players != null && players.length != 0 && players[0].checkPlayerStart()) {
				return false;
			}
		}

		if (HDeviceConfigurationHelper.is3DConfiguration(hsc) == false && BDJPlaneControlHelper.is3DOutputMode()
				&& players != null && players.length != 0 && players[0].checkPlayerStart()) {
			return false;
		}

		if (HDeviceConfigurationHelper.is3DConfiguration(hsc) && BDJPlaneControlHelper.is3DOutputMode()) {
			if (players != null && players.length != 0 && players[0].checkPlayerStart()) {
				HVideoConfiguration curhvc = HScreen.getDefaultHScreen().getDefaultHVideoDevice()
						.getCurrentConfiguration();
				if (!(curhvc.getPixelResolution().equals(hsc.getPixelResolution()))) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * True when the requested resolution or frame ratio differs from the current one, with the
	 * current frame ratio derived from the table. Example: a current 1280x720 at 1:1 maps to 16:9,
	 * so requesting 1280x720 at 16:9 returns false.
	 */
	private static boolean checkResolutionChange(HScreenConfiguration hsc, Dimension resolution,
			Dimension aspectRatio) {
		Dimension curResolution = hsc.getPixelResolution();
		Dimension curPixelAspectRatio = hsc.getPixelAspectRatio();
		Dimension curFrameAspectRatio = HDeviceConfigurationHelper.getFrameAspectRatio(curResolution,
				curPixelAspectRatio);

		return !(resolution.equals(curResolution) && aspectRatio.equals(curFrameAspectRatio));
	}

	/**
	 * Compares the template's S3DProperty preference to prop by reference; an unrecognised
	 * configuration type is logged and reported as unchanged.
	 */
	private static boolean checkPresentationTypeChange(HScreenConfiguration hsc, S3DProperty prop) {
		if (hsc instanceof HGraphicsConfiguration) {
			HGraphicsConfigTemplate graphicsTemplate = ((HGraphicsConfiguration) hsc).getConfigTemplate();
			return (graphicsTemplate.getPreferenceObject(17) != prop);
		} else if (hsc instanceof HVideoConfiguration) {
			HVideoConfigTemplate videoTemplate = ((HVideoConfiguration) hsc).getConfigTemplate();
			return (videoTemplate.getPreferenceObject(17) != prop);
		} else if (hsc instanceof HBackgroundConfiguration) {
			HBackgroundConfigTemplate backgroundTemplate = ((HBackgroundConfiguration) hsc).getConfigTemplate();
			return (backgroundTemplate.getPreferenceObject(17) != prop);
		} else {
			BDJTrace.info("Failed to check presentation type is changed or not.");
			return false;
		}
	}

	/**
	 * The template comes from the default configuration when setDefault is true, otherwise from
	 * the current one. Output mode 0 requires TWOD_OUTPUT, reservePresentationType copies the
	 * current configuration's value even when the default template is used, and otherwise
	 * ONE_PLANE is used. Resolution and table-derived pixel ratio are REQUIRED, and the device's
	 * best match is returned.
	 */
	private static BDJHBackgroundConfiguration createHBackgroundDeviceConfiguration(int resX, int resY, int aspectX,
			int aspectY, int initOutputMode, boolean reservePresentationType, boolean setDefault) {
		HBackgroundDevice hbd = HScreen.getDefaultHScreen().getDefaultHBackgroundDevice();

		HBackgroundConfigTemplate hbct = null;

		if (setDefault) {
			hbct = hbd.getDefaultConfiguration().getConfigTemplate();
		} else {
			hbct = hbd.getCurrentConfiguration().getConfigTemplate();
		}

		S3DProperty prop = null;
		if (initOutputMode == 0) {
			prop = S3DProperty.TWOD_OUTPUT;
		} else if (reservePresentationType == true) {
			prop = (S3DProperty) hbd.getCurrentConfiguration().getConfigTemplate()
					.getPreferenceObject(17);
		} else {
			prop = S3DProperty.ONE_PLANE;
		}

		hbct.setPreference(17, prop, HScreenConfigTemplate.REQUIRED);

		Dimension dimResolution = new Dimension(resX, resY);
		hbct.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, dimResolution, HScreenConfigTemplate.REQUIRED);

		Dimension dimAspect = HDeviceConfigurationHelper.getPixelAspectRatio(resX, resY, aspectX, aspectY);
		hbct.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, dimAspect, HScreenConfigTemplate.REQUIRED);

		return (BDJHBackgroundConfiguration) hbd.getBestConfiguration(hbct);
	}

	/**
	 * Same construction as the background version, including ONE_PLANE as the fallback
	 * S3DProperty.
	 */
	private static BDJHGraphicsConfiguration createHGraphicsDeviceConfiguration(int resX, int resY, int aspectX,
			int aspectY, int initOutputMode, boolean reservePresentationType, boolean setDefault) {
		HGraphicsDevice hgd = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
		HGraphicsConfigTemplate hgct = null;
		if (setDefault) {
			hgct = hgd.getDefaultConfiguration().getConfigTemplate();
		} else {
			hgct = hgd.getCurrentConfiguration().getConfigTemplate();
		}

		S3DProperty prop = null;
		if (initOutputMode == 0) {
			prop = S3DProperty.TWOD_OUTPUT;
			hgct.setPreference(17, S3DProperty.TWOD_OUTPUT, HScreenConfigTemplate.REQUIRED);
		} else if (reservePresentationType == true) {
			prop = (S3DProperty) hgd.getCurrentConfiguration().getConfigTemplate()
					.getPreferenceObject(17);
		} else {
			prop = S3DProperty.ONE_PLANE;
		}

		hgct.setPreference(17, prop, HScreenConfigTemplate.REQUIRED);

		Dimension dimResolution = new Dimension(resX, resY);
		hgct.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, dimResolution, HScreenConfigTemplate.REQUIRED);

		Dimension dimAspect = HDeviceConfigurationHelper.getPixelAspectRatio(resX, resY, aspectX, aspectY);
		hgct.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, dimAspect, HScreenConfigTemplate.REQUIRED);

		return (BDJHGraphicsConfiguration) hgd.getBestConfiguration(hgct);
	}

	/**
	 * Same construction as the background version, except the fallback S3DProperty is TWO_PLANES.
	 */
	private static BDJHVideoConfiguration createHVideoDeviceConfiguration(int resX, int resY, int aspectX, int aspectY,
			int initOutputMode, boolean reservePresentationType, boolean setDefault) {
		HVideoDevice hvd = HScreen.getDefaultHScreen().getDefaultHVideoDevice();
		HVideoConfigTemplate hvct = null;
		if (setDefault) {
			hvct = hvd.getDefaultConfiguration().getConfigTemplate();
		} else {
			hvct = hvd.getCurrentConfiguration().getConfigTemplate();
		}

		S3DProperty prop = null;
		if (initOutputMode == 0) {
			prop = S3DProperty.TWOD_OUTPUT;
		} else if (reservePresentationType == true) {
			prop = (S3DProperty) hvd.getCurrentConfiguration().getConfigTemplate()
					.getPreferenceObject(17);
		} else {
			prop = S3DProperty.TWO_PLANES;
		}

		hvct.setPreference(17, prop, HScreenConfigTemplate.REQUIRED);

		Dimension dimResolution = new Dimension(resX, resY);
		hvct.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, dimResolution, HScreenConfigTemplate.REQUIRED);

		Dimension dimAspect = HDeviceConfigurationHelper.getPixelAspectRatio(resX, resY, aspectX, aspectY);
		hvct.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, dimAspect, HScreenConfigTemplate.REQUIRED);

		return (BDJHVideoConfiguration) hvd.getBestConfiguration(hvct);
	}
}
