/*
 * Looks up resource ids by name at runtime in the package of the given context, so the SDK finds
 * the host app's resources without a generated R class. Each getXxxId method passes a resource
 * type to find, and getErrorStringId builds a name from a server error code.
 */
package com.obvanix.pd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按名字查找资源 id(Resources.getIdentifier)。init(Context) 由 PDManager.init 调用，
 * 之后单参数的查找都用这个 context；查不到时为 0。
 */
public class ResourceHelper {
	/** 服务器错误码对应的文字：pd_sdk_error_code_<info>，未知的码用 pd_sdk_error_code_unknown */
	private static final String ERROR_CODE_PREFIX = "pd_sdk_error_code_";
	private static final String ERROR_CODE_UNKNOWN = "pd_sdk_error_code_unknown";

	/**
	 * Set by init; the single-argument lookups use it, so they must not run before init.
	 */
	private static Context context;

	public static void init(Context ctx) {
		context = ctx;
	}

	private static int find(Context ctx, String name, String type) {
		// getIdentifier returns 0 when no resource has that name and type.
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static int getId(String name) {
		return find(context, name, "id");
	}

	public static int getLayoutId(String name) {
		return find(context, name, "layout");
	}

	/**
	 * Takes its own context, so it can be used before init.
	 */
	public static int getLayoutId(String name, Context ctx) {
		return find(ctx, name, "layout");
	}

	public static int getStringId(String name) {
		return find(context, name, "string");
	}

	public static int getDimenId(String name) {
		return find(context, name, "dimen");
	}

	public static int getStyleId(String name) {
		return find(context, name, "style");
	}

	public static int getDrawableId(String name) {
		return find(context, name, "drawable");
	}

	public static int getAnimId(String name) {
		return find(context, name, "anim");
	}

	/** 资源 id 对应的图片 */
	public static Bitmap getBitmap(Context ctx, int drawableId) {
		// decodeResource returns null when the resource cannot be decoded as an image.
		return BitmapFactory.decodeResource(ctx.getResources(), drawableId);
	}

	/** 服务器错误码(info)对应的字符串资源 id */
	public static int getErrorStringId(int code) {
		// Example: code 1003 looks up "pd_sdk_error_code_1003"; if that gives 0, the unknown-code
		// string is used.
		int id = getStringId(ERROR_CODE_PREFIX + code);
		return id != 0 ? id : getStringId(ERROR_CODE_UNKNOWN);
	}
}
