/*
 * Assembles an ordered list of image filters for a chosen style number, then wraps it in a
 * FilterGroupChain. One shared builder holds the Context used to open drawables, raw curve
 * resources and asset bitmaps. Image sizes and the source bitmap come from static fields, which
 * callers must set before building the styles that read them. buildFilterChain prepares the shared
 * BeautyState, maps the style number through FilterSwitchTable to one switch branch and appends
 * that branch's filters. addBeautyFilters then appends face and skin passes chosen by the beauty
 * mode, and some branches read the device model or DeviceProfile to change which filters or values
 * go in.
 */
package com.meltavex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.filter.gpuimage.GPUImageNativeLibrary;

import java.util.LinkedList;
import java.util.List;

/**
 * The constructor is private, so instances come only from getInstance, and every chain is built
 * through that one shared object.
 */
public class FilterChainBuilder {

	/**
	 * Marked volatile so that a thread seeing a non-null reference in the unlocked first check of
	 * getInstance also sees a fully constructed builder; the double-checked locking there depends
	 * on this.
	 */
	private static volatile FilterChainBuilder instance;
	private FilterSettings settings;
	private static boolean isEnabled = true;
	private static final String TAG = FilterChainBuilder.class.getSimpleName();

	/**
	 * Taken from the first getInstance call and used for every resource and asset load below;
	 * later calls that pass a different Context do not replace it.
	 */
	public Context context;
	/**
	 * Shared by all callers, and read by the branches that size their passes from it (the staged
	 * parameter style and the SmoothingFilter, SizedStyleFilter and ParameterArrayFilter
	 * branches). They get whatever was last stored here, so these must be set before
	 * buildFilterChain runs.
	 */
	public static int imageWidth;
	public static int imageHeight;
	/** The bitmap being filtered, set with the sizes; the cartoon style measures it. */
	public static Bitmap image;

	/**
	 * A FilterSettings is built from the same Context when the single instance is created.
	 */
	private FilterChainBuilder(Context context) {
		this.context = context;
		settings = new FilterSettings(context);
	}

	/**
	 * The outer null test skips the lock once the instance exists. The inner test, inside the
	 * class lock, stops two threads that both saw null from each creating a builder. The context
	 * argument matters only on the very first successful call.
	 */
	public static FilterChainBuilder getInstance(Context context) {
		if (instance == null) {
			synchronized (FilterChainBuilder.class) {
				if (instance == null) {
					instance = new FilterChainBuilder(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Logs the list size and then each element's simple class name at verbose level. The raw list
	 * is cast to List<ImageFilter>, so each element must be an ImageFilter or the loop throws
	 * ClassCastException.
	 */
	private static void logFilters(final List list) {
		Log.v(TAG, list.size() + "");
		for (final ImageFilter filter : (List<ImageFilter>) list) {
			Log.v(TAG, filter.getClass().getSimpleName());
		}
	}

	/**
	 * beautyMode is a 1-based index into FilterSwitchTable.beautyCases, so it must be at least 1
	 * and no larger than that table's length. Table values 1 to 14 build the full face path, 15
	 * builds a bitmap-only pass, and any other value adds nothing from the switch. For every
	 * value, an ExtraBeautyFilter is appended last when extraPass is set.
	 */
	private void addBeautyFilters(final List list, final int beautyMode) {
		String model = Build.MODEL;
		// The dirty flag is cleared as soon as the beauty passes are rebuilt. extraPass is read
		// once here, so one value governs both the extra ImageFilter in the face path and the
		// ExtraBeautyFilter at the end.
		BeautyState.getInstance().dirty = false;
		final boolean extraPass = BeautyState.getInstance().extraPass;
		// The table maps the beauty mode to the branch below
		switch (FilterSwitchTable.beautyCases[beautyMode - 1]) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14: {
			// Holds the four face-region values handed to FaceBeautyFilter; it is filled from
			// faceRect further down.
			final float[] region = new float[4];
			// face_data is a comma-separated list of floats, and an empty string selects the
			// no-face branch below. hat is stored as a string and parsed with Integer.valueOf, so
			// a value that is not an integer throws NumberFormatException.
			final String faceData = new FacePreferences(this.context).preferences
					.getString("face_data", "");
			final int hat = Integer.valueOf(new FacePreferences(this.context).preferences.getString(
					"hat", "0"));
			// faceRect belongs to the shared BeautyState and is written in place. When face_data
			// is empty it is not touched, so the region below is built from whatever it last held.
			final float[] faceRect = BeautyState.getInstance().faceRect;
			BeautyState.getInstance().context = this.context;
			final FaceBeautyFilter faceBeauty = new FaceBeautyFilter();
			faceBeauty.setMode(0);
			// The mode starts at 0 and becomes 1 only when hat is above 1; the empty-face branch
			// below sets it back to 0.
			if (hat > 1) {
				faceBeauty.setMode(1);
			}
			if (!TextUtils.isEmpty(faceData)) {
				// Each entry is parsed with Float.valueOf into the faceRect slot of the same
				// index, and an entry that is not a number throws NumberFormatException. With
				// fewer entries than slots, the later slots keep their earlier values.
				final String[] split = faceData.split(",");
				for (int i = 0; i < split.length; ++i) {
					if (split[i] != null) {
						faceRect[i] = Float.valueOf(split[i]);
					}
				}
			} else {
				// Without face data the filter runs in mode 0 and gets the bundled drawable bitmap
				// instead of measured face values.
				faceBeauty.setMode(0);
				faceBeauty.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.sylb20px));
			}
			faceBeauty.setOrientation(0);
			// Swaps the two axes and measures from the far edges. For example, faceRect {0.2, 0.3,
			// 0.4, 0.5} gives region {1 - 0.3 - 0.5 = 0.2, 1 - 0.2 - 0.4 = 0.4, 0.5, 0.4}, so the
			// last two values trade places as well.
			region[0] = 1.0f - faceRect[1] - faceRect[3];
			region[1] = 1.0f - faceRect[0] - faceRect[2];
			region[2] = faceRect[3];
			region[3] = faceRect[2];
			faceBeauty.setFaceRegion(region);
			faceBeauty.setLevel(0);
			// The face path adds FaceBeautyFilter, a plain ImageFilter and then
			// BeautyBitmapFilter, and adds a second plain ImageFilter only when extraPass is set.
			list.add(faceBeauty);
			list.add(new ImageFilter());
			final BeautyBitmapFilter beautyBitmap = new BeautyBitmapFilter();
			beautyBitmap.setOrientation(0);
			beautyBitmap.setLevel(0);
			beautyBitmap.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.sylb20px));
			list.add(beautyBitmap);
			if (extraPass) {
				list.add(new ImageFilter());
			}
			break;
		}
		// Bitmap-only path: a BeautyBitmapFilter followed by a plain ImageFilter. It never reads
		// the face preferences or faceRect.
		case 15: {
			final BeautyBitmapFilter beautyBitmap = new BeautyBitmapFilter();
			beautyBitmap.setOrientation(0);
			beautyBitmap.setLevel(0);
			beautyBitmap.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.sylb20px));
			list.add(beautyBitmap);
			list.add(new ImageFilter());
			break;
		}
		default:
			break;
		}
		// Runs after the switch for every table value, including the default, so the extra pass
		// can be the only beauty filter added.
		if (extraPass) {
			final ExtraBeautyFilter extraBeauty = new ExtraBeautyFilter();
			extraBeauty.setMode(1);
			extraBeauty.setLevel(0);
			extraBeauty.setOrientation(0);
			list.add(extraBeauty);
		}
	}

	/**
	 * Puts a DefaultEffectFilter at the current end of the list; the branches that call it do so
	 * first, so it heads their chain.
	 */
	private static void addDefaultEffect(final List list) {
		list.add(new DefaultEffectFilter());
	}

	/**
	 * Each call builds a new list of new filter objects. filterType is a 1-based index into
	 * FilterSwitchTable.filterCases and must lie between 1 and that table's length, or the lookup
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public final FilterChain buildFilterChain(final int filterType) {
		// These three lines only log fixed values; nothing in this method rotates or flips the
		// image.
		Log.v(FilterChainBuilder.TAG, "rotation : 0");
		Log.v(FilterChainBuilder.TAG, "isFlipHorizontal: false");
		Log.v(FilterChainBuilder.TAG, "isFlipVertical: false");
		// Read once so that the device-specific branches below can test it with contains.
		final String model = Build.MODEL;
		// reset comes before prepare, and both run before any branch adds a filter, so
		// addBeautyFilters at the end reads the beauty mode from this freshly prepared state.
		BeautyState.getInstance().reset();
		BeautyState.getInstance().prepare();
		final List list = new LinkedList();
		// The table maps the filter type to the branch below
		switch (FilterSwitchTable.filterCases[filterType - 1]) {
		// The default label is written first but still catches only table values that match no
		// case; such values get a single pass-through ImageFilter.
		default: {
			list.add(new ImageFilter());
			break;
		}
		// When a MixFilter or another two-input filter is given first and second inputs, both are
		// filters already added earlier in the list, and it joins their outputs. Here the
		// saturation output is mixed with the curve blend after the finish, brightness and
		// contrast passes.
		case 1: {
			final FinishFilter finish = new FinishFilter();
			finish.setValue(1.0f);
			list.add(finish);
			final BrightnessFilter brightness = new BrightnessFilter();
			brightness.setValue(0.1333f);
			list.add(brightness);
			final ContrastFilter contrast = new ContrastFilter();
			contrast.setValue(0.93f);
			list.add(contrast);
			final SaturationFilter saturation = new SaturationFilter();
			saturation.setValue(1.2f);
			list.add(saturation);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.hdr_color_curve));
			curve.setValue(0.4f);
			list.add(curve);
			final MixFilter mix = new MixFilter();
			mix.setFirstInput(saturation);
			mix.setSecondInput(curve);
			list.add(mix);
			break;
		}
		// The glow and gradient map are mixed first; brightness, contrast, an overlay texture,
		// saturation and the finish pass then follow in list order.
		case 2: {
			final GlowFilter glow = new GlowFilter();
			glow.setValue(1.2f);
			list.add(glow);
			final ImageFilter gradientMap = FilterFactory.create(this.context, GradientMapFilter.class,
					R.drawable.beamgradientgradientmap, 0.45f);
			list.add(gradientMap);
			final MixFilter mix = new MixFilter();
			mix.setFirstInput(glow);
			mix.setSecondInput(gradientMap);
			list.add(mix);
			final BrightnessFilter brightness = new BrightnessFilter();
			brightness.setValue(-0.0667f);
			list.add(brightness);
			final ContrastFilter contrast = new ContrastFilter();
			contrast.setValue(1.2f);
			list.add(contrast);
			list.add(FilterFactory.create(this.context, OverlayFilter.class,
					R.drawable.beamgradientoverlaymap1));
			final SaturationFilter saturation = new SaturationFilter();
			saturation.setValue(1.3f);
			list.add(saturation);
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// innerMask limits the glow through MaskBlendFilter. That result is mixed with a gradient
		// map, and mix2 mixes the outcome with the curve blend, so each MixFilter builds on the
		// previous one.
		case 3: {
			final GlowFilter glow = new GlowFilter();
			glow.setValue(1.2f);
			list.add(glow);
			final ImageFilter innerMask = FilterFactory.create(this.context, MaskFilter.class,
					R.drawable.innermask);
			list.add(innerMask);
			final MaskBlendFilter maskBlend = new MaskBlendFilter();
			maskBlend.setFirstInput(glow);
			maskBlend.setSecondInput(innerMask);
			list.add(maskBlend);
			final ImageFilter gradientMap = FilterFactory.create(this.context, GradientMapFilter.class,
					R.drawable.dawngradientmap, 0.1f);
			list.add(gradientMap);
			final MixFilter mix = new MixFilter();
			mix.setFirstInput(maskBlend);
			mix.setSecondInput(gradientMap);
			list.add(mix);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.dawn_color_curve));
			curve.setValue(0.3f);
			list.add(curve);
			final MixFilter mix2 = new MixFilter();
			mix2.setFirstInput(mix);
			mix2.setSecondInput(curve);
			list.add(mix2);
			final BrightnessFilter brightness = new BrightnessFilter();
			brightness.setValue(0.2667f);
			list.add(brightness);
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// Same shape as the previous branch, but a plain ImageFilter takes the glow's place, the
		// maps and curve differ, and contrast comes before the finish pass.
		case 4: {
			// The mask blend halves the unmasked image, passed through by base, with its masked copy.
			final ImageFilter base = new ImageFilter();
			list.add(base);
			final ImageFilter innerMask = FilterFactory.create(this.context, MaskFilter.class,
					R.drawable.innermask);
			list.add(innerMask);
			final MaskBlendFilter maskBlend = new MaskBlendFilter();
			maskBlend.setFirstInput(base);
			maskBlend.setSecondInput(innerMask);
			list.add(maskBlend);
			final ImageFilter gradientMap = FilterFactory.create(this.context, GradientMapFilter.class,
					R.drawable.midwaygradientmap, 0.3f);
			list.add(gradientMap);
			final MixFilter mix = new MixFilter();
			mix.setFirstInput(maskBlend);
			mix.setSecondInput(gradientMap);
			list.add(mix);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.midway_color_curve));
			curve.setValue(0.3f);
			list.add(curve);
			final MixFilter mix2 = new MixFilter();
			mix2.setFirstInput(mix);
			mix2.setSecondInput(curve);
			list.add(mix2);
			final BrightnessFilter brightness = new BrightnessFilter();
			brightness.setValue(0.16f);
			list.add(brightness);
			final ContrastFilter contrast = new ContrastFilter();
			contrast.setValue(1.07f);
			list.add(contrast);
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// The glow is built either way but joins the list only when the device model does not
		// contain the listed string. The curve output and gradient map are mixed before two
		// texture-based passes and the finish.
		case 5: {
			final GlowFilter glow = new GlowFilter();
			glow.setValue(1.2f);
			if (!model.contains("HTC S720e")) {
				list.add(glow);
			}
			final BrightnessFilter brightness = new BrightnessFilter();
			brightness.setValue(0.1667f);
			list.add(brightness);
			final CurveFilter curve = new CurveFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.starlight_color_curve));
			list.add(curve);
			final ImageFilter gradientMap = FilterFactory.create(this.context, GradientMapFilter.class,
					R.drawable.starlightgradientmap, 0.2f);
			list.add(gradientMap);
			final MixFilter mix = new MixFilter();
			mix.setFirstInput(curve);
			mix.setSecondInput(gradientMap);
			list.add(mix);
			list.add(FilterFactory.createOverlay(this.context, TextureBlendFilter.class,
					R.drawable.starlightoverlaymap1));
			list.add(FilterFactory.create(this.context, OverlayFilter.class,
					R.drawable.starlightoverlaymap2));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 6: {
			// As in the previous branch, the glow joins the list only on other models. Plain
			// ImageFilter entries sit between stages; mix joins the contrast output with the
			// curve, and mix2 joins that result with the gradient map.
			final GlowFilter glow = new GlowFilter();
			glow.setValue(1.2f);
			if (!model.contains("HTC S720e")) {
				list.add(glow);
			}
			list.add(new ImageFilter());
			final ImageFilter innerMask = FilterFactory.create(this.context, MaskFilter.class,
					R.drawable.innermask);
			list.add(innerMask);
			final MaskBlendFilter maskBlend = new MaskBlendFilter();
			maskBlend.setFirstInput(glow);
			maskBlend.setSecondInput(innerMask);
			list.add(maskBlend);
			final BrightnessFilter brightness = new BrightnessFilter();
			brightness.setValue(0.18f);
			list.add(brightness);
			final ContrastFilter contrast = new ContrastFilter();
			contrast.setValue(1.07f);
			list.add(contrast);
			list.add(new ImageFilter());
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.fleetingtime_color_curve));
			curve.setValue(0.61f);
			list.add(curve);
			final MixFilter mix = new MixFilter();
			mix.setFirstInput(contrast);
			mix.setSecondInput(curve);
			list.add(mix);
			list.add(new ImageFilter());
			final ImageFilter gradientMap = FilterFactory.create(this.context, GradientMapFilter.class,
					R.drawable.fleetingtimegradientmap, 0.2f);
			list.add(gradientMap);
			final MixFilter mix2 = new MixFilter();
			mix2.setFirstInput(mix);
			mix2.setSecondInput(gradientMap);
			list.add(mix2);
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 7: {
			// One lookup from an asset map image followed by the common finish pass; several later
			// branches repeat this lookup-then-finish shape with other map files.
			list.add(FilterFactory.create(this.context, MapLookupFilter.class, "filter/cl_sl_vi_ad_map.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// Mono style: hue map, mono curve, two color maps given 10 and 92 as extra arguments, an
		// overlay and a texture overlay, then the finish pass.
		case 8: {
			list.add(FilterFactory.createOverlay(this.context, HueMapFilter.class,
					"filter/blackwhitestyle_hue3_v10.png"));
			final MonoCurveFilter monoCurve = new MonoCurveFilter();
			monoCurve.setCurve(this.context.getResources().openRawResource(
					R.raw.bws_cc7_v10));
			list.add(monoCurve);
			list.add(FilterFactory.create(this.context, ColorMapFilter.class, "filter/bmapfix.png", 10));
			list.add(FilterFactory.create(this.context, ColorMapFilter.class, "filter/cmap301.png", 92));
			list.add(FilterFactory.create(this.context, OverlayFilter.class, "filter/bws_sb9_10_v10.png"));
			list.add(FilterFactory.create(this.context, TextureOverlayFilter.class, "filter/bws_blackboard.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 9: {
			list.add(FilterFactory.create(this.context, MapLookupFilter.class, "filter/ins_juno_map.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// After the color map and gradient map, two separate curve files are applied one after the
		// other.
		case 10: {
			list.add(FilterFactory.create(this.context, ColorMapFilter.class, "filter/cmap301.png", 21));
			list.add(FilterFactory.createGradient(this.context, GradientMapFilter.class,
					"filter/duskgradientmap1.png"));
			final CurveFilter curve = new CurveFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.dusk_cc25_0122));
			list.add(curve);
			final CurveFilter curve2 = new CurveFilter();
			curve2.setCurve(this.context.getResources().openRawResource(
					R.raw.dusk_cc28_0122));
			list.add(curve2);
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// FilterFactory.create also accepts several asset paths; here four go to one
		// MaypairFilter, followed by the finish pass.
		case 11: {
			list.add(FilterFactory.create(this.context, MaypairFilter.class,
					"filter/ins_maypair_glowfield.png",
					"filter/ins_maypair_overlaymap100.png",
					"filter/ins_maypair_coloroverlay.png",
					"filter/ins_maypair_colorgradient.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 12: {
			list.add(FilterFactory.create(this.context, ValenciaFilter.class,
					"filter/valenciamap.png",
					"filter/valenciagradientmap.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 13: {
			list.add(FilterFactory.create(this.context, MapLookupFilter.class,
					"filter/cl_sl_vi_perpetua_map.png"));
			list.add(FilterFactory.create(this.context, PerpetuaOverlayFilter.class,
					"filter/cl_sl_vi_perpetua_overlay_map.png",
					"filter/ins_vignette_map.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 14: {
			list.add(FilterFactory.create(this.context, MapLookupFilter.class,
					"filter/cl_sl_vi_ld_map.png"));
			list.add(FilterFactory.create(this.context, VignetteFilter.class,
					"filter/ins_vignette_map.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 15: {
			list.add(FilterFactory.create(this.context, MapLookupFilter.class, "filter/cl_sl_vi_map.png"));
			list.add(FilterFactory.create(this.context, VignetteFilter.class,
					"filter/ins_vignette_map.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// SutroFilter gets five asset paths in one call, followed by the finish pass.
		case 16: {
			list.add(FilterFactory.create(this.context, SutroFilter.class,
					"filter/vignettemap.png", "filter/sutrometal.png",
					"filter/softlight.png",
					"filter/sutroedgeburn.png", "filter/sutrocurves.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 17: {
			list.add(FilterFactory.create(this.context, MapLookupFilter.class, "filter/cl_sl_vi_cr_map.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 18: {
			list.add(FilterFactory.create(this.context, MapLookupFilter.class,
					"filter/ins_reyes_map.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 19: {
			list.add(FilterFactory.create(this.context, MapLookupFilter.class, "filter/linhofmap.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 20: {
			list.add(FilterFactory.create(this.context, MapLookupFilter.class,
					"filter/ins_lark_map.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 21: {
			list.add(FilterFactory.create(this.context, HudsonFilter.class,
					"filter/hudsonbackground1.png",
					"filter/overlaymap1.png", "filter/hudsonmap1.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 22: {
			list.add(FilterFactory.create(this.context, MapLookupFilter.class,
					"filter/city_light_map.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// This style has no finish pass; a curve, gamma at 1.14 and a texture blend created with
		// 1.0 end the chain.
		case 23: {
			final CurveFilter curve = new CurveFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.mojito_cc_0122));
			list.add(curve);
			final GammaFilter gamma = new GammaFilter();
			gamma.setValue(1.14f);
			list.add(gamma);
			list.add(FilterFactory.create(this.context, TextureBlendFilter.class,
					"filter/mojito_sl_0122.png", 1.0f));
			break;
		}
		case 24: {
			// Needs the static image to be non-null, or getWidth throws NullPointerException.
			// Width and height come from that bitmap, not from imageWidth and imageHeight.
			final int width = FilterChainBuilder.image.getWidth();
			final int height = FilterChainBuilder.image.getHeight();
			// The threshold below divides this average by 255, mapping a 0–255 value to 0–1; for
			// example, an average of 102 gives a threshold of 0.4.
			final float avgBrightness = GPUImageNativeLibrary
					.GetAvgBrightness(FilterChainBuilder.image);
			// base passes the image through unchanged so that combine can pair it with the result
			// of the two blur passes and the smoothing filter.
			final ImageFilter base = new ImageFilter();
			list.add(base);
			list.add(new ImageFilter());
			list.add(new BlurPassFilter(width, height, 0));
			list.add(new BlurPassFilter(width, height, 1));
			final SmoothingFilter smoothing = new SmoothingFilter(width, height, 1.5f, 20.0f);
			list.add(smoothing);
			final CombineFilter combine = new CombineFilter((byte) 0);
			combine.setFirstInput(base);
			combine.setSecondInput(smoothing);
			list.add(combine);
			list.add(new ImageFilter());
			final ThresholdFilter threshold = new ThresholdFilter(avgBrightness / 255.0f);
			list.add(threshold);
			// The cartoon pass takes combine as its first input and the threshold as its second,
			// plus a drawable bitmap. A saturation adjust at 0.2 and two curves follow it.
			final CartoonFilter cartoon = new CartoonFilter(width, height);
			cartoon.setFirstInput(combine);
			cartoon.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.cartoon_cloud_small_reverse));
			cartoon.setSecondInput(threshold);
			list.add(cartoon);
			final SaturationAdjustFilter saturationAdjust = new SaturationAdjustFilter();
			saturationAdjust.setValue(0.2f);
			list.add(saturationAdjust);
			final CurveFilter curve = new CurveFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.cartoon_curve1));
			list.add(curve);
			final CurveFilter curve2 = new CurveFilter();
			curve2.setCurve(this.context.getResources().openRawResource(
					R.raw.cartoon_curve2));
			list.add(curve2);
			break;
		}
		// A curve, hue rotation by -31, gamma 1.61 and warmth 36 run first. base then marks the
		// output that feeds ColorBalanceFilter, which gets nine integer values and three map
		// bitmaps decoded from drawables.
		case 25: {
			final CurveFilter curve = new CurveFilter();
			curve.setCurve(this.context.getResources()
					.openRawResource(R.raw.cp_curve2));
			list.add(curve);
			list.add(new HueRotateFilter(-31.0f));
			list.add(new GammaFilter(1.61f));
			list.add(new WarmthFilter(36.0f));
			final ImageFilter base = new ImageFilter();
			list.add(base);
			final ColorBalanceFilter colorBalance = new ColorBalanceFilter(3, 2, 3, 16, -4, -16, 9, 5, -4);
			colorBalance.setFirstInput(base);
			colorBalance.setBitmaps(BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.cb_mapb0), BitmapFactory.decodeResource(
					this.context.getResources(), R.drawable.cb_map_1),
					BitmapFactory.decodeResource(
							this.context.getResources(), R.drawable.cb_mapb2));
			list.add(colorBalance);
			final SaturationAdjustFilter saturationAdjust = new SaturationAdjustFilter();
			saturationAdjust.setValue(0.05f);
			list.add(saturationAdjust);
			list.add(FilterFactory.create(this.context, ColorMapFilter.class, "filter/bmapfix.png", 6));
			list.add(FilterFactory.create(this.context, ColorMapFilter.class, "filter/cmap301.png", 86));
			final CurveFilter curve2 = new CurveFilter();
			curve2.setCurve(this.context.getResources().openRawResource(
					R.raw.cp_curve3));
			list.add(curve2);
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// No finish pass: two color maps with -10 and 13, then three curves in sequence.
		case 26: {
			list.add(FilterFactory.create(this.context, ColorMapFilter.class, "filter/bmapfix.png", -10));
			list.add(FilterFactory.create(this.context, ColorMapFilter.class, "filter/cmap301.png", 13));
			final CurveFilter curve = new CurveFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.mm_curve1));
			list.add(curve);
			final CurveFilter curve2 = new CurveFilter();
			curve2.setCurve(this.context.getResources().openRawResource(
					R.raw.mm_curve4));
			list.add(curve2);
			final CurveFilter curve3 = new CurveFilter();
			curve3.setCurve(this.context.getResources().openRawResource(
					R.raw.mm_curve5));
			list.add(curve3);
			break;
		}
		// Desaturates first; the curves here are opened through RawResources.open rather than
		// getResources().openRawResource.
		case 27: {
			list.add(new DesaturateFilter());
			list.add(FilterFactory.create(this.context, ColorMapFilter.class, "filter/cmap301.png", 70));
			final CurveFilter curve = new CurveFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.hcg_curve2b));
			list.add(curve);
			final CurveFilter curve2 = new CurveFilter();
			curve2.setCurve(RawResources.open(this.context, R.raw.hcg_curve3b));
			list.add(curve2);
			list.add(FilterFactory.create(this.context, TextureBlendFilter.class,
					"filter/hcg_noise1.png", 1.0f));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// EarlybirdFilter gets five asset paths, followed by the finish pass.
		case 28: {
			list.add(FilterFactory.create(this.context, EarlybirdFilter.class,
					"filter/earlybirdcurves.png",
					"filter/earlybirdoverlaymap.png",
					"filter/vignettemap.png", "filter/earlybirdblowout.png",
					"filter/earlybirdmap.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 29: {
			list.add(FilterFactory.create(this.context, MapLookupFilter.class, "filter/elegant_map.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// Two texture blends from createOverlay alternate with curve blends set to 1.0, before
		// vibrance at 0.04, an overlay and the finish pass.
		case 30: {
			list.add(FilterFactory.createOverlay(this.context, TextureBlendFilter.class,
					R.drawable.timemachine_innermask1_70_12_11));
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.timemachine_color_curve19_12_11));
			curve.setValue(1.0f);
			list.add(curve);
			list.add(FilterFactory.createOverlay(this.context, TextureBlendFilter.class,
					R.drawable.timemachine_innermask2_12_11));
			final CurveBlendFilter curve2 = new CurveBlendFilter();
			curve2.setCurve(this.context.getResources().openRawResource(
					R.raw.timemachine_color_curve17_12_11));
			curve2.setValue(1.0f);
			list.add(curve2);
			final VibranceFilter vibranceFilter = new VibranceFilter();
			vibranceFilter.setValue(0.04f);
			list.add(vibranceFilter);
			list.add(FilterFactory.create(this.context, OverlayFilter.class,
					R.drawable.timemachine_innermask3_80_4_29));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// Three curve blends at 1.0 follow the texture overlay; the finish pass here uses 0.5
		// instead of the 0.4 most other branches use.
		case 31: {
			list.add(FilterFactory.create(this.context, TextureOverlayFilter.class,
					"filter/years_innermask60.png"));
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.years_color_curve15_12_11));
			curve.setValue(1.0f);
			list.add(curve);
			final CurveBlendFilter curve2 = new CurveBlendFilter();
			curve2.setCurve(this.context.getResources().openRawResource(
					R.raw.years_color_curve15c_12_11));
			curve2.setValue(1.0f);
			list.add(curve2);
			final CurveBlendFilter curve3 = new CurveBlendFilter();
			curve3.setCurve(this.context.getResources().openRawResource(
					R.raw.years_color_curve14_12_11));
			curve3.setValue(1.0f);
			list.add(curve3);
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.5f);
			list.add(finish);
			break;
		}
		// Desaturates first, so the mono curve, brightness 0.05 and contrast 1.36 act on a grey
		// image.
		case 32: {
			list.add(new DesaturateFilter());
			final MonoCurveFilter monoCurve = new MonoCurveFilter();
			monoCurve.setCurve(this.context
					.getResources()
					.openRawResource(R.raw.blackwhitestyle_color_curve));
			list.add(monoCurve);
			final BrightnessFilter brightness = new BrightnessFilter();
			brightness.setValue(0.05f);
			list.add(brightness);
			final ContrastFilter contrast = new ContrastFilter();
			contrast.setValue(1.36f);
			list.add(contrast);
			list.add(FilterFactory.create(this.context, OverlayFilter.class,
					R.drawable.blackwhitestyleoverlaymap1));
			list.add(FilterFactory.create(this.context, TextureOverlayFilter.class,
					R.drawable.blackwhitestyleoverlaymap2));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 33: {
			list.add(FilterFactory.create(this.context, LomoFilter.class,
					"filter/lomomap.png", "filter/vignette_lomomap.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 34: {
			list.add(FilterFactory.create(this.context, HefeFilter.class, "filter/edgeburn.png",
					"filter/hefemap9.png", "filter/hefegradientmap.png",
					"filter/hefesoftlight.png",
					"filter/hefemetal256.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		case 35: {
			list.add(FilterFactory.create(this.context, RiseFilter.class,
					"filter/blackboard256.png", "filter/overlaymap1.png",
					"filter/risemap.png"));
			final FinishFilter finish = new FinishFilter();
			finish.setValue(0.4f);
			list.add(finish);
			break;
		}
		// The same RiseFilter as the branch above, but a color map at -10 takes the place of the
		// finish pass.
		case 36: {
			list.add(FilterFactory.create(this.context, RiseFilter.class,
					"filter/blackboard256.png", "filter/overlaymap1.png",
					"filter/risemap.png"));
			list.add(FilterFactory.create(this.context, ColorMapFilter.class, "filter/bmapfix.png", -10));
			break;
		}
		// Needs imageWidth and imageHeight set beforehand. base feeds the fixed-mode color map,
		// and after a pass-through the three stage filters run in order. ParameterCombineFilter
		// then joins the color map output with the third stage, plus a parameter image from
		// assets.
		case 37: {
			final int imageWidth = FilterChainBuilder.imageWidth;
			final int imageHeight = FilterChainBuilder.imageHeight;
			final ImageFilter base = new ImageFilter();
			list.add(base);
			final ColorMapFilter colorMap = new ColorMapFilter();
			colorMap.setFirstInput(base);
			colorMap.setBitmap(AssetBitmaps.load(this.context, "filter/bmapfix.png"));
			colorMap.setMode(MapMode.FIXED);
			list.add(colorMap);
			list.add(new ImageFilter());
			list.add(new FirstStageFilter(imageWidth, imageHeight));
			list.add(new SecondStageFilter(imageWidth, imageHeight));
			final ThirdStageFilter thirdStage = new ThirdStageFilter(imageWidth, imageHeight);
			list.add(thirdStage);
			final ParameterCombineFilter parameterCombine = new ParameterCombineFilter(imageWidth, imageHeight);
			parameterCombine.setFirstInput(colorMap);
			parameterCombine.setSecondInput(thirdStage);
			parameterCombine.setSecondBitmap(AssetBitmaps.load(this.context, "filter/paraarray.png"));
			list.add(parameterCombine);
			break;
		}
		// Each of the next several branches adds one filter; the smoothing, sized-style and
		// parameter-array ones take their size from the static imageWidth and imageHeight.
		case 38: {
			list.add(new PlainStyleFilter());
			break;
		}
		case 39: {
			list.add(new SmoothingFilter(FilterChainBuilder.imageWidth,
					FilterChainBuilder.imageHeight, 1.0f, 15.0f));
			break;
		}
		case 40: {
			list.add(new SizedStyleFilter(FilterChainBuilder.imageWidth,
					FilterChainBuilder.imageHeight));
			break;
		}
		case 41: {
			list.add(new FixedStyleFilter());
			break;
		}
		case 42: {
			final ParameterArrayFilter parameterArray = new ParameterArrayFilter(FilterChainBuilder.imageWidth,
					FilterChainBuilder.imageHeight);
			parameterArray.setBitmap(AssetBitmaps.load(this.context, "filter/paraarray.png"));
			list.add(parameterArray);
			break;
		}
		case 43: {
			list.add(new BasicStyleFilter());
			break;
		}
		case 44: {
			list.add(new FlagStyleFilter((byte) 0));
			break;
		}
		// Begins with addDefaultEffect, then layers curve blends loaded through RawResources.open
		// with values of 0.5 and 1.0.
		case 45: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r001c9b));
			curve.setValue(0.5f);
			list.add(curve);
			final CurveBlendFilter curve2 = new CurveBlendFilter();
			curve2.setCurve(RawResources.open(this.context, R.raw.r001c10b));
			curve2.setValue(1.0f);
			list.add(curve2);
			break;
		}
		case 46: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r101c8b));
			curve.setValue(1.0f);
			list.add(curve);
			break;
		}
		// On a device model containing the listed string, a SaturationAdjustFilter at 0.1 is used
		// alone. On other models a NaturalSaturationFilter with 30 and an asset table goes first,
		// and the same adjust filter follows at 0.05; it is created before the test so both paths
		// share it.
		case 47: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r201c1b));
			curve.setValue(1.0f);
			list.add(curve);
			final SaturationAdjustFilter saturationAdjust = new SaturationAdjustFilter();
			if (model.contains("MI 3")) {
				saturationAdjust.setValue(0.1f);
				list.add(saturationAdjust);
			} else {
				final NaturalSaturationFilter naturalSaturation = new NaturalSaturationFilter(30);
				naturalSaturation.setBitmap(AssetBitmaps.load(this.context, "filter/naturalsaturationtableb.png"));
				list.add(naturalSaturation);
				saturationAdjust.setValue(0.05f);
				list.add(saturationAdjust);
			}
			final CurveBlendFilter curve2 = new CurveBlendFilter();
			curve2.setCurve(RawResources.open(this.context, R.raw.r201c2b));
			curve2.setValue(1.0f);
			list.add(curve2);
			break;
		}
		// Same device split as the branch above, placed between two curve blends, with a third
		// curve blend at the end.
		case 48: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r301c1b));
			curve.setValue(1.0f);
			list.add(curve);
			final SaturationAdjustFilter saturationAdjust = new SaturationAdjustFilter();
			if (model.contains("MI 3")) {
				saturationAdjust.setValue(0.1f);
				list.add(saturationAdjust);
			} else {
				final NaturalSaturationFilter naturalSaturation = new NaturalSaturationFilter(30);
				naturalSaturation.setBitmap(AssetBitmaps.load(this.context, "filter/naturalsaturationtableb.png"));
				list.add(naturalSaturation);
				saturationAdjust.setValue(0.05f);
				list.add(saturationAdjust);
			}
			final CurveBlendFilter curve2 = new CurveBlendFilter();
			curve2.setCurve(RawResources.open(this.context, R.raw.r301c2b));
			curve2.setValue(1.0f);
			list.add(curve2);
			final CurveBlendFilter curve3 = new CurveBlendFilter();
			curve3.setCurve(RawResources.open(this.context, R.raw.r301c3b));
			curve3.setValue(1.0f);
			list.add(curve3);
			break;
		}
		case 49: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r401c6b));
			curve.setValue(0.5f);
			list.add(curve);
			break;
		}
		case 50: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r501c7b));
			curve.setValue(1.0f);
			list.add(curve);
			break;
		}
		// On the listed model a SaturationAdjustFilter at -0.4 replaces the
		// NaturalSaturationFilter at -50. A desaturate pass and a curve blend at 0.5 follow either
		// way.
		case 51: {
			addDefaultEffect(list);
			if (model.contains("MI 3")) {
				final SaturationAdjustFilter saturationAdjust = new SaturationAdjustFilter(-0.4f);
				list.add(saturationAdjust);
			} else {
				final NaturalSaturationFilter naturalSaturation = new NaturalSaturationFilter(-50);
				naturalSaturation.setBitmap(AssetBitmaps.load(this.context, "filter/naturalsaturationtableb.png"));
				list.add(naturalSaturation);
			}
			list.add(new DesaturateFilter());
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r901c5b));
			curve.setValue(0.5f);
			list.add(curve);
			break;
		}
		// Same split, with -0.27 or -30, and without the desaturate pass.
		case 52: {
			addDefaultEffect(list);
			if (model.contains("MI 3")) {
				final SaturationAdjustFilter saturationAdjust = new SaturationAdjustFilter(-0.27f);
				list.add(saturationAdjust);
			} else {
				final NaturalSaturationFilter naturalSaturation = new NaturalSaturationFilter(-30);
				naturalSaturation.setBitmap(AssetBitmaps.load(this.context, "filter/naturalsaturationtableb.png"));
				list.add(naturalSaturation);
			}
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r102c8b));
			curve.setValue(0.5f);
			list.add(curve);
			break;
		}
		// The TextureOverlayFilter is built directly with an asset bitmap and 0.3, while the
		// TextureBlendFilter, also with 0.3, comes from the factory.
		case 53: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r202c3b));
			curve.setValue(1.0f);
			list.add(curve);
			final TextureOverlayFilter textureOverlay = new TextureOverlayFilter();
			textureOverlay.setBitmap(AssetBitmaps.load(this.context, "filter/r202cf1.png"));
			textureOverlay.setValue(0.3f);
			list.add(textureOverlay);
			list.add(FilterFactory.create(this.context, TextureBlendFilter.class,
					"filter/r202cf2.png", 0.3f));
			break;
		}
		case 54: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r302c6b));
			curve.setValue(0.5f);
			list.add(curve);
			break;
		}
		case 55: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r402c4b));
			curve.setValue(1.0f);
			list.add(curve);
			list.add(FilterFactory.create(this.context, TextureOverlayFilter.class, "filter/r402cf2.png"));
			list.add(FilterFactory.create(this.context, TextureOverlayFilter.class,
					"filter/r402cf2c.png"));
			// This MixFilter comes from the factory with an asset image instead of being wired to
			// two earlier filters.
			list.add(FilterFactory.create(this.context, MixFilter.class, "filter/r402gf1.png"));
			break;
		}
		case 56: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(RawResources.open(this.context, R.raw.r303c1b));
			curve.setValue(1.0f);
			list.add(curve);
			break;
		}
		case 57: {
			final DecorationFilter decoration = new DecorationFilter();
			// Math.random() is in [0, 1), so multiplying by 3 and truncating gives 0, 1 or 2; for
			// example, 0.7 gives 2.1 and then 2. Exactly one of the three tests below sets the
			// decoration bitmap.
			final int random = (int) (Math.random() * 3.0);
			if (random == 0) {
				decoration.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.c1d01));
			}
			if (random == 1) {
				decoration.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.c1d02));
			}
			if (random == 2) {
				decoration.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.c1d03));
			}
			list.add(decoration);
			break;
		}
		case 58: {
			final DecorationFilter decoration = new DecorationFilter();
			// Same random pick among three decorations, using the second set of drawables.
			final int random = (int) (Math.random() * 3.0);
			if (random == 0) {
				decoration.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.c2d01));
			}
			if (random == 1) {
				decoration.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.c2d02));
			}
			if (random == 2) {
				decoration.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.c2d03));
			}
			list.add(decoration);
			break;
		}
		case 59: {
			final DecorationFilter decoration = new DecorationFilter();
			// Same random pick, using the third set of drawables.
			final int random = (int) (Math.random() * 3.0);
			if (random == 0) {
				decoration.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.c3d01));
			}
			if (random == 1) {
				decoration.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.c3d02));
			}
			if (random == 2) {
				decoration.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.c3d03));
			}
			list.add(decoration);
			break;
		}
		// Only a pass-through, the same as the default branch.
		case 60: {
			list.add(new ImageFilter());
			break;
		}
		// Default effect and one curve blend, then brightness and contrast given through their
		// constructors, with no device check.
		case 61: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.vue_l2));
			curve.setValue(1.0f);
			list.add(curve);
			list.add(new BrightnessFilter(0.06f));
			list.add(new ContrastFilter(1.16f));
			break;
		}
		case 62: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.vue_v1));
			curve.setValue(1.0f);
			list.add(curve);
			final BrightnessFilter brightness = new BrightnessFilter(0.07f);
			list.add(brightness);
			list.add(new ContrastFilter(1.16f));
			// The filters are already in the list when their values change here; the list holds
			// references, so later setValue calls still take effect. DeviceProfile.update() is
			// called before isLimited. Limited devices keep brightness 0.07 and get a curve value
			// of 0.2, while others get brightness 0 and curve 1.0.
			DeviceProfile.update();
			if (DeviceProfile.isLimited()) {
				curve.setValue(0.2f);
				break;
			}
			brightness.setValue(0.0f);
			curve.setValue(1.0f);
			break;
		}
		case 63: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.vue_r1));
			list.add(curve);
			final BrightnessFilter brightness = new BrightnessFilter(0.09f);
			list.add(brightness);
			list.add(new ContrastFilter(1.08f));
			// The curve is added without a value. Limited devices get curve 0.2 and brightness
			// 0.01; others get curve 1.0 and keep brightness at 0.09.
			DeviceProfile.update();
			if (DeviceProfile.isLimited()) {
				curve.setValue(0.2f);
				brightness.setValue(0.01f);
				break;
			}
			curve.setValue(1.0f);
			break;
		}
		case 64: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.vue_f2));
			curve.setValue(1.0f);
			list.add(curve);
			list.add(new BrightnessFilter(0.06f));
			list.add(new ContrastFilter(1.1f));
			break;
		}
		case 65: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.vue_s1));
			list.add(curve);
			final BrightnessFilter brightness = new BrightnessFilter(0.06f);
			list.add(brightness);
			list.add(new ContrastFilter(1.176f));
			// Same device rule as above, starting from brightness 0.06 and contrast 1.176.
			DeviceProfile.update();
			if (DeviceProfile.isLimited()) {
				curve.setValue(0.2f);
				brightness.setValue(0.01f);
				break;
			}
			curve.setValue(1.0f);
			break;
		}
		case 66: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.vue_k1));
			curve.setValue(1.0f);
			list.add(curve);
			break;
		}
		case 67: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.vue_f1_0));
			curve.setValue(1.0f);
			list.add(curve);
			final CurveBlendFilter curve2 = new CurveBlendFilter();
			curve2.setCurve(this.context.getResources().openRawResource(
					R.raw.vue_f1_1));
			// Only the second curve depends on DeviceProfile here, and its value is chosen before
			// it is added.
			DeviceProfile.update();
			if (DeviceProfile.isLimited()) {
				curve2.setValue(0.2f);
			} else {
				curve2.setValue(1.0f);
			}
			list.add(curve2);
			break;
		}
		case 68: {
			addDefaultEffect(list);
			// A NaturalSaturationFilter at -100 and a SaturationFilter at 0.0 come before the
			// curve, brightness and contrast.
			final NaturalSaturationFilter naturalSaturation = new NaturalSaturationFilter(-100);
			naturalSaturation.setBitmap(AssetBitmaps.load(this.context, "filter/naturalsaturationtable.png"));
			list.add(naturalSaturation);
			final SaturationFilter saturation = new SaturationFilter(0.0f);
			list.add(saturation);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.vue_b2));
			curve.setValue(1.0f);
			list.add(curve);
			list.add(new BrightnessFilter(0.06f));
			list.add(new ContrastFilter(1.135f));
			break;
		}
		case 69: {
			addDefaultEffect(list);
			final NaturalSaturationFilter naturalSaturation = new NaturalSaturationFilter(-50);
			naturalSaturation.setBitmap(AssetBitmaps.load(this.context, "filter/naturalsaturationtable.png"));
			list.add(naturalSaturation);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.vue_b1));
			curve.setValue(1.0f);
			list.add(curve);
			break;
		}
		case 70: {
			addDefaultEffect(list);
			// Three SelectiveColorFilter passes, each with its integer arguments in the given
			// order.
			list.add(new SelectiveColorFilter(9, -100, -100, 100, 100));
			list.add(new SelectiveColorFilter(8, -33, 76, 61, -22));
			list.add(new SelectiveColorFilter(7, -100, 100, 99, 100));
			break;
		}
		case 71: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.vue_l1));
			list.add(curve);
			final BrightnessFilter brightness = new BrightnessFilter(0.047f);
			list.add(brightness);
			list.add(new ContrastFilter(1.294f));
			DeviceProfile.update();
			if (DeviceProfile.isLimited()) {
				curve.setValue(0.2f);
				brightness.setValue(0.01f);
				break;
			}
			curve.setValue(1.0f);
			break;
		}
		case 72: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.lolita));
			curve.setValue(1.0f);
			list.add(curve);
			list.add(new BrightnessFilter(0.0733f));
			list.add(new ContrastFilter(0.93f));
			// The color balance bitmaps here come from assets, whereas the earlier color balance
			// branch decodes drawables.
			final ColorBalanceFilter colorBalance = new ColorBalanceFilter(0, 0, 0, 4, -18, 1, 2, 0, 4);
			colorBalance.setBitmaps(AssetBitmaps.load(this.context, "filter/cb_mapb0.png"), AssetBitmaps.load(this.context,
					"filter/cb_map_1.png"), AssetBitmaps.load(this.context,
					"filter/cb_mapb2.png"));
			list.add(colorBalance);
			break;
		}
		case 73: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.nature));
			curve.setValue(1.0f);
			list.add(curve);
			list.add(new BrightnessFilter(0.0733f));
			list.add(new ContrastFilter(1.194f));
			final ColorBalanceFilter colorBalance = new ColorBalanceFilter(0, 0, 0, 4, -18, 1, 2, 0, 4);
			colorBalance.setBitmaps(AssetBitmaps.load(this.context, "filter/cb_mapb0.png"), AssetBitmaps.load(this.context,
					"filter/cb_map_1.png"), AssetBitmaps.load(this.context,
					"filter/cb_mapb2.png"));
			list.add(colorBalance);
			break;
		}
		case 74: {
			addDefaultEffect(list);
			list.add(new SelectiveColorFilter(7, -100, 100, 99, 100));
			list.add(new SelectiveColorFilter(8, 92, -84, -100, 91));
			list.add(new SelectiveColorFilter(9, -100, 100, 0, 100));
			break;
		}
		case 75: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources()
					.openRawResource(R.raw.young));
			curve.setValue(1.0f);
			list.add(curve);
			list.add(new BrightnessFilter(0.053f));
			list.add(new ContrastFilter(1.088f));
			break;
		}
		case 76: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.applemint));
			curve.setValue(1.0f);
			list.add(curve);
			list.add(new SelectiveColorFilter(9, 10, 0, -10, 23));
			list.add(new SelectiveColorFilter(8, -4, 3, -4, -6));
			list.add(new SelectiveColorFilter(7, 10, 3, -9, -3));
			final ColorBalanceFilter colorBalance = new ColorBalanceFilter(-7, -10, 14, -21, -14, 5, -15, 5, 5);
			colorBalance.setBitmaps(AssetBitmaps.load(this.context, "filter/cb_mapb0.png"), AssetBitmaps.load(this.context,
					"filter/cb_map_1.png"), AssetBitmaps.load(this.context,
					"filter/cb_mapb2.png"));
			list.add(colorBalance);
			break;
		}
		case 77: {
			addDefaultEffect(list);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.everyday));
			curve.setValue(1.0f);
			list.add(curve);
			list.add(new BrightnessFilter(0.067f));
			list.add(new ContrastFilter(1.088f));
			final NaturalSaturationFilter naturalSaturation = new NaturalSaturationFilter(70);
			naturalSaturation.setBitmap(AssetBitmaps.load(this.context, "filter/naturalsaturationtable.png"));
			list.add(naturalSaturation);
			break;
		}
		case 78: {
			addDefaultEffect(list);
			// Color balance and natural saturation at -25 come before the curve here, where other
			// branches put the curve first.
			final ColorBalanceFilter colorBalance = new ColorBalanceFilter(5, -2, -8, 10, -15, -9, 9, -5, -11);
			colorBalance.setBitmaps(AssetBitmaps.load(this.context, "filter/cb_mapb0.png"), AssetBitmaps.load(this.context,
					"filter/cb_map_1.png"), AssetBitmaps.load(this.context,
					"filter/cb_mapb2.png"));
			list.add(colorBalance);
			final NaturalSaturationFilter naturalSaturation = new NaturalSaturationFilter(-25);
			naturalSaturation.setBitmap(AssetBitmaps.load(this.context, "filter/naturalsaturationtable.png"));
			list.add(naturalSaturation);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.elegance));
			curve.setValue(1.0f);
			list.add(curve);
			break;
		}
		case 79: {
			addDefaultEffect(list);
			list.add(new SaturationFilter(0.2f));
			final TextureBlendFilter textureBlend = new TextureBlendFilter((byte) 0);
			// The texture bitmap is decoded from a raw resource with BitmapFactory.decodeResource.
			textureBlend.setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
					R.raw.r902_cf));
			list.add(textureBlend);
			final CurveBlendFilter curve = new CurveBlendFilter();
			curve.setCurve(this.context.getResources().openRawResource(
					R.raw.r902));
			curve.setValue(1.0f);
			list.add(curve);
			break;
		}
		}
		// Beauty filters go in after the style's filters, using the beauty mode from the shared
		// state prepared at the start.
		addBeautyFilters(list, BeautyState.getInstance().getBeautyMode());
		final FilterGroupChain chain = new FilterGroupChain(list);
		// Logging runs after the chain is built, so it records the full list the chain was given,
		// beauty filters included.
		logFilters(list);
		return chain;
	}
}
