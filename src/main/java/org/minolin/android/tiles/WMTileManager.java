/*
 * Works out which interactive map tiles the visible region needs, queues the uncached ones, and
 * downloads and parses them on one background thread. It also finds the smallest polygon under a
 * touch. mapViewDidIdle and the extended-zoom variant refill the shared list of visible tile
 * codes. updateInteractiveTilesForCodes then drops codes covered by a cached final tile and pushes
 * keys with no cached tile to the front of a deque. The worker drains that deque and skips keys no
 * longer visible, so it reads the visible list while the map thread rewrites it. Each load removes
 * day-old files, downloads if absent, parses into WMTileCache and reports start and end through
 * WMNotifier.
 */
package org.minolin.android.tiles;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minolin.android.db.entities.PolyPoint;
import org.minolin.android.tiles.base.WMBaseKey;
import org.minolin.android.tiles.base.WMBaseObjectKeyType;
import org.minolin.android.tiles.base.WMBaseTile;
import org.minolin.android.tiles.base.WMInteractiveKey;
import org.minolin.android.tiles.base.WMInteractiveTile;
import org.minolin.android.tiles.base.WMInteractiveTileObject;
import org.minolin.android.tiles.base.WMMinBoundsRect;
import org.minolin.android.utils.tasks.DownloadTask;

/**
 * Class for downloading and parsing map tiles, for interactive tiles check cache and download tile if needed
 * in the background on a single-thread executor.
 */

public class WMTileManager {


    /**
     * Floor for the lowered zoom used by updateInteractiveTilesForCurrentCodesExtendedZoom.
     */
    private static final int MIN_ZOOM_LEVEL = 0;
    /**
     * Created lazily by get(); the private constructor keeps other code from making more
     * instances.
     */
    private static WMTileManager instance = null;
    private static final Logger logger = LoggerFactory.getLogger(WMTileManager.class);
    /**
     * Filled by addFinalTileKey and read by interactiveTileUnderFinalTileCode, both synchronizing
     * on this list because a plain ArrayList is shared between callers.
     */
    private final List<WMBaseKey> finalTilesCodes = new ArrayList<>();
    /**
     * A single worker thread, so tile downloads and parses run one at a time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Pending keys; they are added with addFirst and taken with pollFirst, so the most recently
     * queued key is loaded first.
     */
    private final LinkedBlockingDeque<WMInteractiveKey> mQueue = new LinkedBlockingDeque<>();
    /**
     * Copy-on-write lets the worker call contains while the map thread clears and refills the
     * list, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<String> mCurrentVisibleTileCodes = new CopyOnWriteArrayList<>();
    /**
     * Drains the deque until pollFirst returns null, so one submission handles every key queued
     * while it runs.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            WMInteractiveKey key = mQueue.pollFirst();
            while (key != null) {
                // A key whose code left the visible list after it was queued, for example because
                // the user panned away, is logged and never downloaded.
                if (mCurrentVisibleTileCodes.contains(key.getCode())) {
                    loadPolygonTileFilesForCode(key);
                } else {
                    logger.warn("[{}] skipped url - {}", key.getCode(), key.urlPath());
                }
                key = mQueue.pollFirst();
            }
        }
    };

    private WMTileManager() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads from both constructing it.
     */
    public static WMTileManager get() {
        if (instance == null) {
            synchronized (WMTileManager.class) {
                if (instance == null) {
                    instance = new WMTileManager();
                }
            }
        }
        return instance;
    }

    /**
     * This method is calling every time when user "IDLE" map
     */
    public void mapViewDidIdle(final GoogleMap mapView) {

        LatLngBounds wm_mapRegion = mapView.getProjection().getVisibleRegion().latLngBounds;
        // The float zoom is truncated, so 14.7 gives tile codes for level 14.
        int currentZoom = (int) mapView.getCameraPosition().zoom;

        // The list is replaced, not merged: codes from the previous region are gone before the new
        // ones are added.
        mCurrentVisibleTileCodes.clear();
        mCurrentVisibleTileCodes.addAll(WMTileTools.minolinTileCodes(wm_mapRegion, currentZoom));
        updateInteractiveTilesForCodes(mCurrentVisibleTileCodes);
    }

    public void updateInteractiveTilesForCurrentCodesExtendedZoom(final GoogleMap mapView) {
        LatLngBounds wm_mapRegion = mapView.getProjection().getVisibleRegion().latLngBounds;
        // One level coarser than the camera, for example 14.7 - 1 = 13.7, giving 13. At zoom 0.5,
        // max(0, -0.5) keeps it at 0.
        int currentZoom = (int) Math.max(MIN_ZOOM_LEVEL, mapView.getCameraPosition().zoom - 1);
        mCurrentVisibleTileCodes.clear();
        mCurrentVisibleTileCodes.addAll(WMTileTools.minolinTileCodes(wm_mapRegion, currentZoom));
        updateInteractiveTilesForCodes(mCurrentVisibleTileCodes);
    }

    /**
     * Re-runs the update with the codes stored by the last idle or extended-zoom call.
     */
    public void updateInteractiveTilesForCurrentCodes() {
        updateInteractiveTilesForCodes(mCurrentVisibleTileCodes);
    }

    /**
     * Codes whose tile is already in the cache are ignored, so calling this again for the same
     * region only queues what is still missing.
     */
    public void updateInteractiveTilesForCodes(List<String> wm_tileCodes) {
        List<String> wm_codesToDownload = objectsPassingTest(wm_tileCodes);
        List<WMInteractiveKey> wm_keysToDownload = new ArrayList<>();
        for (String wm_tileCode : wm_codesToDownload) {
            wm_keysToDownload.add(WMInteractiveKey.keyForTileCode(wm_tileCode));
        }
        boolean download = false;
        for (WMInteractiveKey key : wm_keysToDownload) {
            if (WMTileCache.getDataFromCache(key.cacheKey()) == null) {
                // The executor is only given the runnable when the deque was empty before this
                // add. Three uncached keys on an empty deque: the first sees size 0 and submits,
                // the next two see sizes 1 and 2 and only enqueue for that same drain.
                download = mQueue.size() == 0;
                mQueue.addFirst(key);
                if (download)
                    mExecutor.execute(mRunnable);
            }
        }
    }

    /**
     * Both the download step and the parse step catch their errors, so doneOperation always
     * follows the putOperation for the key.
     */
    private void loadPolygonTileFilesForCode(WMBaseKey key) {
        WMNotifier.putOperation(key);
        logger.warn("=>[{}] requesting url: {}", key.cacheKey(), key.urlPath());
        Throwable error = null;
        try {
            // The stale file is removed before the existence check, so a file older than a day is
            // downloaded again.
            checkAndRemoveOldFile(key);
            File local = new File(key.getLocalPath());
            if (!local.exists()) {
                new DownloadTask(key.urlPath(), key.getLocalPath()).run();
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            error = e;
        }
        // Parsing only happens when the download step raised nothing.
        if (error != null) {
            logger.warn("[{}] download error:{}", key.cacheKey(), error);
        } else {
            try {
                WMBaseObjectKeyType keyType = key.keyType();
                if (keyType == WMBaseObjectKeyType.WMBaseObjectKeyTypeInteractive) {
                    // The cache is checked again because the tile may have been stored after the
                    // key was queued.
                    WMBaseTile tile = WMTileCache.getDataFromCache(key.cacheKey());
                    if (tile == null) {
                        try {
                            tile = WMInteractiveTile.parseTileData((WMInteractiveKey) key);
                        } catch (Exception | OutOfMemoryError e) {
                            logger.warn("Failed parse tile by key: {} ", key);
                        }
                        // A failed parse leaves tile null and nothing is cached, so a later update
                        // queues the same key again.
                        if (tile != null) {
                            WMTileCache.putTileToCache(key.cacheKey(), tile);
                        }
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                logger.warn("parse key: {} , exception {}", key, e);
            }
        }
        logger.warn("<=[{}] request completed: {}", key.cacheKey(), key.urlPath());
        WMNotifier.doneOperation(key);
    }

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. A file whose lastModified is more than one day old is
     * deleted, and errors are only logged.
     */
    private void checkAndRemoveOldFile(WMBaseKey key) {
        try {
            File file = new File(key.getLocalPath());
            if (file.exists()) {
                long diff = new Date().getTime() - file.lastModified();
                if (diff > 24 * 60 * 60 * 1000) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            logger.error("Something wrong while delete older tiles", e);
        }
    }

    /**
     * The HashSet drops duplicate codes, so the returned list has no repeats and does not keep the
     * input order.
     */
    List<String> objectsPassingTest(List<String> wm_tileCodes) {
        Set<String> wm_setCodes = new HashSet<>();
        for (String wm_tileCode : wm_tileCodes) {
            if (!interactiveTileUnderFinalTileCode(wm_tileCode)) {
                wm_setCodes.add(wm_tileCode);
            }
        }
        List<String> wm_results = new ArrayList<>();
        wm_results.addAll(wm_setCodes);
        return wm_results;
    }

    public void addFinalTileKey(WMBaseKey wm_fileTileCode) {
        synchronized (finalTilesCodes) {
            finalTilesCodes.add(wm_fileTileCode);
        }
    }

    /**
     * Only interactive final keys are checked; with no final keys registered the answer is false.
     */
    public boolean interactiveTileUnderFinalTileCode(String code) {
        synchronized (finalTilesCodes) {
            for (WMBaseKey wm_finalTileKey : finalTilesCodes) {
                if (wm_finalTileKey.keyType().equals(WMBaseObjectKeyType.WMBaseObjectKeyTypeInteractive)) {
                    // A code counts as covered when it starts with an interactive final key's code,
                    // as the codes of the tiles under it do, while that final tile is still in the
                    // cache. Such codes are filtered out of downloads.
                    if (code.startsWith(wm_finalTileKey.getCode())
                            && WMTileCache.getDataFromCache(wm_finalTileKey.cacheKey()) != null) return true;
                }
            }
            return false;
        }
    }

    /**
     * Method for finding polygon under point or near it by the given shift step, in the found interactive tile
     */
    public WMInteractiveTileObject polygonForCoordinate(GoogleMap mapView, LatLng touchPoint, int MBRShiftStep) {

        float currentZoom = mapView.getCameraPosition().zoom;
        // Starting at Integer.MAX_VALUE lets the first matching object win, after which only
        // objects with a smaller square replace it.
        int currentSquare = Integer.MAX_VALUE;

        WMInteractiveTileObject foundObject = null;
        // Looks up the code for the touch at the truncated zoom; tileForCacheKey falls back to
        // shorter codes if that exact tile is not cached.
        String WM_tileCode = WMTileTools.minolinTileCodeByCoordinate(touchPoint, (int) currentZoom);
        WMBaseTile wm_tileObj = WMTileManager.tileForCacheKey(WM_tileCode);
        if (wm_tileObj instanceof WMInteractiveTile) {
            WMInteractiveTile interactiveTile = (WMInteractiveTile) wm_tileObj;
            // Four probe points, shifted MBRShiftStep screen pixels diagonally from the touch, let
            // a touch just beside a small polygon still match it.
            LatLng topLeftTouch = wm_coordinateForPosition(mapView, WMMBRPointPosition.WMMBR_POINT_POSITION_TOP_LEFT, touchPoint, MBRShiftStep);
            LatLng topRightTouch = wm_coordinateForPosition(mapView, WMMBRPointPosition.WMMBR_POINT_POSITION_TOP_RIGHT, touchPoint, MBRShiftStep);
            LatLng bottomLeftTouch = wm_coordinateForPosition(mapView, WMMBRPointPosition.WMMBR_POINT_POSITION_BOTTOM_LEFT, touchPoint, MBRShiftStep);
            LatLng bottomRightTouch = wm_coordinateForPosition(mapView, WMMBRPointPosition.WMMBR_POINT_POSITION_BOTTOM_RIGHT, touchPoint, MBRShiftStep);
            if (interactiveTile != null) {
                for (WMInteractiveTileObject interactiveObject : interactiveTile.getObjects()) {
                    WMMinBoundsRect currentMBR = interactiveObject.getMbr();
                    // The bounding-rectangle test is done first, and the polygon is only decoded
                    // and tested when one of the five points falls in the rectangle.
                    if (WMTileTools.coordinateInMBR(touchPoint, currentMBR) ||
                            WMTileTools.coordinateInMBR(topLeftTouch, currentMBR) ||
                            WMTileTools.coordinateInMBR(topRightTouch, currentMBR) ||
                            WMTileTools.coordinateInMBR(bottomLeftTouch, currentMBR) ||
                            WMTileTools.coordinateInMBR(bottomRightTouch, currentMBR)
                            ) {

                        logger.warn("FOUND!MBR fits: object id = {}, title = {}", interactiveObject.getUid(), interactiveObject.getTitle());
                        boolean isSuccess = false;
                        List<PolyPoint> currentPolygon = interactiveObject.decodedPolygon();
                        if (WMTileTools.coordinateInPolygon(touchPoint, currentPolygon)) {
                            logger.warn("FOUND! CENTER Touch point in object polygon! Square = {} ", interactiveObject.getSquare());
                            isSuccess = true;
                        } else if (WMTileTools.coordinateInPolygon(topLeftTouch, currentPolygon)) {
                            logger.warn("FOUND! TOP LEFT Touch point in object polygon! Square = {} ", interactiveObject.getSquare());
                            isSuccess = true;
                        } else if (WMTileTools.coordinateInPolygon(topRightTouch, currentPolygon)) {
                            logger.warn("FOUND! TOP RIGHT Touch point in object polygon! Square = {} ", interactiveObject.getSquare());
                            isSuccess = true;
                        } else if (WMTileTools.coordinateInPolygon(bottomLeftTouch, currentPolygon)) {
                            logger.warn("FOUND! BOTTOM LEFT Touch point in object polygon! Square = {} ", interactiveObject.getSquare());
                            isSuccess = true;
                        } else if (WMTileTools.coordinateInPolygon(bottomRightTouch, currentPolygon)) {
                            logger.warn("FOUND! BOTTOM RIGHT Touch point in object polygon! Square = {} ", interactiveObject.getSquare());
                            isSuccess = true;
                        }
                        if (isSuccess) {
                            // The strict comparison keeps the earlier object when two matches have
                            // the same square.
                            if (interactiveObject.getSquare() < currentSquare) {
                                currentSquare = interactiveObject.getSquare();
                                foundObject = interactiveObject;
                            }
                        }
                    }
                }
                if (foundObject != null) {
                    logger.warn("FOUND!Result polygon = {} for code {} ", foundObject.getTitle(), WM_tileCode);
                }
            } else {
                logger.warn("FOUND!no tile in cache for code {} ", WM_tileCode);
            }
        }
        return foundObject;
    }


    /**
     * Tries the full code, then drops the last character each pass. For "0123" it tries "0123",
     * "012" and "01" and stops at charIndex 1, so a single-character code is never looked up and a
     * one-character input returns null.
     */
    public static WMBaseTile tileForCacheKey(String WM_tileCode) {
        WMBaseTile wm_resultTile = null;
        if (WM_tileCode != null) {
            String wm_currentTileCode = WM_tileCode;
            try {
                for (int charIndex = WM_tileCode.length(); charIndex > 1; charIndex--) {
                    wm_resultTile = WMTileCache.getDataFromCache(wm_currentTileCode);
                    if (wm_resultTile != null) break;
                    wm_currentTileCode = wm_currentTileCode.substring(0, charIndex - 1);
                }
            } catch (Exception e) {
                logger.warn("parser ex" + e.toString(), e);
            }
        }
        return wm_resultTile;
    }

    /**
     * The clamp range runs from 0 to twice the centre's screen coordinate. With centre (100, 200)
     * and shift 30, TOP_LEFT gives (70, 230). With centre x = 10, max is 20, so the right-hand x
     * of 40 becomes 20.
     */
    public static LatLng wm_coordinateForPosition(GoogleMap mapView, WMMBRPointPosition position, LatLng centerCoordinate, int shiftStep) {
        Point centralPoint = mapView.getProjection().toScreenLocation(centerCoordinate);
        Point resultPoint = null;
        float minValue = 0;
        float maxValue = centralPoint.x * 2;
        float maxYValue = centralPoint.y * 2;
        switch (position) {
            case WMMBR_POINT_POSITION_TOP_LEFT:
                resultPoint = new Point(limitVal(centralPoint.x - shiftStep, minValue, maxValue), limitVal(centralPoint.y + shiftStep, minValue, maxYValue));
                break;
            case WMMBR_POINT_POSITION_TOP_RIGHT:
                resultPoint = new Point(limitVal(centralPoint.x + shiftStep, minValue, maxValue), limitVal(centralPoint.y + shiftStep, minValue, maxYValue));
                break;
            case WMMBR_POINT_POSITION_BOTTOM_LEFT:
                resultPoint = new Point(limitVal(centralPoint.x - shiftStep, minValue, maxValue), limitVal(centralPoint.y - shiftStep, minValue, maxYValue));
                break;
            case WMMBR_POINT_POSITION_BOTTOM_RIGHT:
                resultPoint = new Point(limitVal(centralPoint.x + shiftStep, minValue, maxValue), limitVal(centralPoint.y - shiftStep, minValue, maxYValue));
                break;
            default:
                break;
        }
        // The clamped screen point is projected back to a map coordinate for the polygon tests.
        return mapView.getProjection().fromScreenLocation(resultPoint);
    }

    /**
     * Clamps first, then truncates toward zero; for example (25.7, 0, 20) gives 20 and (7.9, 0,
     * 20) gives 7.
     */
    public static int limitVal(float value, float minValue, float maxValue) {
        return (int) Math.min(Math.max(value, minValue), maxValue);
    }


}
