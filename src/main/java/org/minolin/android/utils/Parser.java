package org.minolin.android.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minolin.android.db.entities.PolyPoint;
import org.minolin.android.tiles.WMTileManager;
import org.minolin.android.tiles.base.WMInteractiveKey;
import org.minolin.android.tiles.base.WMInteractiveTile;
import org.minolin.android.tiles.base.WMInteractiveTileObject;
import org.minolin.android.tiles.base.WMMinBoundsRect;

/**
 * Reads downloaded interactive tile files (.xy): line 1 is "1" for a final tile, else "0"; each
 * further line is one object, uid|square|mbr|polygon|langCode|title, where the title is the rest
 * of the line and may itself contain '|'.
 */
public class Parser {

    private static final Logger logger = LoggerFactory.getLogger(Parser.class);
    private static final int FIELDS_COUNT = 6;

    /**
     * Throws when the file is missing, empty or holds a malformed line, so no tile is cached for
     * it. A final tile's key is handed to the tile manager so codes under it are not requested.
     */
    public static WMInteractiveTile parseTileObjects(WMInteractiveKey key) throws IOException {
        String path = key.getLocalPath();
        List<WMInteractiveTileObject> objects = new ArrayList<WMInteractiveTileObject>();
        boolean finalTile;
        // Read as UTF-8, so titles decode the same on every device whatever its default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(path), StandardCharsets.UTF_8));
        try {
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("Empty tile file " + path);
            }
            // Any first line other than 1, after trimming, counts as not final.
            finalTile = "1".equals(line.trim());
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped rather than treated as malformed.
                if (TextUtils.isEmpty(line.trim())) {
                    continue;
                }
                // The limit keeps any '|' of the title inside the last field.
                String[] fields = line.split("\\|", FIELDS_COUNT);
                // At least five '|' are needed; an empty title still passes, since split with a
                // limit keeps trailing empty fields, e.g. "u|1|m|p|en|".
                if (fields.length < FIELDS_COUNT) {
                    throw new IOException("Malformed tile line in " + path + ": " + line);
                }
                // The title, fields[5], goes before the langCode, fields[4]; the uid is not
                // trimmed. A non-numeric square or langCode throws NumberFormatException, which is
                // unchecked.
                WMInteractiveTileObject object = WMInteractiveTileObject.tileObjectWithObjectUid(
                        fields[0],
                        Integer.parseInt(fields[1].trim()),
                        new WMMinBoundsRect(fields[2].trim()),
                        fields[3].trim(),
                        fields[5],
                        Integer.parseInt(fields[4].trim()));
                // An empty uid gives no object.
                if (object != null) {
                    objects.add(object);
                }
            }
        } finally {
            // Closed in finally, so a malformed line does not leave the file open.
            reader.close();
        }
        logger.warn("[{}] parsed {} objects, final = {}", key.getCode(), objects.size(), finalTile);
        if (finalTile) {
            // Registered only after the whole file has parsed, so a failed parse never marks the
            // key final.
            WMTileManager.get().addFinalTileKey(key);
        }
        return new WMInteractiveTile(key, finalTile, objects);
    }

    /**
     * Decodes Base64 of big-endian 32-bit integer pairs, longitude then latitude, each degrees
     * x 10^7, into vertices in degrees. A null or empty string gives an empty list.
     */
    public static List<PolyPoint> newDecodedBinaryPolygon(String binaryPolygon) {
        List<PolyPoint> points = new ArrayList<PolyPoint>();
        if (TextUtils.isEmpty(binaryPolygon)) {
            return points;
        }
        // ByteBuffer reads big-endian by default.
        ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(binaryPolygon, Base64.DEFAULT));
        // Each vertex takes 8 bytes; a shorter trailing chunk is dropped.
        while (buffer.remaining() >= 8) {
            // Example: 376000000 gives 37.6 degrees; an int reaches about 214.7 degrees either
            // way, enough for plus or minus 180.
            double lon = buffer.getInt() / 1E07;
            double lat = buffer.getInt() / 1E07;
            points.add(new PolyPoint(lon, lat));
        }
        return points;
    }
}
