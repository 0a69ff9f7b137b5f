/*
 * Keeps an in-memory list of file-backed tilesets found under one output folder. connect takes the
 * folder from SVTiles or UTFGrid source info, creates it if needed and calls refresh, which
 * reloads the list from disk; disConnect forgets both. Looking up a tileset by metadata returns
 * the first compatible one and, when asked, creates one in a subfolder named by the tileset id.
 * Every public method is synchronized on the provider, so the folder and the list change under one
 * lock.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceProvider;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.UTFGridTileSourceInfo;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 基于目录的瓦片源提供者（SVTiles 与 UTFGrid 共用）：输出目录下每个含 metadata.json 的子目录是一个瓦片集，
 * 子目录名即瓦片集名称（创建时取 MetaData.getTilesetId()）。
 */
public class FileTileSourceProvider implements TileSourceProvider<TileSourceInfo> {
    /**
     * Null means the provider is not connected. In that state getTileset will not create a tileset
     * and refresh loads nothing.
     */
    private File outputFolder;
    /**
     * Opened tilesets, sorted by folder after refresh; tilesets created later are added at the
     * end.
     */
    private final List<FileTileset> tilesets = new ArrayList<FileTileset>();

    @Override
    public synchronized Tileset getTileset(MetaData metaData, boolean create) {
        for (FileTileset tileset : tilesets) {
            // The first compatible tileset wins, so when several are compatible, the earliest in
            // list order is returned.
            if (tileset.getMetaData().isCompatible(metaData)) {
                return tileset;
            }
        }
        if (!create || outputFolder == null) {
            return null;
        }
        // If the subfolder already has a metadata.json, create opens that tileset instead of
        // writing the given metadata over it.
        FileTileset tileset = FileTileset.create(new File(outputFolder, metaData.getTilesetId()), metaData);
        if (tileset != null) {
            tilesets.add(tileset);
        }
        return tileset;
    }

    @Override
    public synchronized Tileset getTileset(String name) {
        for (FileTileset tileset : tilesets) {
            if (tileset.getName().equals(name)) {
                return tileset;
            }
        }
        return null;
    }

    @Override
    public synchronized Tileset<?, ?>[] getTilesets() {
        return tilesets.toArray(new Tileset<?, ?>[0]);
    }

    @Override
    public synchronized boolean connect(TileSourceInfo tileSourceInfo) {
        String outputPath = null;
        // Types other than these two leave outputPath null, and connect then fails.
        if (tileSourceInfo instanceof SVTilesTileSourceInfo) {
            outputPath = ((SVTilesTileSourceInfo) tileSourceInfo).getOutputPath();
        } else if (tileSourceInfo instanceof UTFGridTileSourceInfo) {
            outputPath = ((UTFGridTileSourceInfo) tileSourceInfo).getOutputPath();
        }
        if (outputPath == null) {
            return false;
        }
        File folder = new File(Tool.getUniqueAbsoluteFilePath(outputPath));
        // The result of mkdirs is ignored and isDirectory decides instead. An existing or newly
        // made folder passes, while a path that is a plain file fails.
        folder.mkdirs();
        if (!folder.isDirectory()) {
            return false;
        }
        outputFolder = folder;
        refresh();
        return true;
    }

    @Override
    public synchronized boolean disConnect() {
        outputFolder = null;
        tilesets.clear();
        return true;
    }

    @Override
    public synchronized boolean isConnected() {
        return outputFolder != null;
    }

    /**
     * 重新读取输出目录下的瓦片集。
     */
    @Override
    public synchronized void refresh() {
        // The list is cleared first, so while disconnected the provider reports no tilesets.
        tilesets.clear();
        File[] children = outputFolder == null ? null : outputFolder.listFiles();
        if (children == null) {
            return;
        }
        // Sorting by path fixes the list order, and so fixes which compatible tileset getTileset
        // returns.
        Arrays.sort(children);
        for (File child : children) {
            // Plain files and subfolders without a readable metadata.json give null and are
            // skipped.
            FileTileset tileset = FileTileset.open(child);
            if (tileset != null) {
                tilesets.add(tileset);
            }
        }
    }
}
