package com.seldenia.tutor100.utils;

import android.content.Context;

/**
 * Looks the module's resources up by name at run time, in the resources of the host application's
 * package (the module has no R class of its own).
 */
public class ResHelper {

	public static int getLayoutResIDByName(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getIdResIDByName(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	public static int getStringResIDByName(Context context, String name) {
		return getResId(context, name, "string");
	}

	/** Index of a declare-styleable attribute, e.g. "TitleBar_displayname". */
	public static int getStyleableResIDByName(Context context, String name) {
		return (Integer) getStyleable(context, name);
	}

	/** Attribute ids of a declare-styleable, e.g. "TitleBar", for obtainStyledAttributes. */
	public static int[] getResourceDeclareStyleableIntArray(Context context, String name) {
		return (int[]) getStyleable(context, name);
	}

	private static int getResId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** Styleables are not in the resource table, only in the host's R class. */
	private static Object getStyleable(Context context, String name) {
		try {
			return Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no styleable " + name, e);
		}
	}
}
