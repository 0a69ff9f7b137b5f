/*
 * Connects to a tile store by looking up a provider bean, named after the TileSourceType, in a
 * Spring context that is loaded once for the class from a classpath XML file. connect stores the
 * info, finds the provider and delegates to it; the tileset and refresh methods then forward to
 * that provider, so they need a connect that found one. The lock serializes connect and disConnect
 * on one instance, while the other methods do not take it.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.BeansException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TileSource<T extends TileSourceInfo> {
    private static final String providersConfigPath = "com/torrerio/services/tilesource/impl/tilesourceProviders.xml";
    private static ClassPathXmlApplicationContext springContext;
    private static ResourceManager resourceManager;
    private static LocLogger logger;
    private TileSourceProvider<T> provider;
    private T tileSourceInfo;
    private ReentrantLock lock = new ReentrantLock();

    static {
        try {
            springContext = new ClassPathXmlApplicationContext(providersConfigPath);
        } catch (BeansException e) {

        }
        resourceManager = new ResourceManager("resource/TileSource");
        logger = LogUtil.getLocLogger(TileSourceContainer.class, resourceManager);
    }

    public boolean connect(T tileSourceInfo) {
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException("tileSourceInfo null");
        }
        if (tileSourceInfo.getType() == null) {
            throw new IllegalArgumentException("tileSourceInfo type null");
        }
        // The info is stored before the provider lookup, so getTileSourceInfo returns it even when
        // connect fails.
        this.tileSourceInfo = tileSourceInfo;
        try {
            lock.lock();
            this.provider = findProvider(tileSourceInfo.getType());
            if (this.provider == null) {
                return false;
            }
            // The result is whatever the provider's connect reports.
            return this.provider.connect(tileSourceInfo);
        } finally {
            lock.unlock();
        }
    }

    public boolean disConnect() {
        try {
            lock.lock();
            // Without a provider from an earlier connect there is nothing to close, so false is
            // returned.
            if (this.provider == null) {
                return false;
            }
            return provider.disConnect();
        } finally {
            lock.unlock();
        }

    }

    public Tileset<?, ?>[] getTilesets() {
        return provider.getTilesets();
    }

    public void refresh() {
        provider.refresh();
    }

    public T getTileSourceInfo() {
        return tileSourceInfo;
    }

    public Tileset<?, ?> getTileset(MetaData metaData, boolean create) {
        return provider.getTileset(metaData, create);
    }

    public Tileset<?, ?> getTileset(String name) {
        return provider.getTileset(name);
    }

    @SuppressWarnings("unchecked")
    TileSourceProvider<T> findProvider(TileSourceType type) {
        TileSourceProvider<T> result = null;
        if (springContext == null) {
            return null;
        }
        // The bean name is the enum constant's name, for example SVTiles.
        Object beanObject = springContext.getBean(type.name());
        if (beanObject == null) {
            logger.warn(resourceManager.getMessage("TileSource.TileSourceProvider.forType.null", type.name()));
        } else if (!(beanObject instanceof TileSourceProvider)) {
            logger.warn(resourceManager.getMessage("TileSource.TileSourceProvider.forType.notTileSourceProvider",
                    type.name(),
                    beanObject.getClass().getCanonicalName()));
        } else {
            // The cast checks only the raw interface; the type argument T is not verified.
            result = (TileSourceProvider<T>) beanObject;
        }
        return result;
    }

    public boolean isConnected() {
        // False until connect has found a provider, then the provider's own state.
        return this.provider != null ? this.provider.isConnected() : false;
    }
}
