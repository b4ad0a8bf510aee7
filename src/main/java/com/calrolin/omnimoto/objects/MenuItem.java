/*
 * Holds a side-menu entry's label and icon resource id, and can expose them as a key-value map.
 */
package com.calrolin.omnimoto.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * Voce del menu laterale
 *
 */
public class MenuItem {
	private String name;
	private int icon;

	public MenuItem(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	/**
	 * Builds a new HashMap on each call under the keys "name" and "icon"; the icon is boxed to an
	 * Integer.
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("icon", icon);
		return map;
	}

	public String getName() {
		return name;
	}

}
