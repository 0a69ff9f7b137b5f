/*
 * Wraps one ResourceBundle and formats its messages with MessageFormat, falling back to the key
 * itself when the bundle has no entry.
 */
package com.torrerio.services.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 消息资源：baseName 相对本包，如 "resource/TileSource" 即 com/torrerio/services/util/resource/TileSource.properties。
 */
public class ResourceManager {
    private final ResourceBundle bundle;

    public ResourceManager(String baseName) {
        // ResourceBundle.getBundle expects a dotted base name, so slashes are turned into dots. A
        // missing bundle makes this constructor throw MissingResourceException.
        bundle = ResourceBundle.getBundle(ResourceManager.class.getPackage().getName() + "." + baseName.replace('/', '.'));
    }

    /**
     * 按 key 取消息并以 MessageFormat 填入参数；没有该 key 时返回 key 本身。
     */
    public String getMessage(String key, Object... args) {
        String pattern;
        try {
            pattern = bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        // MessageFormat treats single quotes as escapes, so a pattern needs '' to print one
        // apostrophe.
        return MessageFormat.format(pattern, args);
    }
}
