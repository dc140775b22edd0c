/*
 * Turns a resource name into its integer id at run time through Resources.getIdentifier, looking
 * in the package of the given context. Each public helper only fixes the resource type.
 */
package com.nortavo.platform.common;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the package of the game that embeds it.
 */
public class WMCPResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getDimenId(Context context, String name) {
		return getIdentifier(context, name, "dimen");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, so a wrong name
		// yields 0 rather than an exception.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
