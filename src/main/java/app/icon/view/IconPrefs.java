/*
 * Stores each app's icon position, close count and no-more-tips value as Integers in
 * KeyValueStore. Each key is a fixed prefix with the appid appended, so values for different apps
 * never share a key.
 */
package app.icon.view;

import app.storage.KeyValueStore;

public class IconPrefs {
	private static final String KEY_VIEW_X = "YSDK_ICON_VIEW_X";
	private static final String KEY_VIEW_Y = "YSDK_ICON_VIEW_Y";
	private static final String KEY_CLOSE_COUNT = "YSDK_ICON_CLOSE_COUNT";
	private static final String KEY_CLOSE_NO_MORE_TIPS = "YSDK_ICON_CLOSE_NO_MORE_TIPS";
	
	public static void saveViewPosition(String appid, int x, int y) {
		// For example, appid "123" stores x under the X prefix followed by 123. A null appid
		// appends the text "null".
		writeInt(KEY_VIEW_X + appid, x);
		writeInt(KEY_VIEW_Y + appid, y);
	}
	
	public static int getViewX(String appid) {
		return readInt(KEY_VIEW_X + appid);
	}
	
	public static int getViewY(String appid) {
		return readInt(KEY_VIEW_Y + appid);
	}
	
	public static void setCloseCount(String appid,int count){
		KeyValueStore.put(KEY_CLOSE_COUNT + appid, Integer.valueOf(count));
	}
	
	public static int getCloseCount(String appid){
		Object o = KeyValueStore.get(KEY_CLOSE_COUNT + appid);
		
		// A missing or non-Integer value reads as 0 here, but as -1 in getNoMoreTips and readInt.
		if(o instanceof Integer) {
		    return ((Integer) o).intValue();
		}
		return 0;
	}
	
	public static void setNoMoreTips(String appid,int count){
		KeyValueStore.put(KEY_CLOSE_NO_MORE_TIPS + appid, Integer.valueOf(count));
	}
	
	public static int getNoMoreTips(String appid){
		Object o = KeyValueStore.get(KEY_CLOSE_NO_MORE_TIPS + appid);
		
		if(o instanceof Integer) {
		    return ((Integer) o).intValue();
		}
		return -1;
	}
	
	/**
	 * Returns -1 when nothing Integer is stored, so a saved -1 cannot be told apart from no saved
	 * position.
	 */
	private static int readInt(String key) {
		Object o = KeyValueStore.get(key);
		
		if(o instanceof Integer) {
		    	return ((Integer) o).intValue();
		}
		
	    return -1;
	}
	
	private static void writeInt(String key, int value) {
	    	KeyValueStore.put(key, Integer.valueOf(value));
	}

}
