/*
 * Tests the tile store against a temporary folder. Tilesets are created through a TileSource,
 * written to, and then reopened by connecting again to the same folder, so each check on reopened
 * data shows what was persisted. TestMetaData supplies a fixed two-level grid, and the tile helper
 * turns a view rectangle into a grid tile through MetaData.tile. Other tests check MetaData
 * arithmetic on worked numbers and check that source infos compare by normalised path.
 */
package com.torrerio.services.tilesource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileType;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TileSourceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A caller's metadata: 256 px tiles at resolutions 2 and 1 (denominators 5000, 2500), origin (0, 1024). */
    public static class TestMetaData extends MetaData {
        TestMetaData() {
            // Arguments follow the order that copy passes them in: name, tile width and height,
            // resolutions, denominators, origin, prjCoordSys, mapStatusHashCode, bounds,
            // mapParameter, tileRuleVersion.
            initialize("forest", 256, 256, new double[]{2, 1}, new double[]{5000, 2500}, new Point2D(0, 1024),
                    null, null, new Rectangle2D(0, 0, 1024, 1024), null, null);
            setTileType(TileType.Vector);
        }

        @Override
        public String getTilesetId() {
            // "forest" and width 256 give the id "forest_256", which becomes the tileset's name.
            return mapName + "_" + tileWidth;
        }

        @Override
        public MetaData copy() {
            // Re-initializing from the current fields carries appended levels and changed bounds
            // into the copy while keeping the subclass.
            TestMetaData copy = new TestMetaData();
            copy.initialize(mapName, tileWidth, tileHeight, resolutions, scaleDenominators, originalPoint,
                    prjCoordSys, mapStatusHashCode, bounds, mapParameter, tileRuleVersion);
            return copy;
        }
    }

    private TileSource<SVTilesTileSourceInfo> connect(String path) {
        SVTilesTileSourceInfo info = new SVTilesTileSourceInfo();
        info.setOutputPath(path);
        TileSource<SVTilesTileSourceInfo> source = new TileSource<SVTilesTileSourceInfo>();
        // Every test needs a live connection, so a failed connect fails the test here.
        assertTrue(source.connect(info));
        return source;
    }

    @SuppressWarnings("unchecked")
    private Tileset<MetaData, TileInfo<byte[]>> tileset(TileSource<?> source) {
        // true lets getTileset create the tileset when the folder has none for this metadata.
        return (Tileset<MetaData, TileInfo<byte[]>>) source.getTileset(new TestMetaData(), true);
    }

    /** The tile at column 2, row 1 of the first level (resolution 2: 512 map units a tile). */
    private Tile tile(MetaData metaData, double left, String version) {
        // A 512-unit view over 256 px gives resolution 2. With origin x 0, left 1024 is column 2
        // and left 1536 is column 3. Top 512 lies 512 units below origin y 1024, which makes row
        // 1.
        return metaData.tile(new Rectangle2D(left, 0, left + 512, 512), new Rectangle(0, 0, 256, 256), version);
    }

    @Test
    public void bothTypesConnectToAnEmptyFolderAndListNothing() throws Exception {
        TileSource<SVTilesTileSourceInfo> svTiles = connect(temp.newFolder("sv").getPath());
        assertTrue(svTiles.isConnected());
        assertEquals(0, svTiles.getTilesets().length);

        TileSource<UTFGridTileSourceInfo> utfGrid = new TileSource<UTFGridTileSourceInfo>();
        File missing = new File(temp.getRoot(), "utf/grid");
        // Connecting to a folder that does not exist creates it, nested parents included.
        assertTrue(utfGrid.connect(new UTFGridTileSourceInfo(missing.getPath())));
        assertTrue(missing.isDirectory());
        utfGrid.refresh();
        assertEquals(0, utfGrid.getTilesets().length);
        assertTrue(utfGrid.disConnect());
        assertFalse(utfGrid.isConnected());
    }

    @Test
    public void aCreatedTilesetIsFoundAgainAfterRefreshAndANewConnect() throws Exception {
        String path = temp.newFolder("tiles").getPath();
        TileSource<SVTilesTileSourceInfo> source = connect(path);
        Tileset<?, ?> created = tileset(source);
        assertEquals("forest_256", created.getName());
        // refresh rescans the folder and finds the tileset just created.
        source.refresh();
        assertEquals(1, source.getTilesets().length);

        // The "/../tiles/." path normalises to the same folder, so the new source loads the
        // tileset from disk.
        TileSource<SVTilesTileSourceInfo> again = connect(path + "/../tiles/.");
        Tileset<?, ?> found = again.getTileset("forest_256");
        assertNotNull(found);
        // The stored metadata reloads as TestMetaData with its resolutions.
        assertTrue(found.getMetaData() instanceof TestMetaData);
        assertArrayEquals(new double[]{2, 1}, found.getMetaData().resolutions, 0);
        // With false and matching metadata, the tileset already loaded is returned rather than a
        // second one.
        assertSame(found, again.getTileset(new TestMetaData(), false));
        assertEquals(1, again.getTilesets().length);
    }

    @Test
    public void aPutTileIsReadBackAndClearOverItsBoundsRemovesIt() throws Exception {
        String path = temp.newFolder("tiles").getPath();
        Tileset<MetaData, TileInfo<byte[]>> tileset = tileset(connect(path));
        Tile tile = tile(tileset.getMetaData(), 1024, null);
        Tile neighbour = tile(tileset.getMetaData(), 1536, null);
        tileset.put(new TileInfo<byte[]>(tile, new byte[]{1, 2, 3}));
        // The neighbour sits at column 3, next to the target at column 2, to show that clear stays
        // within its bounds.
        tileset.put(new TileInfo<byte[]>(neighbour, new byte[]{4}));

        Tileset<MetaData, TileInfo<byte[]>> reopened = tileset(connect(path));
        assertTrue(reopened.exists(tile));
        // Resolution 2.0000000001 still finds the tile stored at resolution 2, so levels match
        // within a tolerance.
        assertArrayEquals(new byte[]{1, 2, 3}, reopened.get(new Tile(2, 1, 2.0000000001, null)).data);
        // Clearing the target's view bounds removes it, while the neighbour survives.
        reopened.clear(tile.viewBounds);
        assertFalse(reopened.exists(tile));
        assertNull(reopened.get(tile));
        assertTrue(reopened.exists(neighbour));

        try {
            reopened.put(new TileInfo<byte[]>(new Tile(0, 0, 3, null), new byte[]{5}));
            fail("a resolution that is no level of the tileset is refused");
        } catch (PutTileFailedException expected) {
        }
    }

    @Test
    public void versionsReadThroughIncrementalUpdatesAndAppendAddsLevels() throws Exception {
        String path = temp.newFolder("tiles").getPath();
        Tileset<MetaData, TileInfo<byte[]>> tileset = tileset(connect(path));
        Tile base = tile(tileset.getMetaData(), 0, null);
        tileset.put(new TileInfo<byte[]>(base, new byte[]{1}));
        // Creates an incremental version on top of the base. The latest version reads the base
        // bytes through until it gets its own.
        tileset.createTileVersion(null, "v1", VersionUpdate.Incremental);
        Tile latest = tile(tileset.getMetaData(), 0, Tileset.LATESTVERSIONNAME);
        assertArrayEquals(new byte[]{1}, tileset.get(latest).data);
        tileset.put(new TileInfo<byte[]>(latest, new byte[]{2}));
        // Creating v2 as a full update from latest leaves latest without the tile. The bytes put
        // there are later read under v1.
        tileset.createTileVersion(Tileset.LATESTVERSIONNAME, "v2", VersionUpdate.Full);
        assertFalse(tileset.exists(latest));

        // Denominator 2500 with resolution 1 is already a level, so only 0.5 is added, and the
        // right bound grows to 2048.
        assertTrue(tileset.append(new double[]{2500, 1250}, new double[]{1, 0.5}, new Rectangle2D(1024, 0, 2048, 1024), null));
        tileset.put(new TileInfo<byte[]>(new Tile(0, 0, 0.5, "v1"), new byte[]{3}));

        Tileset<MetaData, TileInfo<byte[]>> reopened = tileset(connect(path));
        // Two versions survive the reopen, and the second has v1 as its parent.
        assertEquals(2, reopened.getVersions().size());
        assertEquals("v1", reopened.getVersions().get(1).parent);
        assertArrayEquals(new byte[]{2}, reopened.get(tile(reopened.getMetaData(), 0, "v1")).data);
        assertArrayEquals(new double[]{2, 1, 0.5}, reopened.getMetaData().resolutions, 0);
        assertEquals(2048, reopened.getMetaData().bounds.getRight(), 0);
        assertTrue(reopened.exists(new Tile(0, 0, 0.5, "v1")));
        // deleteAll also removes tiles at appended levels.
        reopened.deleteAll();
        assertFalse(reopened.exists(new Tile(0, 0, 0.5, "v1")));
    }

    @Test
    public void metaDataRulesOnWorkedNumbers() {
        MetaData metaData = new TestMetaData();
        // origin 0, view left 512, width 256 gives column 2
        Tile tile = metaData.tile(new Rectangle2D(512, 768, 768, 1024), new Rectangle(0, 0, 256, 256), null);
        // A view 256 units wide over 256 px gives resolution 1 and a tile width of 256 units. The
        // column is 512 / 256 = 2 and the row is (1024 - 1024) / 256 = 0.
        assertEquals(2, tile.column);
        assertEquals(0, tile.row);
        assertEquals(1, tile.resolution, 0);
        // column 2 on the grid but half a tile off vertically: no tile
        assertNull(metaData.tile(new Rectangle2D(1024, 256, 1536, 768), new Rectangle(0, 0, 256, 256), null));
        // left 100..1100 at tile width 512 (256 px at resolution 2) gives columns 0..3
        TileMatrix matrix = metaData.getTileMatrix(2, new Rectangle2D(100, 0, 1100, 1000));
        // Rows run from (1024 - 1000) / 512, rounded down to 0, up to 1024 / 512 = 2, so the
        // matrix holds rows 0 and 1. columns = 3 counts columns 0, 1 and 2, as 1100 / 512 is about
        // 2.1.
        assertEquals(0, matrix.columnFrom);
        assertEquals(3, matrix.columns);
        assertEquals(0, matrix.rowFrom);
        assertEquals(2, matrix.rows);
        // denominator 5000 gives scale 0.0002
        MapParameter mapParameter = metaData.toMapParameter();
        // Scale is 1 / 5000 = 0.0002. The centre x of 512 is the middle of bounds 0..1024, and a
        // null prjCoordSys yields the planar default named below.
        assertEquals(0.0002, mapParameter.scale, 1e-12);
        assertEquals(512, mapParameter.center.x, 0);
        assertEquals("Plane coordinate system---m", mapParameter.prjCoordSys.name);
        // an unknown resolution gives -1 and a null matrix
        assertEquals(-1, metaData.findScaleDenominatorByResolution(3), 0);
        assertNull(metaData.getTileMatrix(3, new Rectangle2D(100, 0, 1100, 1000)));
        // Lookups match within a tolerance, so 1.0000000001 finds the denominator 2500 of
        // resolution 1.
        assertEquals(2500, metaData.findScaleDenominatorByResolution(1.0000000001), 0);
        assertEquals(2, metaData.findResolutionByScaleDenominator(5000), 0);

        // 2500 is already present, so only 1250 is added. The merge returns new metadata and
        // leaves the original's two levels unchanged.
        MetaData merged = metaData.appendMetaData(new double[]{2500, 1250}, new double[]{1, 0.5}, null);
        assertArrayEquals(new double[]{5000, 2500, 1250}, merged.scaleDenominators, 0);
        assertArrayEquals(new double[]{2, 1}, metaData.resolutions, 0);
        assertTrue(metaData.isCompatible(merged));
        // Merged metadata on the same grid is compatible, and null is not.
        assertFalse(metaData.isCompatible(null));
    }

    @Test
    public void infosAreEqualOnNormalisedPaths() throws Exception {
        String path = temp.newFolder("out").getPath();
        SVTilesTileSourceInfo svTiles = new SVTilesTileSourceInfo();
        // The trailing "/./" normalises away, so infos on the same folder are equal and hash
        // alike.
        svTiles.setOutputPath(path + "/./");
        SVTilesTileSourceInfo copy = (SVTilesTileSourceInfo) svTiles.copy();
        copy.setOutputPath(path);
        assertEquals(svTiles, copy);
        assertEquals(svTiles.hashCode(), copy.hashCode());

        // "sub/.." resolves back to the folder itself.
        UTFGridTileSourceInfo utfGrid = new UTFGridTileSourceInfo(path + "/sub/..");
        assertEquals(new UTFGridTileSourceInfo(path), utfGrid.copy());
        assertEquals(new UTFGridTileSourceInfo(path).hashCode(), utfGrid.hashCode());
        assertNotEquals(utfGrid, new UTFGridTileSourceInfo(path + "/sub"));
        // Both infos normalise to the same folder, so the info type is part of equality.
        assertNotEquals(svTiles, utfGrid);
    }
}
