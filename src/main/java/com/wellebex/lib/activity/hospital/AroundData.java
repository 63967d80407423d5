/*
 * Holds a display name and an image id for one category.
 */
package com.wellebex.lib.activity.hospital;

/**
 * 周边分类：名称和图标
 */
public class AroundData {
	public String name;
	public int image;
}
