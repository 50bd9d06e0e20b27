/*
 * Stores typed settings in the default SharedPreferences, taking and returning every value as text
 * plus a type code from the constants below. One lazily created instance is shared, and at most
 * one listener hears of each write after it is committed.
 */
package com.brironia.applock.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * @brief 定义配置参数的存储
 *
 */
public final class ConfigPreferences {
	private ConfigListener listener;
	private SharedPreferences sp;
	private static ConfigPreferences ins;

	private ConfigPreferences(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The first caller's context is the one kept; contexts passed by later callers are ignored.
	 */
	public synchronized static ConfigPreferences getInstance(Context context) {
		if (ins == null) {
			ins = new ConfigPreferences(context);
		}

		return ins;
	}

	public void setListener(ConfigListener listener) {
		this.listener = listener;
	}

	public void putValue(String key, String value, int valueType) {
		SharedPreferences.Editor editor = sp.edit();
		// An unknown type code writes nothing but still commits and notifies the listener.
		// Non-numeric text for INT or LONG throws NumberFormatException before the commit.
		switch (valueType) {
		case CONFIG_BOOL:
			editor.putBoolean(key, Boolean.valueOf(value));
			break;
		case CONFIG_INT:
			editor.putInt(key, Integer.valueOf(value));
			break;
		case CONFIG_LONG:
			editor.putLong(key, Long.valueOf(value));
			break;
		case CONFIG_STRING:
			editor.putString(key, value);
			break;
		}

		editor.commit();

		if (listener != null) {
			listener.onConfigChanged(key, value);
		}
	}

	/**
	 * @brief 从存储器中读取指定的配置项
	 * @param key
	 *            要读取的配置项键值
	 * @param valueType
	 *            读取的值的类型
	 * @return 配置项值
	 */
	public String getValue(String key, String valueType) {
		String v = null;
		if (sp.contains(key)) {
			// Here the type code arrives as decimal text, unlike putValue's int. A missing key or
			// an unknown code gives null, and a stored int 5 comes back as "5".
			switch (Integer.valueOf(valueType)) {
			case CONFIG_BOOL:
				v = sp.getBoolean(key, true) + "";
				break;
			case CONFIG_INT:
				v = sp.getInt(key, 0) + "";
				break;
			case CONFIG_LONG:
				v = sp.getLong(key, 0l) + "";
				break;
			case CONFIG_STRING:
				v = sp.getString(key, null) + "";
				break;
			}
		}

		return v;
	}

	static final int CONFIG_BOOL = 1;
	static final int CONFIG_INT = 2;
	static final int CONFIG_STRING = 3;
	static final int CONFIG_LONG = 4;
}
