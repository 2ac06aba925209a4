/*
 * Keeps sticker state that both sticker adapters share through one instance, created on the first
 * getInstance call: download status by id, stickers by id and by name, the set of chosen stickers,
 * the id-string sets for lock and bgm badges, and special stickers such as the recommendation.
 * Most accessors lock on the collection they touch, so each map or set is guarded on its own and
 * not as a whole. The chosen stickers and the lock and bgm sets are written to ObjectStorage by
 * saveStickers and saveStickerStates and read back by loadStickerStates under the same keys.
 */
package com.melnetor.selfie.menu.sticker;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.bean.SpecialSticker;
import com.cydelor.common.storage.ObjectStorage;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.sticker.server.response.Sticker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StickerDataManager {
    private static StickerDataManager instance;

    /**
     * Download status per sticker id, as strings "0" to "3"; a missing entry reads as null, which
     * callers treat like "0".
     */
    private Map<Integer, String> stickerStatus = new HashMap<Integer, String>();
    private Map<String, Integer> stickerIdByName = new HashMap<String, Integer>();
    private Map<Integer, Sticker> stickerById = new HashMap<Integer, Sticker>();
    /**
     * Membership depends on Sticker's equals and hashCode; addSticker persists the set and
     * removeSticker does not.
     */
    public Set<Sticker> selectedStickers = new HashSet<Sticker>();
    /**
     * The stickers marked in StickerManagerAdapter; it is a list, so the same sticker can appear
     * more than once.
     */
    public List<Sticker> displayList = new ArrayList<Sticker>();
    private List<Sticker> stickerList = new ArrayList<Sticker>();
    /**
     * These sets hold sticker ids as strings, for example id 42 is stored as "42", and are checked
     * that way by StickerAdapter.
     */
    public Set<String> unlockedStickers = new HashSet<String>();
    public Set<String> lockedStickers = new HashSet<String>();
    public Set<String> bgmStickers = new HashSet<String>();
    public boolean enabled = true;
    
    /**
     * highPriorityIndex is compared with StickerAdapter's selectedPosition to choose thumbnail
     * priority; reset sets selectedIndex back to -1.
     */
    public int selectedIndex = -1, highPriorityIndex = 150;
    public int defaultIndex = -2;
    /**
     * Id of the selected sticker as compared by StickerAdapter, where -1 means none; as an int
     * field it starts at 0.
     */
    public int selectedResId;
    private String recommendKey = "recommend";
    
    public ArrayMap<String, SpecialSticker> specialStickers = new ArrayMap<String, SpecialSticker>();
    
    public static StickerDataManager getInstance() {
        if (instance == null) {
            instance = new StickerDataManager();
        }
        return instance;
    }

    /**
     * Stores or overwrites a status; the map is rebuilt if it is ever null so the lock object is
     * never null.
     */
    public void putStickerStatus(Integer stickerId, String status) {
        if (stickerStatus == null) {
        	stickerStatus = new HashMap<Integer, String>();
        }
        synchronized (stickerStatus) {
            stickerStatus.put(stickerId, status);
        }
    }

    public String getStickerStatus(Integer stickerId) {
        if (stickerStatus == null) {
        	stickerStatus = new HashMap<Integer, String>();
        }
        synchronized (stickerStatus) {
            return stickerStatus.get(stickerId);
        }
    }
    
    public List<Sticker> getStickerList() {
        return stickerList;
    }
   
    public void setStickerList(List<Sticker> stickerList) {
        this.stickerList = stickerList;
    } 

    public void putStickerId(String name, Integer id) {
        synchronized (stickerIdByName) {
        	stickerIdByName.put(name, id);
        }
    }

    /**
     * Returns -1 for an unknown name; context and fallbackId are not used.
     */
    public Integer getStickerId(Context context, String name, int fallbackId) {
        synchronized (stickerIdByName) {
            Integer id = stickerIdByName.get(name);
            if (id == null)
                id = -1;
            return id;
        }
    }

    /**
     * Adds the key to unlockedStickers unless it is already in lockedStickers, holding the
     * unlockedStickers lock.
     */
    public void lockSticker(String key) {
        synchronized (unlockedStickers) {
            if (!lockedStickers.contains(key)) {
                unlockedStickers.add(key);
            }
        }
    }
    
    public void markBgmSticker(String key) {
        synchronized (bgmStickers) {
            if (!bgmStickers.contains(key)) {
                bgmStickers.add(key);
            }
        }
    }

    /**
     * Removes the key from both sets under the unlockedStickers lock; a key in neither is a no-op.
     */
    public void clearStickerLock(String key) {
        synchronized (unlockedStickers) {
        	unlockedStickers.remove(key);
        	lockedStickers.remove(key);
        }
    }

    public void putSticker(Integer id, Sticker sticker) {
        synchronized (stickerById) {
            stickerById.put(id, sticker);
        }
    }

    public Sticker getSticker(Integer id) {
        synchronized (stickerById) {
            return stickerById.get(id);
        }
    }

    /**
     * Drops every download status and resets selectedIndex. All other state is kept.
     */
    public void reset() {
        if (stickerStatus != null) {
            synchronized (stickerStatus) {
                stickerStatus.clear();
            }
        }
        selectedIndex = -1;
    }
    
    public SpecialSticker getRecommendSticker() {
        return getSpecialSticker(recommendKey);
    }
    
    public SpecialSticker getSpecialSticker(String key) {
    	synchronized (specialStickers) {
            return specialStickers.get(key);
        }
    }
    
    /**
     * A null sticker keeps the key but maps it to null, so getSpecialSticker returns null for it
     * afterwards.
     */
    public synchronized void putSpecialSticker(SpecialSticker sticker, String key) {
    	synchronized (specialStickers) {
            specialStickers.put(key, sticker);
        }
    }
    
    public synchronized void putRecommendSticker(SpecialSticker rec) {
       putSpecialSticker(rec, recommendKey);
    }
    
    private Map<SpecialSticker, Long> specialStickerTimes;
    
    /**
     * Built on first use as a synchronized ArrayMap, so later calls return the same map.
     */
    public Map<SpecialSticker, Long> getSpecialStickerTimes() {
        if (specialStickerTimes == null) {
            specialStickerTimes = Collections.synchronizedMap(new ArrayMap<SpecialSticker, Long>());
        }
        return specialStickerTimes;
    }
    
    /**
     * The timestamp is written onto the argument before the duplicate check, so an equal sticker
     * already in the set still gets its time changed but is neither added nor saved again.
     */
    public synchronized void addSticker(Sticker sticker) {
        sticker.time = currentTimeString();
        if (sticker.time == null) {
            sticker.time = "" + (selectedStickers.size() + 1);
        }
        boolean added = false;
        if (selectedStickers.size() > 0) {
            if (selectedStickers.contains(sticker)) {
                added = true;
            }
        }
        if (!added) {
            selectedStickers.add(sticker);
            saveStickers();
        }

    }

    public void removeSticker(Sticker sticker) {
        if (selectedStickers.size() > 0) {
            selectedStickers.remove(sticker);
        }
    }

    /**
     * Writes a copy of the set as a list under "sticker"; a failure is only logged with its
     * message and is not thrown.
     */
    public void saveStickers() {
        try {
        	List<Sticker> newList = new ArrayList<Sticker>();
            newList.addAll(selectedStickers);
            ObjectStorage.getInstance(AppConfig.getInstance().context).putList("sticker", newList);
        } catch (Exception e) {
            LogUtils.log("StickerBeanUtil", e.getMessage());
        }
    }

    /**
     * All three lists share one try block, so a failure on an earlier write skips the later ones
     * and is only logged.
     */
    public void saveStickerStates() {
        try {
        	List<String> newList = new ArrayList<String>();
            newList.addAll(lockedStickers);
            ObjectStorage.getInstance(AppConfig.getInstance().context).putList("locked_sticker", newList);
            
            List<String> newList2 = new ArrayList<String>();
            newList2.addAll(unlockedStickers);
            ObjectStorage.getInstance(AppConfig.getInstance().context).putList("unlocked_sticker", newList2);

            List<String> newList3 = new ArrayList<String>();
            newList3.addAll(bgmStickers);
            ObjectStorage.getInstance(AppConfig.getInstance().context).putList("bmg_sticker", newList3);
        } catch (Exception e) {
            LogUtils.log("StickerBeanUtil", e.getMessage());
        }
    }

	/**
	 * Uses the device's default locale and time zone, with pattern yyyy-MM-dd HH:mm:ss.
	 */
	public String currentTimeString() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(d);
    }
    
    /**
     * Adds to the existing sets rather than replacing them, the chosen stickers that saveStickers
     * kept included. Missing lists are skipped.
     */
    public void loadStickerStates() {
        List<String> lockedStickerList = ObjectStorage.getInstance(AppConfig.getInstance().context).getList("locked_sticker", String.class);
        if (lockedStickerList != null) {
            lockedStickers.addAll(lockedStickerList);
        }
        List<String> unlockedStickerList = ObjectStorage.getInstance(AppConfig.getInstance().context).getList("unlocked_sticker", String.class);
        if (unlockedStickerList != null) {
            unlockedStickers.addAll(unlockedStickerList);
        }
        List<String> bgmStickerList = ObjectStorage.getInstance(AppConfig.getInstance().context).getList("bmg_sticker", String.class);
        if (bgmStickerList != null) {
            bgmStickers.addAll(bgmStickerList);
        }
        List<Sticker> stickerList = ObjectStorage.getInstance(AppConfig.getInstance().context).getList("sticker", Sticker.class);
        if (stickerList != null) {
            selectedStickers.addAll(stickerList);
        }
    }
    
}
