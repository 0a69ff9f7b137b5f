/*
 * Stores a tileset as plain files under one folder and keeps its metadata and version list in
 * memory. open parses metadata.json, rebuilding the MetaData subclass from the stored class name,
 * and then versions.json; create writes the metadata first when it is missing. A tile is located
 * by version folder, level, row and column, and reads fall back through parents for incremental
 * versions. Metadata and version changes are written to disk before they count in memory, and a
 * failed write leaves memory as it was. Methods that touch metaData or versions are synchronized
 * on the instance.
 */
package com.torrerio.services.tilesource.impl;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.tilesource.MathUtil;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 目录中的瓦片集：metadata.json（MetaData 的类名与字段）、versions.json（版本描述），
 * 无版本的瓦片在 tiles/级别/行/列，某版本的瓦片在 versions/版本名/级别/行/列；
 * 级别是瓦片分辨率在 MetaData.resolutions 中的下标，瓦片数据原样存为文件。
 * 调用者的 MetaData 子类须是顶层类或静态内部类（由 Gson 按类名读写）。
 */
public class FileTileset implements Tileset<MetaData, TileInfo<byte[]>> {
    private static final String METADATA = "metadata.json";
    private static final String VERSIONS = "versions.json";
    /**
     * One Gson instance is shared by all tilesets; Gson instances can be used from several
     * threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * The folder's name is the tileset name.
     */
    private final File folder;
    /**
     * append replaces this only after the merged metadata has been written.
     */
    private MetaData metaData;
    /**
     * Kept in creation order, so the last entry is the latest version. The whole list is saved to
     * versions.json on every change.
     */
    private final List<TileVersion> versions;

    private FileTileset(File folder, MetaData metaData, List<TileVersion> versions) {
        this.folder = folder;
        this.metaData = metaData;
        this.versions = versions;
    }

    /**
     * 在 folder 建瓦片集；folder 已是瓦片集时打开它。失败返回 null。
     */
    static FileTileset create(File folder, MetaData metaData) {
        // An existing metadata.json is kept. Calling create on an existing tileset therefore opens
        // it with its stored metadata, not the metadata passed in.
        if (!new File(folder, METADATA).isFile()) {
            try {
                // The result of mkdirs is ignored; if the folder cannot be made, the metadata
                // write fails with an IOException.
                folder.mkdirs();
                writeMetaData(folder, metaData);
            } catch (IOException e) {
                return null;
            }
        }
        // The folder is reopened so the returned object holds the metadata as read back from disk.
        return open(folder);
    }

    /**
     * 读 folder 中的瓦片集；不是瓦片集或读不了时返回 null。
     */
    static FileTileset open(File folder) {
        File metaFile = new File(folder, METADATA);
        if (!metaFile.isFile()) {
            return null;
        }
        try {
            // Any parse, class loading or cast failure is caught below and returns null, so a
            // broken folder is skipped rather than failing the caller.
            JsonObject json = JsonParser.parseString(readText(metaFile)).getAsJsonObject();
            // The class name stored by writeMetaData picks the MetaData subclass that Gson fills.
            Class<?> metaClass = Class.forName(json.get("class").getAsString());
            MetaData metaData = (MetaData) GSON.fromJson(json.get("metaData"), metaClass);
            List<TileVersion> versions = new ArrayList<TileVersion>();
            File versionsFile = new File(folder, VERSIONS);
            // Without versions.json the tileset has no versions, and every tile lives under
            // tiles/.
            if (versionsFile.isFile()) {
                // Gson builds an ArrayList for a List type, so createTileVersion can add to it
                // later.
                versions = GSON.fromJson(readText(versionsFile), new TypeToken<List<TileVersion>>() {
                }.getType());
            }
            return new FileTileset(folder, metaData, versions);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized MetaData getMetaData() {
        return metaData;
    }

    @Override
    public TilesetDesc getTilesetDesc() {
        // Only the name is filled in.
        TilesetDesc desc = new TilesetDesc();
        desc.name = getName();
        return desc;
    }

    @Override
    public String getName() {
        return folder.getName();
    }

    @Override
    public synchronized boolean append(double[] scaleDenominators, double[] resolutions, Rectangle2D bounds, String mapName) {
        // appendMetaData produces the merged metadata; mapName replaces the stored map name only
        // when it is non-null.
        MetaData merged = metaData.appendMetaData(scaleDenominators, resolutions, bounds);
        if (mapName != null) {
            merged.mapName = mapName;
        }
        // The metadata is written before it is assigned, so a failed write returns false and
        // leaves the in-memory metadata unchanged.
        try {
            writeMetaData(folder, merged);
        } catch (IOException e) {
            return false;
        }
        metaData = merged;
        return true;
    }

    @Override
    public void close() {
        // 文件每次读写时才打开，没有要关的
    }

    @Override
    public synchronized boolean exists(Tile tile) {
        // Uses the same lookup as get, including the fallback through incremental parents.
        return find(tile) != null;
    }

    @Override
    public synchronized TileInfo<byte[]> get(Tile tile) {
        File file = find(tile);
        if (file == null) {
            return null;
        }
        try {
            // Reads the whole file into memory. An IO failure returns null, the same as a missing
            // tile.
            return new TileInfo<byte[]>(tile, readBytes(file));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized List<TileVersion> getVersions() {
        // Returns a copy of the list, so callers cannot reorder or change the stored versions; the
        // TileVersion objects are shared.
        return new ArrayList<TileVersion>(versions);
    }

    /**
     * previousTileVersion 为 null 时新版本接在无版本的瓦片上，为 LATESTVERSIONNAME 时接在最新版本上。
     * 同名版本已有时返回它；存不下时返回 null。
     */
    @Override
    public synchronized TileVersion createTileVersion(String previousTileVersion, String versionName, VersionUpdate updateType) {
        // Looking the name up first makes the call idempotent: an existing version is returned as
        // it is, even if its parent or update type differs from this request.
        TileVersion version = named(versionName);
        if (version != null) {
            return version;
        }
        String parent = previousTileVersion;
        // LATESTVERSIONNAME is resolved now to the current last version's name, so the stored
        // parent is a real name or null. For example, with versions v1 and v2, the new version's
        // parent is v2.
        if (LATESTVERSIONNAME.equals(previousTileVersion)) {
            parent = versions.isEmpty() ? null : versions.get(versions.size() - 1).name;
        }
        version = new TileVersion(versionName, parent, updateType);
        // The version is added at the end, so it becomes the latest.
        versions.add(version);
        try {
            // The whole list is rewritten. On failure the addition is undone so that memory
            // matches the file.
            writeText(new File(folder, VERSIONS), GSON.toJson(versions));
        } catch (IOException e) {
            versions.remove(version);
            return null;
        }
        return version;
    }

    /**
     * 瓦片的分辨率须是瓦片集的一级，版本名须为 null、LATESTVERSIONNAME 或已建的版本。
     */
    @Override
    public synchronized void put(TileInfo<byte[]> tileInfo) throws PutTileFailedException {
        Tile tile = tileInfo.tile;
        // The level is the index of the matching resolution. For example, resolutions {100, 50,
        // 25} and a tile resolution of 50 give level 1.
        int level = MathUtil.getMatchedIndex(metaData.resolutions, tile.resolution);
        if (level == -1) {
            throw new PutTileFailedException("resolution " + tile.resolution + " is not a level of tileset " + getName());
        }
        // Null and LATESTVERSIONNAME need no named version. They write to the latest version, or
        // to tiles/ when no version exists.
        if (!isLatest(tile.versionName) && named(tile.versionName) == null) {
            throw new PutTileFailedException("no version " + tile.versionName + " in tileset " + getName());
        }
        // Writes go only to the resolved version's folder, so an incremental version stores just
        // the tiles put into it.
        File file = tileFile(resolve(tile.versionName), level, tile.row, tile.column);
        try {
            // Level and row folders are created on demand here. A failure to create them shows up
            // as an IOException from writeBytes.
            file.getParentFile().mkdirs();
            writeBytes(file, tileInfo.data);
        } catch (IOException e) {
            // The IOException is kept as the cause.
            throw new PutTileFailedException("cannot write " + file, e);
        }
    }

    /**
     * 删除各版本、各级别中与 bounds 相交的瓦片（范围由 MetaData.getTileMatrix 算出）。
     */
    @Override
    public synchronized void clear(Rectangle2D bounds) {
        // With no resolutions there are no levels to scan.
        if (metaData.resolutions == null) {
            return;
        }
        // The base tiles/ folder and every version folder are scanned, so clear removes matching
        // tiles from all versions, not only the latest.
        List<File> versionFolders = new ArrayList<File>();
        versionFolders.add(versionFolder(null));
        for (TileVersion version : versions) {
            versionFolders.add(versionFolder(version));
        }
        for (int level = 0; level < metaData.resolutions.length; level++) {
            // getTileMatrix gives the block of indices for this level; a null matrix skips the
            // level.
            TileMatrix matrix = metaData.getTileMatrix(metaData.resolutions[level], bounds);
            if (matrix == null) {
                continue;
            }
            for (File versionFolder : versionFolders) {
                // listFiles returns null for a missing level folder, and that case is treated as
                // empty.
                File[] rows = new File(versionFolder, String.valueOf(level)).listFiles();
                for (File row : rows == null ? new File[0] : rows) {
                    // Folder names are row numbers. inRange rejects names that do not parse as
                    // numbers.
                    if (!inRange(row.getName(), matrix.rowFrom, matrix.rows)) {
                        continue;
                    }
                    File[] columns = row.listFiles();
                    for (File column : columns == null ? new File[0] : columns) {
                        if (inRange(column.getName(), matrix.columnFrom, matrix.columns)) {
                            // Only column files are deleted; emptied row and level folders are
                            // left in place.
                            column.delete();
                        }
                    }
                }
            }
        }
    }

    @Override
    public synchronized void delete(List<Tile> tiles) {
        for (Tile tile : tiles) {
            // Tiles whose resolution is not a level are ignored. Each tile is deleted only from
            // the version its name resolves to, with no fallback to parents, and a missing file is
            // passed over silently.
            int level = MathUtil.getMatchedIndex(metaData.resolutions, tile.resolution);
            if (level != -1) {
                tileFile(resolve(tile.versionName), level, tile.row, tile.column).delete();
            }
        }
    }

    /**
     * 删除全部瓦片；元数据与版本描述保留。
     */
    @Override
    public synchronized void deleteAll() {
        // Removes both tile trees. Versions still resolve afterwards but find no tiles.
        deleteTree(new File(folder, "tiles"));
        deleteTree(new File(folder, "versions"));
    }

    /**
     * 瓦片所在的文件；瓦片版本里没有而该版本是增量版本时，依次到前一版本中找。
     */
    private File find(Tile tile) {
        int level = MathUtil.getMatchedIndex(metaData.resolutions, tile.resolution);
        // An unknown explicit version returns null instead of falling back to the latest version.
        if (level == -1 || (!isLatest(tile.versionName) && named(tile.versionName) == null)) {
            return null;
        }
        TileVersion version = resolve(tile.versionName);
        // Walks from the resolved version toward the base. For example, if Incremental v3 with
        // parent v2 misses, v2 is checked next; if v2 is Full and also misses, the lookup ends
        // with null. A null version stands for the base tiles/ folder, where the walk stops.
        while (true) {
            File file = tileFile(version, level, tile.row, tile.column);
            if (file.isFile()) {
                return file;
            }
            if (version == null || version.update != VersionUpdate.Incremental) {
                return null;
            }
            // named(null) gives null, so an incremental version without a parent falls back to the
            // base tiles/ folder next.
            version = named(version.parent);
        }
    }

    /**
     * Both null and the LATESTVERSIONNAME constant mean the latest version.
     */
    private static boolean isLatest(String versionName) {
        return versionName == null || LATESTVERSIONNAME.equals(versionName);
    }

    /**
     * null 与 LATESTVERSIONNAME 指最新版本（还没有版本时为 null，即无版本的瓦片）。
     */
    private TileVersion resolve(String versionName) {
        if (isLatest(versionName)) {
            return versions.isEmpty() ? null : versions.get(versions.size() - 1);
        }
        return named(versionName);
    }

    /**
     * Linear search by exact name. A null name never matches, because equals(null) is false.
     */
    private TileVersion named(String versionName) {
        for (TileVersion version : versions) {
            if (version.name.equals(versionName)) {
                return version;
            }
        }
        return null;
    }

    /**
     * Null maps to the base tiles/ folder, and a version maps to versions/<name>.
     */
    private File versionFolder(TileVersion version) {
        return version == null ? new File(folder, "tiles") : new File(new File(folder, "versions"), version.name);
    }

    /**
     * For example, version v1, level 2, row 5 and column 7 give versions/v1/2/5/7 under the
     * tileset folder.
     */
    private File tileFile(TileVersion version, int level, long row, long column) {
        return new File(versionFolder(version), level + File.separator + row + File.separator + column);
    }

    /**
     * Half-open check: from 4 with count 3 accepts 4 to 6 and rejects 7. A non-numeric name
     * returns false.
     */
    private static boolean inRange(String name, int from, int count) {
        try {
            long value = Long.parseLong(name);
            return value >= from && value < from + count;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory. A missing
     * path has no children, and its delete simply returns false.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * The runtime class name is stored next to the fields so open can rebuild the same subclass.
     */
    private static void writeMetaData(File folder, MetaData metaData) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("class", metaData.getClass().getName());
        json.add("metaData", GSON.toJsonTree(metaData));
        writeText(new File(folder, METADATA), GSON.toJson(json));
    }

    /**
     * The text is decoded as UTF-8, matching writeText.
     */
    private static String readText(File file) throws IOException {
        return new String(readBytes(file), "UTF-8");
    }

    private static void writeText(File file, String text) throws IOException {
        writeBytes(file, text.getBytes("UTF-8"));
    }

    /**
     * FileOutputStream truncates an existing file, so put overwrites a tile. The stream is closed
     * in finally even when the write fails.
     */
    private static void writeBytes(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Reads in 8 KB chunks until the end of the stream, so a file of any length is loaded whole.
     */
    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
