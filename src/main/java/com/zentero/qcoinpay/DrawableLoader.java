/*
 * Builds Android drawables from image bytes held in static data classes, scales them from a 240
 * dpi base to the screen density, and reuses them through a shared memory cache. Call getInstance
 * first: it creates the single loader, reads the screen density from the first Activity and
 * attaches the cache. On a cache miss, getDrawable calls loadDrawable, which gets a bitmap from
 * decodeBitmap by file name and wraps it as a nine-patch or a plain drawable. The set methods hand
 * these drawables to views and log exceptions instead of throwing them.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.zentero.framework.LogUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 从内置的图片数据加载 drawable 资源,包括:
 *   1. 对9-patch 图片的加载与像素点拉伸控制.
 *   2. 按屏幕密度对图片进行缩放(图片数据以 240dpi 为基准).
 */
public final class DrawableLoader
{

    /**
     * Density in dpi of the display read by the constructor. decodeBitmap uses it as the target
     * density; it is 0 until a loader has been built.
     */
    private static int   screenDensity;

    /**
     * Every branch of the density switch assigns it, so after the first construction it is
     * non-empty and later constructors skip the display query.
     */
    private static String     iconFolder;

	/**
	 * Context from the Activity first passed to getInstance. Later calls keep the existing loader,
	 * so this context supplies the Resources for every drawable built.
	 */
	private Context context;
	public static DrawableLoader instance;
	
	/**
	 * Shares DrawableCache.instance. While it is null, getDrawable decodes on every call and
	 * caches nothing.
	 */
	public static DrawableCache cache;

	private DrawableLoader(Context context)
	{
		this.context = context;
        if(TextUtils.isEmpty(iconFolder))
	    {
            // The cast on the next line needs an Activity, because the metrics come from its
            // window manager's default display.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenDensity = dm.densityDpi;
            // For example, a 160 dpi display maps to icon-mdpi, while 480 dpi falls to the default
            // and gets icon.
            switch(screenDensity) {
                case DisplayMetrics.DENSITY_LOW:
                    iconFolder = "icon-ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM :
                    iconFolder = "icon-mdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH :
                    iconFolder = "icon";
                    break;
                case DisplayMetrics.DENSITY_XHIGH :
                    iconFolder = "icon-xdpi";
                    break;
                default:
                    iconFolder = "icon";
            }
	    }
	}

	/**
	 * Read an integer in little-endian order.
	 */
	private static int readIntLe(byte[] ary, int off)
	{
		// The byte at off is the least significant, so bytes 0x10, 0, 0, 0 give 16. Masking with
		// 0xff stops negative bytes from sign-extending into the higher bits.
		return (ary[off + 3] & 0xff) << 24 | (ary[off + 2] & 0xff) << 16 | (ary[off + 1] & 0xff) << 8 | (ary[off + 0] & 0xff);
	}
		
	/**
	 * Returns null for an empty name. Any name containing ".9" takes the nine-patch path; every
	 * other name becomes a BitmapDrawable.
	 */
	private static Drawable loadDrawable(Context context, String fileName)
	{
		Drawable dab = null;
		if(TextUtils.isEmpty(fileName))
			return null;
	    Bitmap bitmap = decodeBitmap(fileName);
	    //9 patch
	    if(fileName.contains(".9"))
	    {
			// The chunk is the nine-patch metadata BitmapFactory keeps for compiled nine-patch
			// PNGs. Its little-endian ints at offsets 12, 16, 20 and 24 are the left, right, top
			// and bottom padding, which become the drawable's content padding.
			byte[] bytes = bitmap.getNinePatchChunk();
			Rect rect = new Rect();
			rect.left = readIntLe(bytes, 12);
			rect.right = readIntLe(bytes, 16);
			rect.top = readIntLe(bytes, 20);
			rect.bottom = readIntLe(bytes, 24);
	    	
	    	dab = new NinePatchDrawable(context.getResources(), bitmap, bytes,
					rect, null);
	    }
	    //normal
	    else
	    {
	    	dab = new BitmapDrawable(context.getResources(), bitmap);
	    }
	    return dab;
	}
	public static Lock lock;
    /**
     * 返回 DrawableLoader 的实例.
     *
     * @param context 上下文
     * @return 返回 DrawableLoader 的实例.
     */
	public static DrawableLoader getInstance(Activity context)
	{
		// Only the first call's Activity is used; later calls return the existing loader
		// unchanged.
		if(instance == null)
		{
			lock = new ReentrantLock();
			try
			{
				lock.lock();
				if(instance == null)
				{
				   	instance = new DrawableLoader(context);
				}
			} finally
			{
				lock.unlock();
			}
		}
		if(cache == null)
		{
			CacheConfig config = new CacheConfig();
			// The limit is a quarter of the heap ceiling: a maxMemory of 67,108,864 bytes gives a
			// maxSize of 16,777,216.
			config.maxSize = Math.round(Runtime.getRuntime().maxMemory() * 0.25f);
			// An existing DrawableCache.instance is reused, so the config built here is then
			// discarded.
			if(DrawableCache.instance == null)
			{
				DrawableCache.instance = new DrawableCache(config);
			}
			cache = DrawableCache.instance;
		}
		return instance;
	}
	
	/**
	 * Returns null for an empty name, for a name with no matching data table, or when decoding
	 * throws; in that last case the stack trace is printed.
	 */
	private static Bitmap decodeBitmap(String fileName)
	{
		Bitmap map = null;
		try
		{
		    if (TextUtils.isEmpty(fileName))
			{
				return null;
			}
		   
		    // BitmapFactory scales by screen density over 240. A 90-pixel-wide image decodes 120
		    // pixels wide at 320 dpi and 45 pixels wide at 120 dpi.
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inTargetDensity = screenDensity;
		    options.inDensity = 240;
		    
		    // Each dot becomes an underscore before the exact, case-sensitive match, so
		    // "btn_nor.9.png" selects btn_nor_9_png.
		    String x = fileName.replace(".", "_");
		    byte[] bytes = null;
		    if(x.equals("bg_cover_9_png"))
		    {
			    bytes = CoverBg9Data.data;
		    }
		    else if(x.equals("bg_coverbtn_nor_png"))
		    {
			    bytes = CoverButtonNormalData.data;
		    }
		    else if(x.equals("bg_coverbtn_press_png"))
		    {
			    bytes = CoverButtonPressData.data;
		    }
		    else if(x.equals("bg_dealinfo_png"))
		    {
			    bytes = DealInfoBgData.data;
		    }
		    else if(x.equals("bg_edt_9_png"))
		    {
			    bytes = EditBg9Data.data;
		    }
		    else if(x.equals("bg_errornote_9_png"))
		    {
			    bytes = ErrorNoteBg9Data.data;
		    }
		    else if(x.equals("bg_paymode_nor_png"))
		    {
			    bytes = PayModeNormalData.data;
		    }
		    else if(x.equals("bg_paymode_press_png"))
		    {
			    bytes = PayModePressData.data;
		    }
		    else if(x.equals("bg_spriner_nor_9_png"))
		    {
			    bytes = SpinnerNormalBg9Data.data;
		    }
		    else if(x.equals("bg_spriner_press_9_png"))
		    {
			    bytes = SpinnerPressBg9Data.data;
		    }
		    else if(x.equals("bg_titlebar_png"))
		    {
			    bytes = TitleBarBgData.data;
		    }
		    else if(x.equals("bg_titlebtn_nor_9_png"))
		    {
			    bytes = TitleButtonNormalBg9Data.data;
		    }
		    else if(x.equals("bg_titlebtn_press_9_png"))
		    {
			    bytes = TitleButtonPressBg9Data.data;
		    }
		    else if(x.equals("btn_nor_9_png"))
		    {
			    bytes = ButtonNormalBg9Data.data;
		    }
		    else if(x.equals("btn_press_9_png"))
		    {
			    bytes = ButtonPressBg9Data.data;
		    }
		    else if(x.equals("img_360coin_png"))
		    {
			    bytes = Coin360ImageData.data;
		    }
		    else if(x.equals("img_amount_nor_png"))
		    {
			    bytes = AmountNormalImageData.data;
		    }
		    else if(x.equals("img_amount_press_png"))
		    {
			    bytes = AmountPressImageData.data;
		    }
		    else if(x.equals("img_arrow_png"))
		    {
			    bytes = ArrowImageData.data;
		    }
		    else if(x.equals("img_close_png"))
		    {
			    bytes = CloseImageData.data;
		    }
		    else if(x.equals("img_dealshade_png"))
		    {
			    bytes = DealShadeImageData.data;
		    }
		    else if(x.equals("img_error_png"))
		    {
			    bytes = ErrorImageData.data;
		    }
		    else if(x.equals("img_line_png"))
		    {
			    bytes = LineImageData.data;
		    }
		    else if(x.equals("img_split_png"))
		    {
			    bytes = SplitImageData.data;
		    }
		    else if(x.equals("img_success_png"))
		    {
			    bytes = SuccessImageData.data;
		    }
		    else if(x.equals("img_titleshade_png"))
		    {
			    bytes = TitleShadeImageData.data;
		    }
		    else if(x.equals("loading1_png"))
		    {
			    bytes = Loading1Data.data;
		    }
		    else if(x.equals("loading2_png"))
		    {
			    bytes = Loading2Data.data;
		    }
		    else if(x.equals("loading3_png"))
		    {
			    bytes = Loading3Data.data;
		    }
		    else if(x.equals("loading4_png"))
		    {
			    bytes = Loading4Data.data;
		    }
		    else if(x.equals("loading5_png"))
		    {
			    bytes = Loading5Data.data;
		    }
		    else if(x.equals("loading6_png"))
		    {
			    bytes = Loading6Data.data;
		    }
		    else if(x.equals("loading7_png"))
		    {
			    bytes = Loading7Data.data;
		    }
		    else if(x.equals("loading8_png"))
		    {
			    bytes = Loading8Data.data;
		    }
		    else if(x.equals("loading9_png"))
		    {
			    bytes = Loading9Data.data;
		    }
		    else if(x.equals("loading10_png"))
		    {
			    bytes = Loading10Data.data;
		    }
		    else if(x.equals("loading11_png"))
		    {
			    bytes = Loading11Data.data;
		    }
		    else if(x.equals("loading12_png"))
		    {
		    	bytes = Loading12Data.data;
		    }
		    if(bytes != null)
		    {
		        map = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
		
		return map;
	}

    public final Drawable getDrawable(String name)
	{
		Drawable dab = null;
		if(cache != null)
		{
			if(cache.memoryCache != null)
			{
				// Lookups are keyed by the same name string that loadDrawable receives.
				dab = (Drawable) cache.memoryCache.get(name);
			}
			if(dab != null)
			{
			   // On a hit, each caller gets a new drawable from the cached one's constant state,
			   // so the instances are separate but share the decoded image.
			   return dab.getConstantState().newDrawable();
			} else
			{
				// On a miss, the drawable just loaded is both stored under name and returned. A
				// null name, a null load, or a missing memoryCache leaves nothing stored.
				dab = loadDrawable(context, name);
				if(name != null && dab != null && cache.memoryCache != null)
				{
					// 标记为已缓存
					if(dab instanceof CacheableDrawable)
					{
						((CacheableDrawable) dab).setCached(true);
					}
					cache.memoryCache.put(name, dab);
				}
			}
		} else
		{
			dab = loadDrawable(context, name);
		}
		return dab;
	}
    /**
     * 为 View 设置背景.
     *
     * @param view
     *            设置背景的 View
     * @param iconName
     *            背景图的名称.
     */
	public final void setBackground(View view, String iconName)
	{
		try
		{
			// Exceptions from loading or setting the image are logged under LoadResource instead
			// of propagating.
			view.setBackgroundDrawable(getDrawable(iconName));
		} catch (Exception e)
		{
			LogUtil.e("LoadResource", "--Exception--", e);
		}

	}
    /**
     * 为 View 设置背景,包括正常、压下与默认三种状态的图.
     *
     * @param view
     *            设置背景的 View.
     * @param primaryIconName
     *            正常背景图的名称.
     * @param secondaryIconName
     *            压下背景图的名称.
     * @param focusIconName
     *            默认状态背景图的名称.
     */
	public final void setStateBackground(View view, String primaryIconName, String secondaryIconName, String focusIconName)
	{
		try
		{
			Drawable primary = getDrawable(primaryIconName);
			Drawable secondary = getDrawable(secondaryIconName);
			Drawable focus = getDrawable(focusIconName);
			// StateListDrawable uses the first entry whose states all match, so the order matters.
			// Enabled and pressed, or enabled and focused, shows secondary. Plain enabled shows
			// primary. Disabled but focused shows secondary. The empty set matches anything, so it
			// must stay last, and it shows focus for the disabled, unfocused case.
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, secondary);
			sld.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, secondary);
			sld.addState(new int[] { android.R.attr.state_enabled }, primary);
			sld.addState(new int[] { android.R.attr.state_focused }, secondary);
			sld.addState(new int[0], focus);
			view.setBackgroundDrawable(sld);
		} catch (Exception e)
		{
			LogUtil.e("LoadResource", "", e);
		}
	}
    /**
     * 为 ImageView 设置图片.
     *
     * @param view
     *            显示图片的 ImageView.
     * @param iconName
     *            图片的名称.
     */
	public final void setImage(ImageView view, String iconName)
	{
		try
		{
			view.setImageDrawable(getDrawable(iconName));
		} catch (Exception e)
		{
			LogUtil.e("LoadResource", "", e);
		}
	}
}
